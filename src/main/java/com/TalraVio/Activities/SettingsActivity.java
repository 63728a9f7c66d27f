/*
 * Serves as the settings screen for someone who is not signed in. onCreate inflates the layout,
 * binds the views, marks the settings tab icon as current and sends every row and bottom-bar tap
 * to onClick. onClick picks a destination from the view id. Most web pages reuse one
 * WebViewActivity intent that carries a title and a URL extra. Other entries start their own
 * activity or pass control to AppUtils.showLoginPrompt. Both back and the home icon restart
 * MainActivity in a fresh task.
 */
package com.TalraVio.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalraVio.R;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.AppUtils;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set to this activity by initContext, which onCreate runs before any listener is attached, so
     * click handlers see a non-null value.
     */
    private Context context;
    private Toolbar toolbar;
    private TextView signInText;
    private ImageView menuSettingsIcon, homeIcon, favoriteIcon, notificationIcon,
            uploadIcon, searchIcon, menuIcon;
    private RelativeLayout privacyPolicyLayout, contactUsLayout, firstTimeVisitorLayout,
            aboutUsLayout, termsOfServiceLayout;
    private ProgressDialog progressDialog;

    private void initContext() {
        context = this;
    }

    private void setClickListeners() {
        signInText.setOnClickListener(this);
        firstTimeVisitorLayout.setOnClickListener(this);
        contactUsLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
        privacyPolicyLayout.setOnClickListener(this);
        termsOfServiceLayout.setOnClickListener(this);
        homeIcon.setOnClickListener(this);
        notificationIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        menuIcon.setOnClickListener(this);
        favoriteIcon.setOnClickListener(this);
        uploadIcon.setOnClickListener(this);
    }

    /**
     * Needs the fields from findViews. If a lookup failed there and left a field null, this
     * throws, and the catch in onCreate skips the remaining setup.
     */
    private void setupLoadingState() {
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        menuSettingsIcon.setImageResource(R.drawable.nav_setting_active);
    }

    /**
     * findViewById returns null for an id it cannot find, and the cast of null succeeds. Only a
     * view of the wrong type throws. That exception is printed and swallowed, and every field
     * after the failing lookup stays null.
     */
    private void findViews() {
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            signInText = (TextView) findViewById(R.id.tvSignIn);
            menuSettingsIcon = (ImageView) findViewById(R.id.iv_menu_settings);
            homeIcon = (ImageView) findViewById(R.id.iv_home);
            favoriteIcon = (ImageView) findViewById(R.id.fav_iv);
            notificationIcon = (ImageView) findViewById(R.id.notification_iv);
            uploadIcon = (ImageView) findViewById(R.id.upload_iv);
            searchIcon = (ImageView) findViewById(R.id.search_iv);
            menuIcon = (ImageView) findViewById(R.id.menu_iv);
            firstTimeVisitorLayout = (RelativeLayout) findViewById(R.id.layout_first_time_visitor);
            contactUsLayout = (RelativeLayout) findViewById(R.id.layout_contact_us);
            aboutUsLayout = (RelativeLayout) findViewById(R.id.layout_about_us);
            privacyPolicyLayout = (RelativeLayout) findViewById(R.id.layout_privacy_policy);
            termsOfServiceLayout = (RelativeLayout) findViewById(R.id.layout_terms_of_service);
            progressDialog = new ProgressDialog(SettingsActivity.this);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here. findViewById searches the layout inflated by setContentView, and the
        // next two steps use the fields that findViews fills. Any exception stops the remaining
        // steps and is only printed, so the screen can end up partly wired.
        try {
            setContentView(R.layout.activity_settings);
            initContext();
            findViews();
            setupLoadingState();
            setClickListeners();
            setSupportActionBar(toolbar);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not just finish this screen. NEW_TASK with CLEAR_TASK empties the whole task,
        // this screen included, so MainActivity becomes its only activity. The zero resources turn
        // off the transition animation.
        Intent homeIntent = new Intent(context, MainActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(homeIntent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        // Prebuilt for the web-page rows, and the other cases replace it. Cases that end with
        // break reach the overridePendingTransition(0, 0) below, while cases that return keep the
        // default animation. For example, About Us adds the title "About Us" and its URL, starts
        // WebViewActivity, breaks, and the switch then runs without animation.
        Intent intent = new Intent(context, WebViewActivity.class);
        switch (view.getId()) {
            case R.id.iv_home:
                Intent homeIntent = new Intent(context, MainActivity.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(homeIntent);
                break;
            case R.id.tvSignIn:
                intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                return;
            case R.id.notification_iv:
                AppUtils.showLoginPrompt(SettingsActivity.this);
                return;
            case R.id.fav_iv:
                AppUtils.showLoginPrompt(context);
                return;
            case R.id.search_iv:
                intent = new Intent(context, SearchActivity.class);
                startActivity(intent);
                return;
            case R.id.menu_iv:
                intent = new Intent(context, OutletMenuActivity.class);
                startActivity(intent);
                return;
            case R.id.upload_iv:
                // Only when the stored login flag is true does this open UploadActivity and close
                // this screen. Otherwise the login prompt appears and this screen stays.
                if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
                    startActivity(new Intent(context, UploadActivity.class));
                    finish();
                } else {
                    AppUtils.showLoginPrompt(SettingsActivity.this);
                }
                return;
            case R.id.layout_privacy_policy:
                intent.putExtra("KEY_WEBVIEW_TITLE", "Privacy Policy");
                intent.putExtra("KEY_WEBVIEW_URL", "https://webapp.example/privacy_policy_mobile");
                startActivity(intent);
                break;
            case R.id.layout_terms_of_service:
                intent.putExtra("KEY_WEBVIEW_TITLE", "Terms Of Service");
                intent.putExtra("KEY_WEBVIEW_URL", "https://webapp.example/terms_of_service_mobile");
                startActivity(intent);
                break;
            case R.id.layout_first_time_visitor:
                intent.putExtra("KEY_WEBVIEW_TITLE", "First Time Visitor");
                intent.putExtra("KEY_WEBVIEW_URL", "https://webapp.example/first_time_visitor_mobile");
                startActivity(intent);
                break;
            case R.id.layout_contact_us:
                intent = new Intent(context, ContactUsActivity.class);
                startActivity(intent);
                return;
            case R.id.layout_about_us:
                intent.putExtra("KEY_WEBVIEW_TITLE", "About Us");
                intent.putExtra("KEY_WEBVIEW_URL", "https://webapp.example/about_us_mobile");
                startActivity(intent);
                break;
            // Ids with no case here do nothing. The settings icon gets no listener, so taps on it
            // never arrive here.
            default:
                return;
        }
        overridePendingTransition(0, 0);
    }

}
