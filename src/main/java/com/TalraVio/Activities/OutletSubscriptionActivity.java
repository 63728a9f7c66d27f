/*
 * Lists outlets, each with a subscription toggle, and sends every change to the server as it
 * happens. onCreate binds the views and registers this activity with RequestManager for
 * GET_SUBSCRIBED_OUTLETS and UPDATE_SUBSCRIBED_OUTLETS. It then fetches the list. onResponse turns
 * the reply into Option objects and builds the RecyclerView, whose adapter calls back through
 * onOptionSelected to post one outlet's new state. Each Option carries the outlet id in its name
 * and the display name in its value, and both the parsing and the update code rely on that
 * pairing.
 */
package com.TalraVio.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.TalraVio.R;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.adapters.OutletSubscriptionAdapter;
import com.TalraVio.listener.OptionListener;
import com.TalraVio.model.Option;
import com.TalraVio.network.RequestManager;
import com.TalraVio.network.ResponseListener;
import com.TalraVio.network.UrlBuilder;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class displays the outlets and lets the user change their subscriptions.
 */
public class OutletSubscriptionActivity extends BaseActivity implements View.OnClickListener, OptionListener, ResponseListener {

    /**
     * Cleared in place on each successful fetch; setupOutletList then wraps this same list object
     * in a new adapter.
     */
    private ArrayList<Option> outlets = new ArrayList<>();
    private Context context;
    private RecyclerView outletsList;
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    private ImageView backButton;

    private void initContext() {
        context = this;
    }

    /**
     * Also constructs the progress dialog, so setupProgressDialog must run after this. Failures
     * are only printed.
     */
    private void bindViews() {
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            outletsList = (RecyclerView) findViewById(R.id.rv_outlets);

            progressDialog = new ProgressDialog(this);
            backButton = (ImageView) findViewById(R.id.iv_back);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Non-cancelable, so the fetch spinner stays up until onError or onResponse dismisses it.
     */
    private void setupProgressDialog() {
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
    }

    private void setupBackButton() {
        backButton.setOnClickListener(this);
    }

    /**
     * Called before fetchSubscribedOutlets in onCreate so the reply has a recipient; onDestroy
     * removes both registrations.
     */
    private void registerListeners() {
        RequestManager.getInstance(getApplicationContext()).
                registerListener(RequestManager.ApiAction.GET_SUBSCRIBED_OUTLETS, this);
        RequestManager.getInstance(getApplicationContext()).
                registerListener(RequestManager.ApiAction.UPDATE_SUBSCRIBED_OUTLETS, this);
    }

    @Override
    protected void onDestroy() {
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.GET_SUBSCRIBED_OUTLETS, this);
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.UPDATE_SUBSCRIBED_OUTLETS, this);
        super.onDestroy();
    }

    /**
     * No connectivity check is made here. The dialog is shown and the request is posted either
     * way, and onError dismisses the dialog if the request fails. Credentials are added only when
     * isUserLoggedIn is true.
     */
    private void fetchSubscribedOutlets() {
        progressDialog.show();
        Map<String, String> params = new HashMap<>();

        if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
            params.put("user_id", AppPreferences.getString(context, "user_id"));
            params.put("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));
        }

        RequestManager.getInstance(getApplicationContext()).postRequest(
                RequestManager.ApiAction.GET_SUBSCRIBED_OUTLETS,
                UrlBuilder.buildUrl("get_subscribe_outlets"),
                params);
    }

    /**
     * Runs after each successful fetch and passes this activity as the OptionListener, so toggles
     * from any row reach onOptionSelected. setHasFixedSize tells the RecyclerView that adapter
     * changes don't change its own size.
     */
    private void setupOutletList() {
        outletsList.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        outletsList.setLayoutManager(layoutManager);
        OutletSubscriptionAdapter outletsAdapter = new OutletSubscriptionAdapter(context, outlets, this);
        outletsList.setAdapter(outletsAdapter);
    }

    /**
     * outlet_id comes from getName(), which onResponse filled from the server's "id". status is
     * "yes" when enabled and "no" otherwise. No dialog is shown, and the UPDATE reply only reaches
     * onResponse's dialog check.
     */
    private void updateSubscription(Option outlet) {
        Map<String, String> params = new HashMap<>();

        if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
            params.put("user_id", AppPreferences.getString(context, "user_id"));
            params.put("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));
        }

        params.put("outlet_id", outlet.getName());
        params.put("status", outlet.isEnabled() ? "yes" : "no");

        RequestManager.getInstance(getApplicationContext()).postRequest(
                RequestManager.ApiAction.UPDATE_SUBSCRIBED_OUTLETS,
                UrlBuilder.buildUrl("update_subscribe_outlets"),
                params);
    }

    // Overriding class methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: bindViews creates the dialog that setupProgressDialog configures and
        // fetchSubscribedOutlets shows. Any setup exception is printed rather than rethrown.
        try {
            setContentView(R.layout.activity_subscribed_outlets);

            // storing context
            initContext();

            // Setting view.
            bindViews();

            // Registering listeners
            registerListeners();

            // Setting progress dialog
            setupProgressDialog();

            // Setting back button
            setupBackButton();

            // Setting up toolbar
            setSupportActionBar(toolbar);

            // Fetching data
            fetchSubscribedOutlets();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onError(RequestManager.ApiAction action, VolleyError error) {
        // Dismisses the dialog and logs the error; the list is left unchanged.
        progressDialog.dismiss();
        Log.e("VolleySingleton", "VolleyError USER_LOGIN_VALIDATE==> " + error.toString());
    }

    @Override
    public void onResponse(RequestManager.ApiAction action, String response) {
        // Checked first because UPDATE replies arrive when no dialog is showing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (action.equals(RequestManager.ApiAction.GET_SUBSCRIBED_OUTLETS)) {
            Log.e("VolleySingleton", "Response " + response);
            try {
                JSONObject jsonObject = new JSONObject(response).optJSONObject("data");
                String status = jsonObject.optString("status");
                String message = jsonObject.optString("msg");

                if (status.equals("1")) {
                    Log.e("VolleySingleton", "Status Message " + status);
                    // Here "details" is an array of outlets, not an object.
                    JSONArray outletArray = jsonObject.optJSONArray("details");

                    // Cleared before the null check. A success reply without details therefore
                    // empties the data, but no new adapter is built.
                    outlets.clear();

                    if (outletArray != null) {
                        for (int i = 0; i < outletArray.length(); i++) {
                            JSONObject outletObject = outletArray.optJSONObject(i);

                            Option outlet = new Option();
                            outlet.setName(outletObject.optString("id"));
                            outlet.setValue(outletObject.optString("outlet_name"));
                            outlet.setOutletClass(outletObject.optString("outlet_class"));
                            // Any value other than "0" (any case) counts as subscribed. That
                            // includes a missing field, because optString returns "" and "" is not
                            // "0".
                            outlet.setEnabled(!outletObject.optString("selected").equalsIgnoreCase("0"));

                            outlets.add(outlet);
                        }

                        setupOutletList();
                    }
                } else {
                    // Status "4" for a logged-in user clears the flag and shows a login popup with
                    // the server message. There is no retry, and other failure statuses show
                    // nothing.
                    if (AppPreferences.getBoolean(context, "isUserLoggedIn") && status.equals("4")) {
                        AppPreferences.putBoolean(context, "isUserLoggedIn", false);
                        AppUtils.showLoginPopup(this, message);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onOptionSelected(Option option) {
        // Each toggle sends one request immediately; nothing is batched.
        updateSubscription(option);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is wired to this listener, by setupBackButton.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }
}
