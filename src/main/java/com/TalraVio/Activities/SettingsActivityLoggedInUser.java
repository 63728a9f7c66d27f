/*
 * Serves as the settings screen for a signed-in user. onCreate first checks the stored login flag
 * through updateProfileUi and hands over to SettingsActivity if it is false. Otherwise onCreate
 * wires the clicks, registers with RequestManager for GET_USER_PROFILE and LOGOUT, and posts a
 * profile request. onResponse copies the returned profile into AppPreferences and redraws the
 * greeting, the photo and the notification dot. A LOGOUT response clears the login flag and
 * returns to SettingsActivity. Static fields let the static updateNotificationDot refresh the dot
 * on the main thread, but only while a screen is started.
 */
package com.TalraVio.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalraVio.R;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.Utilities.MessageDisplay;
import com.TalraVio.network.RequestManager;
import com.TalraVio.network.ResponseListener;
import com.TalraVio.network.UrlBuilder;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingsActivityLoggedInUser extends BaseActivity implements View.OnClickListener,
        ResponseListener {

    /**
     * Static, so each new instance overwrites it. The runnable in updateNotificationDot reads it,
     * so that runnable always uses the most recently created instance.
     */
    private static Context context;
    private Toolbar toolbar;
    private TextView signOutText, userNameText;
    private ImageView menuSettingsIcon, homeIcon, notificationIcon, searchIcon, menuIcon,
            favoriteIcon, uploadIcon, profileImage;
    private RelativeLayout myAccountLayout, contactUsLayout, aboutUsLayout, privacyPolicyLayout,
            termsOfServiceLayout, siteInfoLayout, rootLayout;
    /**
     * Static so the static updateNotificationDot can reach it. It points at the dot view of the
     * most recently created instance.
     */
    private static RelativeLayout notificationDot;
    /**
     * Bound to the main looper, so a posted change runs on the UI thread even when
     * updateNotificationDot is called from another thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True between onStart and onStop. Being static, it is shared by every instance of this
     * screen.
     */
    private static boolean isStarted;
    private ProgressDialog progressDialog;

    /**
     * Responses for both actions arrive in onResponse, and failures arrive in onError.
     */
    private void registerResponseListeners() {
        RequestManager.getInstance(getApplicationContext()).registerListener(RequestManager.ApiAction.GET_USER_PROFILE, this);
        RequestManager.getInstance(getApplicationContext()).registerListener(RequestManager.ApiAction.LOGOUT, this);
    }

    /**
     * Removes this activity as the listener for both actions that onCreate registered, so they
     * stay paired.
     */
    @Override
    protected void onDestroy() {
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.GET_USER_PROFILE, this);
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.LOGOUT, this);
        super.onDestroy();
    }

    private void initContext() {
        context = this;
    }

    private void setClickListeners() {
        myAccountLayout.setOnClickListener(this);
        contactUsLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
        privacyPolicyLayout.setOnClickListener(this);
        termsOfServiceLayout.setOnClickListener(this);
        siteInfoLayout.setOnClickListener(this);
        homeIcon.setOnClickListener(this);
        signOutText.setOnClickListener(this);
        favoriteIcon.setOnClickListener(this);
        notificationIcon.setOnClickListener(this);
        menuIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        uploadIcon.setOnClickListener(this);
    }

    private void setupLoadingState() {
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        menuSettingsIcon.setImageResource(R.drawable.nav_setting_active);
        // This may call finish() and start SettingsActivity; onCreate then stops after it.
        updateProfileUi();
    }

    /**
     * progressDialog is created partway through the list. A lookup that throws before it leaves
     * the dialog null, and the later show and dismiss calls then fail.
     */
    private void findViews() {
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            myAccountLayout = (RelativeLayout) findViewById(R.id.layout_my_account);
            contactUsLayout = (RelativeLayout) findViewById(R.id.layout_contact_us);
            aboutUsLayout = (RelativeLayout) findViewById(R.id.layout_about_us);
            privacyPolicyLayout = (RelativeLayout) findViewById(R.id.layout_privacy_policy);
            termsOfServiceLayout = (RelativeLayout) findViewById(R.id.layout_terms_of_service);
            siteInfoLayout = (RelativeLayout) findViewById(R.id.layout_site_info);
            notificationDot = (RelativeLayout) findViewById(R.id.rl_notification_dot);
            rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
            progressDialog = new ProgressDialog(SettingsActivityLoggedInUser.this);
            homeIcon = (ImageView) findViewById(R.id.iv_home);
            menuSettingsIcon = (ImageView) findViewById(R.id.iv_menu_settings);
            favoriteIcon = (ImageView) findViewById(R.id.fav_iv);
            notificationIcon = (ImageView) findViewById(R.id.notification_iv);
            uploadIcon = (ImageView) findViewById(R.id.upload_iv);
            searchIcon = (ImageView) findViewById(R.id.search_iv);
            menuIcon = (ImageView) findViewById(R.id.menu_iv);
            profileImage = (ImageView) findViewById(R.id.iv_profile_img);
            signOutText = (TextView) findViewById(R.id.tvSignOut);
            userNameText = (TextView) findViewById(R.id.tv_user_name);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_settings_logged_in_user);
            initContext();
            findViews();
            setupLoadingState();
            // After a hand-over to SettingsActivity, this stops the finishing activity from
            // registering listeners, showing the dialog and posting a request.
            if (isFinishing())
                return;
            setClickListeners();
            setSupportActionBar(toolbar);
            // Registered before fetchUserProfile posts, so the response to that request has a
            // listener to reach.
            registerResponseListeners();
            fetchUserProfile();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * When offline, nothing is sent and no dialog appears. The dialog cannot be cancelled and
     * closes only in onResponse or onError. If the login flag is false, the request carries no
     * parameters.
     */
    private void fetchUserProfile() {
        if (AppUtils.isNetworkConnected(context)) {
            progressDialog.show();
            Map<String, String> params = new HashMap<>();
            if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
                params.put("user_id", AppPreferences.getString(context, "user_id"));
                params.put("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));
            }
            RequestManager.getInstance(getApplicationContext()).postRequest(RequestManager.ApiAction.GET_USER_PROFILE,
                    UrlBuilder.buildUrl("get_user_profile"), params);
        }
    }

    /**
     * When offline, nothing is sent and nothing changes. This sends the user id, the auth token,
     * the Firebase token as device_id, and "android". The login flag is not touched here. Only a
     * LOGOUT response in onResponse clears it, so a request that ends in onError leaves the user
     * signed in.
     */
    private void logout() {
        if (AppUtils.isNetworkConnected(context)) {
            progressDialog.show();
            Map<String, String> params = new HashMap<>();
            params.put("user_id", AppPreferences.getString(context, "user_id"));
            params.put("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));
            params.put("device_id", FirebaseInstanceId.getInstance().getToken());
            params.put("device_type", "android");
            RequestManager.getInstance(getApplicationContext()).postRequest(RequestManager.ApiAction.LOGOUT,
                    UrlBuilder.buildUrl("logout"), params);
        }
    }

    /**
     * Builds the greeting from the stored names: first "A" and last "B" give "Welcome, A B". The
     * image loads only when the stored profile_image is not the empty string, and it is fit and
     * center-cropped into the view. If the login flag is false, this screen is swapped for
     * SettingsActivity with no animation.
     */
    private void updateProfileUi() {
        if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
            userNameText.setText("Welcome, " + AppPreferences.getString(context, "first_name")
                    + " " + AppPreferences.getString(context, "last_name"));
            if (!AppPreferences.getString(context, "profile_image").equalsIgnoreCase(""))
                Picasso.with(context).load(UrlBuilder.buildFileUrl(AppPreferences.getString(context, "profile_image"))).
                        fit().centerCrop().into(profileImage);
        } else {
            startActivity(new Intent(context, SettingsActivity.class));
            overridePendingTransition(0, 0);
            finish();
        }
    }

    @Override
    public void onError(RequestManager.ApiAction apiAction, VolleyError error) {
        progressDialog.dismiss();
    }

    @Override
    public void onResponse(RequestManager.ApiAction apiAction, String response) {
        // Both actions show the same dialog, so it is closed first, whatever the action.
        progressDialog.dismiss();
        Log.e("VolleySingleton", "Response received");
        if (apiAction.equals(RequestManager.ApiAction.GET_USER_PROFILE)) {
            Log.e("VolleySingleton", "Response received");
            try {
                // Expects the shape {"data": {"status": ..., "details": {...}}}. Any status other
                // than "1" saves nothing. If data is missing, dataObj is null, and the exception
                // is caught below before anything is stored.
                JSONObject jsonObject = new JSONObject(response);
                JSONObject dataObj = jsonObject.optJSONObject("data");
                String status = dataObj.optString("status");
                Log.e("VolleySingleton", "Status Message " + status);
                if (status.equalsIgnoreCase("1")) {
                    JSONObject detailsObj = dataObj.optJSONObject("details");
                    AppPreferences.putString(context, "user_id", detailsObj.optString("user_id"));
                    AppPreferences.putString(context, "user_name", detailsObj.optString("user_name"));
                    AppPreferences.putString(context, "first_name", detailsObj.optString("first_name"));
                    AppPreferences.putString(context, "profile_image", detailsObj.optString("profile_image"));
                    // The unread flag is stored per user under the user_id just saved plus a
                    // suffix, so id "42" gives the key "42isUnreadNotification". It is true unless
                    // the server sends "0".
                    AppPreferences.putBoolean(context, AppPreferences.getString(context, "user_id") + "isUnreadNotification",
                            !detailsObj.optString("unread_notification").equalsIgnoreCase("0"));
                    AppPreferences.putString(context, "last_name", detailsObj.optString("last_name"));
                    AppPreferences.putString(context, "email", detailsObj.optString("email"));
                    AppPreferences.putString(context, "gender", detailsObj.optString("gender"));
                    AppPreferences.putString(context, "state_id", detailsObj.optString("state_id"));
                    AppPreferences.putString(context, "state_name", detailsObj.optString("state_name"));
                    AppPreferences.putString(context, "country_id", detailsObj.optString("country_id"));
                    // notification_flag is true only for "yes", ignoring case. isFacebookLogin is
                    // true for any login_type other than "normal", the empty string included.
                    AppPreferences.putBoolean(context, "notification_flag", detailsObj.optString("notification_flag").equalsIgnoreCase("yes"));
                    AppPreferences.putString(context, "login_type", detailsObj.optString("login_type"));
                    AppPreferences.putBoolean(context, "isFacebookLogin", !detailsObj.optString("login_type").equalsIgnoreCase("normal"));
                    AppPreferences.putString(context, "fb_id", detailsObj.optString("fb_id"));
                    AppPreferences.putString(context, "verify_code", detailsObj.optString("verify_code"));
                    AppPreferences.putString(context, "status", detailsObj.optString("status"));
                    AppPreferences.putString(context, "admin_approve", detailsObj.optString("admin_approve"));
                    AppPreferences.putString(context, "forgot_password_code", detailsObj.optString("forgot_password_code"));
                    AppPreferences.putString(context, "facebook_login_count", detailsObj.optString("facebook_login_count"));
                    AppPreferences.putString(context, "mobile_auth_token", detailsObj.optString("mobile_auth_token"));
                    // Both refreshes read the values just stored. The login flag is not written
                    // here, so updateProfileUi stays on its signed-in branch.
                    updateNotificationDot();
                    updateProfileUi();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (apiAction.equals(RequestManager.ApiAction.LOGOUT)) {
            Log.e("VolleySingleton", "Response received");
            try {
                // Only the login flag is cleared, and the other stored profile fields are left as
                // they are. SettingsActivity then opens and this screen closes.
                AppPreferences.putBoolean(context, "isUserLoggedIn", false);
                Intent intent = new Intent(context, SettingsActivity.class);
                MessageDisplay.showMessage(context, rootLayout, getResources().getString(R.string.success_signed_out), 1, true);
                startActivity(intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 matches the MyAccountActivity launch in onClick. On RESULT_OK the
        // greeting and photo are redrawn from the stored preferences. Other results are ignored.
        if (resultCode == RESULT_OK && requestCode == 4) {
            updateProfileUi();
        }
    }

    /**
     * Does nothing unless some instance is between onStart and onStop. Even with a delay of 0, the
     * change runs later on the main thread. The dot is visible only when both the current user's
     * unread flag and the login flag are true.
     */
    public static void updateNotificationDot() {
        if (isStarted) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notificationDot.setVisibility((AppPreferences.getBoolean(context, AppPreferences.getString(context, "user_id") + "isUnreadNotification"))
                            && AppPreferences.getBoolean(context, "isUserLoggedIn") ? View.VISIBLE : View.GONE);
                }
            }, 0);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Set before the call so the update is not skipped. Each time the screen becomes visible,
        // the dot reflects the stored state.
        isStarted = true;
        updateNotificationDot();
    }

    @Override
    protected void onStop() {
        // Cleared so later calls from elsewhere skip the stopped screen.
        isStarted = false;
        super.onStop();
    }


    @Override
    public void onBackPressed() {
        Intent homeIntent = new Intent(context, MainActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(homeIntent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        // The web-page cases start this intent with no animation and return. The cases that break,
        // favorites and upload when signed in, reach the end, which starts the chosen activity and
        // closes this screen. Notifications, search, menu, contact and My Account leave this
        // screen on the stack.
        Intent intent = new Intent(context, WebViewActivity.class);
        switch (view.getId()) {
            case R.id.iv_home:
                Intent homeIntent = new Intent(context, MainActivity.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(homeIntent);
                overridePendingTransition(0, 0);
                return;
            case R.id.tvSignOut:
                logout();
                return;
            case R.id.layout_my_account:
                startActivityForResult(new Intent(context, MyAccountActivity.class), 4);
                return;
            case R.id.notification_iv:
                intent = new Intent(context, NotificationsActivity.class);
                startActivity(intent);
                return;
            case R.id.fav_iv:
                intent = new Intent(context, MyFavoriteActivity.class);
                break;
            case R.id.search_iv:
                intent = new Intent(context, SearchActivity.class);
                startActivity(intent);
                return;
            case R.id.menu_iv:
                intent = new Intent(context, OutletMenuActivity.class);
                startActivity(intent);
                return;
            case R.id.upload_iv:
                // If signed in, this breaks to the shared start-and-finish at the end. If not, the
                // login prompt appears and this screen stays.
                if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
                    intent = new Intent(context, UploadActivity.class);
                    break;
                } else {
                    AppUtils.showLoginPrompt(SettingsActivityLoggedInUser.this);
                }
                return;
            case R.id.layout_privacy_policy:
                intent.putExtra("KEY_WEBVIEW_TITLE", "Privacy Policy");
                intent.putExtra("KEY_WEBVIEW_URL", "https://webapp.example/privacy_policy_mobile");
                startActivity(intent);
                overridePendingTransition(0, 0);
                return;
            case R.id.layout_terms_of_service:
                intent.putExtra("KEY_WEBVIEW_TITLE", "Terms Of Service");
                intent.putExtra("KEY_WEBVIEW_URL", "https://webapp.example/terms_of_service_mobile");
                startActivity(intent);
                overridePendingTransition(0, 0);
                return;
            case R.id.layout_contact_us:
                intent = new Intent(context, ContactUsActivity.class);
                startActivity(intent);
                return;
            case R.id.layout_about_us:
                intent.putExtra("KEY_WEBVIEW_TITLE", "About Us");
                intent.putExtra("KEY_WEBVIEW_URL", "https://webapp.example/about_us_mobile");
                startActivity(intent);
                overridePendingTransition(0, 0);
                return;
            case R.id.layout_site_info:
                intent.putExtra("KEY_WEBVIEW_TITLE", "Example App!");
                intent.putExtra("KEY_WEBVIEW_URL", "https://webapp.example/site_information_mobile");
                startActivity(intent);
                overridePendingTransition(0, 0);
                return;
            default:
                return;
        }
        startActivity(intent);
        finish();

    }
}
