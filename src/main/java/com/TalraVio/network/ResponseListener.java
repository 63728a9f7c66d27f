package com.TalraVio.network;

import com.android.volley.VolleyError;

/**
 * Receives the replies of the actions it is registered for with RequestManager.registerListener.
 * Both methods are called on the main thread.
 */
public interface ResponseListener {

    void onResponse(RequestManager.ApiAction action, String response);

    void onError(RequestManager.ApiAction action, VolleyError error);
}
