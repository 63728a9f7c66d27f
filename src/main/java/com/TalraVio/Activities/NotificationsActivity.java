/*
 * Lists the user's notifications from the "get_notification_list" endpoint, routes taps to media
 * details or an info popup, and hosts a bottom navigation bar. onCreate binds views, creates the
 * progress dialog and registers a local broadcast receiver. onStart clears system notifications,
 * registers for the list response, loads with the dialog, and clears the unread flag and the
 * stored status-bar list. Each list response builds a fresh item list and adapter. The static
 * screenVisible flag gates reloads triggered by the "com.TalraVio.broadcast.notification"
 * broadcast.
 */
package com.TalraVio.Activities;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.TalraVio.R;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.adapters.NotificationAdapter;
import com.TalraVio.listener.MediaListener;
import com.TalraVio.model.MediaItem;
import com.TalraVio.network.RequestManager;
import com.TalraVio.network.ResponseListener;
import com.TalraVio.network.UrlBuilder;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationsActivity extends BaseActivity implements View.OnClickListener, MediaListener, ResponseListener {

    private Context context;
    private RecyclerView recyclerView;
    private ProgressDialog progressDialog;
    private RelativeLayout rootLayout;
    private ImageView emptyView;
    private ImageView homeButton;
    private ImageView uploadButton;
    /**
     * Static, so it is shared by every instance and readable from other classes. It is set true in
     * onCreate, onStart and onResume, and false in onPause.
     */
    public static boolean screenVisible = false;
    private ImageView favoriteButton;
    private ImageView notificationButton;
    private ImageView settingsButton;
    private ImageView searchButton;
    private ImageView menuButton;
    /**
     * Replaced rather than cleared on each list response; setupRecyclerView then hands the new
     * list to a new adapter.
     */
    private ArrayList<MediaItem> notifications = new ArrayList<>();


    // Reloads the list when a notification broadcast arrives while this screen is visible.
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (screenVisible) {
                loadNotifications(false);
            }
        }
    };

    /**
     * Offline, this only shows a snackbar; otherwise the result arrives later through onResponse
     * or onError.
     */
    private void loadNotifications(boolean showProgressBar) {
        if (AppUtils.isNetworkConnected(context)) {
            if (showProgressBar) progressDialog.show();
            Map<String, String> par = new HashMap<>();
            par.put("user_id", AppPreferences.getString(context, "user_id"));
            par.put("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));
            RequestManager.getInstance(getApplicationContext()).postRequest(
                    RequestManager.ApiAction.GET_NOTIFICATION_LIST,
                    UrlBuilder.buildUrl("get_notification_list"), par);
        } else {
            Snackbar.make(rootLayout, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
        }
    }

    private void registerResponseListener() {
        RequestManager.getInstance(getApplicationContext()).registerListener(RequestManager.ApiAction.GET_NOTIFICATION_LIST, this);
    }

    private void setClickListeners() {
        favoriteButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
    }

    /**
     * Relies on registerRefreshReceiver having already created progressDialog; it also highlights
     * the notification tab in the bottom bar.
     */
    private void setupLoadingState() {
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        notificationButton.setImageResource(R.drawable.nav_notification_active);
    }

    private void bindViews() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
        recyclerView = (RecyclerView) findViewById(R.id.rv_notifications);
        homeButton = (ImageView) findViewById(R.id.iv_home);
        settingsButton = (ImageView) findViewById(R.id.iv_menu_settings);
        favoriteButton = (ImageView) findViewById(R.id.fav_iv);
        notificationButton = (ImageView) findViewById(R.id.notification_iv);
        searchButton = (ImageView) findViewById(R.id.search_iv);
        menuButton = (ImageView) findViewById(R.id.menu_iv);
        uploadButton = (ImageView) findViewById(R.id.upload_iv);
        emptyView = (ImageView) findViewById(R.id.iv_empty_view);
    }

    /**
     * Besides registering the receiver, this creates progressDialog, so it must run before
     * setupLoadingState and before any load.
     */
    private void registerRefreshReceiver() {
        progressDialog = new ProgressDialog(this);
        screenVisible = true;
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver,
                new IntentFilter("com.TalraVio.broadcast.notification"));
    }

    /**
     * Called after every list response; it builds a new adapter over the current notifications
     * list rather than updating an existing one.
     */
    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(context.getApplicationContext());
        recyclerView.setLayoutManager(llm);
        NotificationAdapter adapter = new NotificationAdapter(context, notifications, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onMediaSelected(MediaItem item) {
        // Status "1" marks an item that links to media, and only then is its existence flag
        // checked.
        String notificationTypeValue = item.getStatus();
        String message;
        if (notificationTypeValue.equalsIgnoreCase("1")) {
            if (item.isExist()) {
                // The three comment types open the parent media (main_media_id) and pass record_id
                // as the comment to highlight; any other type opens record_id as the media itself.
                // For example, type "Comment like" with main id 10 and record 55 opens media 10
                // with comment 55 selected.
                Intent intent=item.getType().equalsIgnoreCase("Comment")||
                        item.getType().equalsIgnoreCase("Comment like")||
                        item.getType().equalsIgnoreCase("Comment dislike")?
                        new Intent(context, MediaDetailsActivity.class).putExtra("KEY_MEDIA_ID", item.getMainMediaId()).putExtra("KEY_SELECTED_COMMENT_ID", item.getRecordId()).putExtra("KEY_IS_NOTIFICATION_TEXT_COMMENT", true):
                        new Intent(context, MediaDetailsActivity.class).putExtra("KEY_MEDIA_ID", item.getRecordId());
                startActivity(intent);
                return;
            } else {
                message = "Media not found!!!";
            }
        } else if (item.getType().equalsIgnoreCase("Broadcast")) {
            message = item.getMessage();
        } else {
            message = "Media not found!!!";
        }
        AppUtils.showInfoPopup(this, message);
    }

    @Override
    public void onError(RequestManager.ApiAction action, VolleyError error) {
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    public void onResponse(RequestManager.ApiAction action, String response) {
        if (progressDialog.isShowing()) progressDialog.dismiss();
        if (action.equals(RequestManager.ApiAction.GET_NOTIFICATION_LIST)) {
            try {
                Log.e("VolleySingleton", "Response " + response);
                JSONObject responseJsonObject = new JSONObject(response).optJSONObject("data");
                String status = responseJsonObject.optString("status");
                String message = responseJsonObject.optString("msg");
                // The list is reset before the status check, so a failed response leaves an empty
                // list in the new adapter.
                notifications = new ArrayList<>();
                if (status.equals("1")) {
                    emptyView.setVisibility(View.GONE);
                    Log.e("VolleySingleton", "Status Message " + status);
                    JSONArray jsonArray = responseJsonObject.optJSONArray("details");
                    // A missing "details" array still counts as success: the empty view stays
                    // hidden and the list stays empty.
                    if (jsonArray != null) {
                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(index);
                            MediaItem item = new MediaItem();
                            item.setId(jsonObject.optString("id"));
                            item.setRecordId(jsonObject.optString("record_id"));
                            item.setMainMediaId(jsonObject.optString("main_media_id"));
                            item.setType(jsonObject.optString("type"));
                            item.setMessage(jsonObject.optString("message"));
                            item.setToUser(jsonObject.optString("to_user"));
                            item.setRead(jsonObject.optString("read"));
                            item.setCreatedBy(jsonObject.optString("created_by"));
                            item.setCreatedDatetime(jsonObject.optString("created_datetime"));
                            item.setModifiedDatetime(jsonObject.optString("modified_datetime"));
                            // Only the exact lowercase value "yes" marks the media as existing.
                            item.setExist(jsonObject.optString("is_exist").equals("yes"));
                            item.setStatus(jsonObject.optString("status"));
                            item.setProfileImage(jsonObject.optString("profile_image"));
                            notifications.add(item);
                        }
                    }
                } else{
                    // Status "4" means the session is no longer valid.
                    if (AppPreferences.getBoolean(context, "isUserLoggedIn") && status.equals("4")) {
                        AppPreferences.putBoolean(context, "isUserLoggedIn", false);
                        AppUtils.showLoginPopup(this, message);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setImageResource(R.drawable.img_no_data);
                    }
                }
                // Runs for success and failure alike, so the list always reflects the latest
                // response.
                setupRecyclerView();
            } catch (Exception e) {e.printStackTrace();}
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called: back always opens a fresh MainActivity in a cleared task, and the
        // 0, 0 arguments turn off the transition animation.
        Intent gotoActivity = new Intent(context, MainActivity.class);
        gotoActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(gotoActivity);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        Intent gotoActivity;
        switch (v.getId()) {
            case R.id.fav_iv:
                if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
                    gotoActivity = new Intent(context, MyFavoriteActivity.class);
                    startActivity(gotoActivity);
                } else {
                    AppUtils.showSimpleLoginPopup(context);
                }
                break;
            case R.id.search_iv:
                gotoActivity = new Intent(context, SearchActivity.class);
                startActivity(gotoActivity);
                break;
            case R.id.menu_iv:
                gotoActivity = new Intent(context, OutletMenuActivity.class);
                startActivity(gotoActivity);
                break;
            case R.id.upload_iv:
                if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
                    gotoActivity = new Intent(context, UploadActivity.class);
                    startActivity(gotoActivity);
                } else {
                    AppUtils.showSimpleLoginPopup(context);
                }
                break;
            case R.id.iv_home:
                gotoActivity = new Intent(context, MainActivity.class);
                gotoActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(gotoActivity);
                overridePendingTransition(0, 0);
                break;
            case R.id.iv_menu_settings:
                // Logged-in users get a different settings screen from guests.
                if (AppPreferences.getBoolean(context, "isUserLoggedIn"))
                    gotoActivity = new Intent(context, SettingsActivityLoggedInUser.class);
                else gotoActivity = new Intent(context, SettingsActivity.class);
                startActivity(gotoActivity);
                break;
            default:
                AppUtils.showMaintenancePopup(context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        context = this;
        bindViews();
        registerRefreshReceiver();
        setupLoadingState();
        setClickListeners();
        registerResponseListener();
    }

    @Override
    protected void onDestroy() {
        // Both registrations are removed so neither the broadcast manager nor RequestManager keeps
        // calling this activity after it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.GET_NOTIFICATION_LIST, this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops broadcast-triggered reloads while another screen is in front; onResume turns them
        // back on.
        screenVisible = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        screenVisible = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        screenVisible = true;
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
        registerResponseListener();
        // Reloads on every start, so coming back from another screen refreshes the list.
        loadNotifications(true);
        // The unread key is the user id with "isUnreadNotification" appended; for example, user
        // "42" gives "42isUnreadNotification".
        AppPreferences.putBoolean(NotificationsActivity.this, AppPreferences.getString(context, "user_id")+"isUnreadNotification", false);
        // Clears the stored status-bar notification list, in line with the cancelAll call above.
        AppPreferences.setStatusBarNotifications(NotificationsActivity.this,new ArrayList<String>());
    }
}
