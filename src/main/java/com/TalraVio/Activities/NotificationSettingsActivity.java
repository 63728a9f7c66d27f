/*
 * Lets the user view and change whether they receive notifications, kept in step with the server's
 * "notifications" endpoint. onCreate hides the switch, registers this activity with RequestManager
 * for both the get and set actions, and posts a "get" request behind a non-cancelable progress
 * dialog. A response or an error then reveals the switch. A successful get stores the flag in
 * preferences under "notification_flag" and sets the switch image. Tapping the switch flips the
 * local flag and posts a "set" request carrying "yes" or "no". onResponse parses only get
 * responses, and onDestroy removes both listeners.
 */
package com.TalraVio.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.TalraVio.R;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.Utilities.MessageDisplay;
import com.TalraVio.network.RequestManager;
import com.TalraVio.network.ResponseListener;
import com.TalraVio.network.UrlBuilder;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NotificationSettingsActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    private Context context;
    private RelativeLayout rootLayout;
    private ImageView notificationSwitch;
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    private ImageView backButton;
    /**
     * Starts true and is overwritten by the "notification_flag" of a successful get response.
     */
    private boolean notificationsEnabled=true;

    private void initContext() {
        context = this;
    }

    private void registerResponseListeners() {
        RequestManager.getInstance(getApplicationContext()).registerListener(RequestManager.ApiAction.NOTIFICATIONS_GET, this);
        RequestManager.getInstance(getApplicationContext()).registerListener(RequestManager.ApiAction.NOTIFICATIONS_SET, this);
    }


    private void setClickListeners() {
        notificationSwitch.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * progressDialog is created in findViews, so this must run after findViews.
     */
    private void setupProgressDialog(){
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
    }

    private void findViews() {
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            notificationSwitch = (ImageView) findViewById(R.id.switch_notifications);
            rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
            progressDialog = new ProgressDialog(this);
            backButton= (ImageView) findViewById(R.id.iv_back);
        } catch (Exception e) {e.printStackTrace();}
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:onBackPressed();break;
            // The image is chosen from the value before the flip, which matches onResponse's
            // mapping of the new value. For example, enabled true, then a tap shows switch_b and
            // the flag becomes false, the same image a "no" response would give.
            case R.id.switch_notifications:notificationSwitch.setImageResource(notificationsEnabled? R.drawable.switch_b : R.drawable.switch_a);
                notificationsEnabled=!notificationsEnabled;
                // Offline, the flag and image stay toggled locally but nothing is sent.
                if(AppUtils.isNetworkConnected(context)){
                    updateNotificationSetting();
                }else {
                    Snackbar.make(rootLayout, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
                }
               break;
        }
    }

    private void updateNotificationSetting() {
        Map<String, String> par = new HashMap<>();
        par.put("user_id", AppPreferences.getString(context, "user_id"));
        par.put("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));
        // Built after the flip in onClick, so this carries the state the user just chose.
        par.put("notification", notificationsEnabled ? "yes" : "no");
        par.put("action", "set");

        RequestManager.getInstance(getApplicationContext()).postRequest(
                RequestManager.ApiAction.NOTIFICATIONS_SET,
                UrlBuilder.buildUrl("notifications"), par);
    }

    private void fetchNotificationSettings() {
        progressDialog.show();
        Map<String, String> par = new HashMap<>();
        // Credentials are added only for a logged-in user; "action" is sent either way.
        if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
            par.put("user_id", AppPreferences.getString(context, "user_id"));
            par.put("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));
        }
        par.put("action", "get");
        RequestManager.getInstance(getApplicationContext()).postRequest(
                RequestManager.ApiAction.NOTIFICATIONS_GET, UrlBuilder.buildUrl("notifications"), par);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_notification_settings);
            initContext();
            findViews();
            registerResponseListeners();
            setupProgressDialog();
            setClickListeners();
            setSupportActionBar(toolbar);
            // Kept hidden until a response or error arrives, so the user can't toggle it before
            // the server value is known.
            notificationSwitch.setVisibility(View.GONE);
            fetchNotificationSettings();
        } catch (Exception e) {e.printStackTrace();}
    }

    @Override
    public void onError(RequestManager.ApiAction action, VolleyError error) {
        notificationSwitch.setVisibility(View.VISIBLE);progressDialog.dismiss();
        Log.e("VolleySingleton", "VolleyError USER_LOGIN_VALIDATE==> " + error.toString());
    }

    @Override
    public void onResponse(RequestManager.ApiAction action, String response) {
        notificationSwitch.setVisibility(View.VISIBLE);
        // Guarded because a set response can arrive when the dialog was never shown, since onClick
        // does not open it.
        if(progressDialog.isShowing())
            progressDialog.dismiss();
        if (action.equals(RequestManager.ApiAction.NOTIFICATIONS_GET)) {
            try {
                Log.e("VolleySingleton", "NOTIFICATIONS_GET Response " + response);
                JSONObject responseJsonObject = new JSONObject(response).optJSONObject("data");
                String status = responseJsonObject.optString("status");
                String message = responseJsonObject.optString("msg");
                Log.e("VolleySingleton", "Status Message " + status);
                // The trim and case-insensitive compare also accept padded values such as " 1 ".
                if (status.trim().equalsIgnoreCase("1")) {
                    notificationsEnabled=responseJsonObject.optString("notification_flag").equalsIgnoreCase("yes");
                    AppPreferences.putBoolean(context,"notification_flag",notificationsEnabled);
                    notificationSwitch.setImageResource(notificationsEnabled ? R.drawable.switch_a : R.drawable.switch_b);
                } else {
                    // Status "4" means the session is no longer valid.
                    if (AppPreferences.getBoolean(context,"isUserLoggedIn")&& status.equals("4")) {
                        AppPreferences.putBoolean(context,"isUserLoggedIn",false);
                        AppUtils.showLoginPopup(NotificationSettingsActivity.this, message);
                    }else
                        MessageDisplay.showMessage(context,rootLayout,message,2,false);
                }
                } catch(Exception e){
                    e.printStackTrace();
                }
                }
            }

    @Override
    protected void onDestroy() {
        // Both actions are unregistered so RequestManager no longer calls back into this destroyed
        // activity.
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.NOTIFICATIONS_GET, this);
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.NOTIFICATIONS_SET, this);
        super.onDestroy();
    }
}
