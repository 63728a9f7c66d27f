/*
 * Shows the account screen for the current user: name, profile picture and rows leading to
 * password, notification, subscribed-outlet, upload and profile-editing screens. onCreate binds
 * the views, prepares a progress dialog and fills the header from values cached in AppPreferences.
 * It then registers for GET_USER_PROFILE results and posts the profile request. onResponse writes
 * the returned profile fields back into AppPreferences and redraws the header from them, so
 * preferences are the state shared by the request, the header and the result of the edit-profile
 * screen. The listener registered in onCreate is removed in onDestroy.
 */
package com.TalraVio.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalraVio.R;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.network.ResponseListener;
import com.TalraVio.network.RequestManager;
import com.TalraVio.network.UrlBuilder;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    /**
     * Holds this activity itself, set in initContext; used for preferences, Picasso, dialogs and
     * intents.
     */
    private Context context;

    private Toolbar toolbar;
    private RelativeLayout changePasswordLayout, notificationsLayout, subscribedOutletsLayout, myUploadsLayout;
    private ImageView backImage, profileImage;
    private TextView editProfileText, userNameText;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order below matters: bindViews creates progressDialog and finds the views that
        // setupProgressDialog and its updateUserInfo call use. The listener is registered before
        // fetchUserProfile so the reply has a receiver. Any exception is only printed, which
        // leaves the screen partly set up.
        try {

            setContentView(R.layout.activity_my_account);
            initContext();
            bindViews();
            setupProgressDialog();
            setClickListeners();
            setSupportActionBar(toolbar);
            registerApiListener();
            fetchUserProfile();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The manager calls onResponse or onError for GET_USER_PROFILE on this activity until
     * onDestroy unregisters it.
     */
    private void registerApiListener() {
        RequestManager.getInstance(getApplicationContext()).registerListener(RequestManager.ApiAction.GET_USER_PROFILE, this);
    }

    private void initContext() {
        context = this;
    }

    private void setClickListeners() {
        changePasswordLayout.setOnClickListener(this);
        notificationsLayout.setOnClickListener(this);
        subscribedOutletsLayout.setOnClickListener(this);
        myUploadsLayout.setOnClickListener(this);
        editProfileText.setOnClickListener(this);
        backImage.setOnClickListener(this);
    }

    /**
     * Needs progressDialog from bindViews. It also draws the header from cached preferences, so
     * the stored name shows before the network reply arrives.
     */
    private void setupProgressDialog() {

        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        updateUserInfo();

    }

    private void bindViews() {

        try {

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            changePasswordLayout = (RelativeLayout) findViewById(R.id.layout_change_password);
            notificationsLayout = (RelativeLayout) findViewById(R.id.layout_notifications);
            subscribedOutletsLayout = (RelativeLayout) findViewById(R.id.layout_subscribed_outlets);
            myUploadsLayout = (RelativeLayout) findViewById(R.id.layout_my_uploads);
            // The dialog is created here rather than in setupProgressDialog, so bindViews has to
            // run first.
            progressDialog = new ProgressDialog(this);
            backImage = (ImageView) findViewById(R.id.iv_back);
            profileImage = (ImageView) findViewById(R.id.iv_profile_img);
            editProfileText = (TextView) findViewById(R.id.tv_edit_profile);
            userNameText = (TextView) findViewById(R.id.tv_user_name);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reached from onClick for any view id it does not list; both the done button and the cross
     * button only dismiss the popup.
     */
    @SuppressWarnings("all")
    private void showMaintenanceDialog() {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_under_maintenance);
        Button btnDone = (Button) dialog.findViewById(R.id.btn_done);
        btnDone.setOnClickListener(v -> {
            dialog.dismiss();

        });

        ImageButton iBCross = (ImageButton) dialog.findViewById(R.id.cross);
        iBCross.setOnClickListener(v -> {
            dialog.dismiss();

        });
        dialog.show();
        // The window attributes are changed after show(), copying the current ones first so that
        // only the width and height change: full width, height wrapping the content.
        WindowManager.LayoutParams W_Params = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        W_Params.copyFrom(window.getAttributes());
        W_Params.width = WindowManager.LayoutParams.MATCH_PARENT;
        W_Params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(W_Params);

    }

    /**
     * When offline, nothing is sent and no message is shown, so the header keeps the cached
     * values. Otherwise the reply arrives in onResponse or onError.
     */
    private void fetchUserProfile() {

        if (AppUtils.isNetworkConnected(context)) {
            // Dismissed in onResponse or onError.
            progressDialog.show();

            Map<String, String> params = new HashMap<>();
            // The user id and token are added only while the logged-in flag is set; otherwise the
            // request is posted with an empty map.
            if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
                params.put("user_id", AppPreferences.getString(context, "user_id"));
                params.put("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));
            }

            RequestManager.getInstance(getApplicationContext()).postRequest(RequestManager.ApiAction.GET_USER_PROFILE, UrlBuilder.buildUrl("get_user_profile"), params);
        }
    }

    /**
     * Reads only from preferences. The name is "first last"; for example, first_name "Ana" and
     * last_name "Lee" give "Ana Lee". The picture is loaded only when a stored path is non-empty;
     * buildFileUrl turns it into a full URL, then the image is fitted and centre-cropped.
     */
    private void updateUserInfo() {
        userNameText.setText(String.format("%s %s", AppPreferences.getString(context, "first_name"), AppPreferences.getString(context, "last_name")));

        if (!AppPreferences.getString(context, "profile_image").equalsIgnoreCase("")) {
            Picasso.with(context).load(UrlBuilder.buildFileUrl(AppPreferences.getString(context, "profile_image"))).fit().centerCrop().into(profileImage);
        }

        // The flag comes from onResponse, which sets it for any login_type other than "normal", so
        // those accounts get no change-password row.
        if (AppPreferences.getBooleanWithDefault(context, "isFacebookLogin", false)) {
            changePasswordLayout.setVisibility(View.GONE);
        }

    }


    /**
     * Only dismisses the dialog; the header keeps whatever it already showed.
     */
    @Override
    public void onError(RequestManager.ApiAction apiAction, VolleyError error) {
        progressDialog.dismiss();
    }

    @SuppressWarnings(value = "all")
    @Override
    public void onResponse(RequestManager.ApiAction apiAction, String response) {
        // Dismissed before the action is checked, so a reply for any action closes it.
        progressDialog.dismiss();
        Log.e("VolleySingleton", "Response received");
        if (apiAction.equals(RequestManager.ApiAction.GET_USER_PROFILE)) {
            Log.e("VolleySingleton", "Response received");
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Expects {"data":{"status","msg","details":{...}}}. A missing "data" object makes
                // optJSONObject return null, and the optString that follows throws; the catch
                // below prints that exception.
                JSONObject dataObject = jsonObject.optJSONObject("data");
                String status = dataObject.optString("status");
                String msg = dataObject.optString("msg");

                Log.e("VolleySingleton", "Status Message " + status);

                // Status "1" means success: each detail field is copied into preferences, and a
                // missing field is stored as an empty string.
                if (status.equalsIgnoreCase("1")) {
                    JSONObject detailObject = dataObject.optJSONObject("details");

                    String userId = detailObject.optString("user_id");
                    AppPreferences.putString(context, "user_id", userId);
                    AppPreferences.putString(context, "user_name", detailObject.optString("user_name"));
                    AppPreferences.putString(context, "first_name", detailObject.optString("first_name"));
                    AppPreferences.putString(context, "profile_image", detailObject.optString("profile_image"));
                    // The key prefixes the user id stored on the line before; for example, user
                    // "42" gives "42isUnreadNotification". The flag is true for any
                    // unread_notification other than "0", and MyFavoriteActivity reads the same
                    // key.
                    AppPreferences.putBoolean(context, AppPreferences.getString(context, "user_id") + "isUnreadNotification", !detailObject.optString("unread_notification").equalsIgnoreCase("0"));
                    AppPreferences.putString(context, "last_name", detailObject.optString("last_name"));
                    AppPreferences.putString(context, "email", detailObject.optString("email"));
                    AppPreferences.putString(context, "gender", detailObject.optString("gender"));
                    AppPreferences.putString(context, "state_id", detailObject.optString("state_id"));
                    AppPreferences.putString(context, "state_name", detailObject.optString("state_name"));
                    AppPreferences.putString(context, "country_id", detailObject.optString("country_id"));
                    AppPreferences.putBoolean(context, "notification_flag", detailObject.optString("notification_flag").equalsIgnoreCase("yes"));
                    AppPreferences.putString(context, "login_type", detailObject.optString("login_type"));
                    // Case-insensitive, so "NORMAL" counts as normal, while a missing login_type
                    // (an empty string) sets the flag to true.
                    AppPreferences.putBoolean(context, "isFacebookLogin", !detailObject.optString("login_type").equalsIgnoreCase("normal"));
                    AppPreferences.putString(context, "fb_id", detailObject.optString("fb_id"));
                    AppPreferences.putString(context, "verify_code", detailObject.optString("verify_code"));
                    AppPreferences.putString(context, "status", detailObject.optString("status"));
                    AppPreferences.putString(context, "admin_approve", detailObject.optString("admin_approve"));
                    AppPreferences.putString(context, "forgot_password_code", detailObject.optString("forgot_password_code"));
                    AppPreferences.putString(context, "facebook_login_count", detailObject.optString("facebook_login_count"));
                    // Replaces the token that later requests send.
                    AppPreferences.putString(context, "mobile_auth_token", detailObject.optString("mobile_auth_token"));

                    // Redraws the header from the values just stored.
                    updateUserInfo();

                } else {
                    if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
                        // Status "4" while logged in clears the flag and shows the login popup
                        // with the server's message. Any other failing status changes nothing.
                        if (status.equals("4")) {

                            AppPreferences.putBoolean(context, "isUserLoggedIn", false);
                            AppUtils.showLoginPopup(this, msg);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Request code 4 is the one onClick uses for EditProfileActivity. On RESULT_OK the header is
     * rebuilt from preferences, so it shows only the changes that were stored there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 4:
                        updateUserInfo();
                        break;

                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Sets RESULT_OK before finishing, so a caller that started this screen for a result
        // receives OK; the back image also comes through here.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The edit-profile row is the only one started for a result, with code 4; a click on any
        // id not listed shows the maintenance dialog.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.layout_change_password:
                intent = new Intent(context, ChangePasswordActivity.class);
                startActivity(intent);
                break;

            case R.id.layout_notifications:
                intent = new Intent(context, NotificationSettingsActivity.class);
                startActivity(intent);
                break;

            case R.id.layout_subscribed_outlets:
                intent = new Intent(context, OutletSubscriptionActivity.class);
                startActivity(intent);
                break;

            case R.id.layout_my_uploads:
                intent = new Intent(context, MyUploadsActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_edit_profile:
                intent = new Intent(context, EditProfileActivity.class);
                startActivityForResult(intent, 4);
                break;

            default:
                showMaintenanceDialog();
                break;

        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super so the manager stops delivering replies to a destroyed
        // activity.
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.GET_USER_PROFILE, this);
        super.onDestroy();
    }
}
