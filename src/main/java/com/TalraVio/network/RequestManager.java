/*
 * Keeps one Volley queue, built on the application context, together with a per-action list of
 * listeners. postRequest enqueues a POST whose success and error callbacks both look up the
 * listener only when the reply arrives, through listenerFor, which asks isShown whether each
 * registered screen is still live. registerListener keeps each list ordered oldest to newest and
 * free of duplicates. The listener map is not synchronized, and both registration and reply
 * delivery use it.
 */
package com.TalraVio.network;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * One per process. Sends form POSTs through Volley and hands each reply to the listener that is
 * registered for its action when the reply arrives: the latest registration whose screen is still
 * there (a finished activity's, or a removed fragment's, is passed over, so a reply comes back to
 * the screen below once the one on top has finished); a reply nobody takes is dropped.
 */
public class RequestManager {

    private static final String TAG = "VolleySingleton";

    /**
     * Created lazily and guarded by the synchronized getInstance.
     */
    private static RequestManager instance;

    private final RequestQueue requestQueue;
    /**
     * Each list holds a listener at most once, because registerListener removes it before adding
     * it again.
     */
    private final Map<ApiAction, List<ResponseListener>> listeners = new EnumMap<>(ApiAction.class);

    public enum ApiAction {
        ALL_SUBOUTLET_PAGINATION, BLOCK, CHANGE_PASSWORD, CHECK_USERNAME_EMAIL, COMMENT, COMMENT_LIKE_DISLIKE,
        COMMENT_REPLY, CONTACT_US, DELETE_UPLOAD, DELETE_VIDEO_UPLOAD, EDIT_UPLOAD, FAV_UNFAV, FORGOT_PASSWORD,
        GET_COUNTRIES, GET_NOTIFICATION_LIST, GET_OUTLET_LIST, GET_STATES, GET_SUBSCRIBED_OUTLETS, GET_USER_PROFILE,
        HOME, LIKE_DISLIKE, LOGOUT, MENU, MY_AUDIO_UPLOADS, MY_FAVORITES, MY_VIDEO_UPLOADS, NEWSFEED_FAV_UNFAV,
        NOTIFICATIONS_GET, NOTIFICATIONS_SET, OUTLET_RECORDS, RECENTLY_UPLOADED_PAGINATION, REPORT_MEDIA,
        RESET_PASSWORD, SEARCH, SUBOUTLET_LIST, SUBOUTLET_RECORD, UPDATE_SUBSCRIBED_OUTLETS, UPDATE_VIEW, UPLOAD,
        UPLOAD_AMAZON, UPLOAD_DETAILS, USER_LOGIN_VALIDATE, VERIFY_EMAIL, VIDEO_UPLOAD_FAV_UNFAV
    }

    private RequestManager(Context context) {
        // The application context keeps the queue from holding on to the activity that first asked
        // for the instance.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * The context matters only on the first call; later contexts are ignored.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null)
            instance = new RequestManager(context);
        return instance;
    }

    public void registerListener(ApiAction action, ResponseListener listener) {
        // Re-registering moves a listener to the newest position: [A, B] becomes [B, A] after
        // registering A, so A now gets the replies. Listeners that are no longer shown are pruned
        // at the same time.
        List<ResponseListener> registered = listeners.computeIfAbsent(action, key -> new ArrayList<>());
        registered.remove(listener);
        registered.removeIf(earlier -> !isShown(earlier));
        registered.add(listener);
    }

    public void unregisterListener(ApiAction action, ResponseListener listener) {
        // An action with no list, or a listener that is not in it, is a no-op.
        List<ResponseListener> registered = listeners.get(action);
        if (registered != null)
            registered.remove(listener);
    }

    private ResponseListener listenerFor(ApiAction action) {
        List<ResponseListener> registered = listeners.get(action);
        // Scans from newest to oldest and returns the first listener still shown, without pruning
        // the others. It returns null when there is no list or nothing in it is shown.
        for (int i = registered == null ? -1 : registered.size() - 1; i >= 0; i--)
            if (isShown(registered.get(i)))
                return registered.get(i);
        return null;
    }

    private static boolean isShown(ResponseListener listener) {
        if (listener instanceof Activity)
            return !((Activity) listener).isFinishing();
        // isAdded is tested first, so getActivity is reached only for an attached fragment.
        if (listener instanceof Fragment)
            return ((Fragment) listener).isAdded() && !((Fragment) listener).getActivity().isFinishing();
        // A listener that is neither an Activity nor a Fragment always counts as shown.
        return true;
    }

    public void postRequest(final ApiAction action, String url, final Map<String, String> params) {
        Log.d(TAG, action + " " + url);
        // The params map is held by reference and returned as-is from getParams when Volley builds
        // the body.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    // The listener is chosen when the reply arrives, not when the request was
                    // sent.
                    ResponseListener listener = listenerFor(action);
                    if (listener != null)
                        listener.onResponse(action, response);
                },
                error -> {
                    // Errors are logged even when no listener takes them.
                    Log.e(TAG, action + " failed: " + error);
                    ResponseListener listener = listenerFor(action);
                    if (listener != null)
                        listener.onError(action, error);
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // Replies to these POSTs are kept out of Volley's cache.
        request.setShouldCache(false);
        requestQueue.add(request);
    }
}
