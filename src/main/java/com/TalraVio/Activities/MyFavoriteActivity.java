/*
 * Lists the user's favourite media and lets the user remove items from the list. onStart marks the
 * screen visible, updates the notification dot and posts the MY_FAVORITES request. onResponse
 * parses the reply into CommentDetail objects and builds a new list and a new FavoritesAdapter
 * over it. When the adapter reports a row through onPositionSelected, that row is removed at once
 * and a FAV_UNFAV request is posted; a reply with an unexpected status puts the row back where it
 * was. Static fields (visibility flag, main-thread handler, dot view and context) let
 * refreshNotificationDot run as a static call, and the bottom-bar images move to other screens.
 */
package com.TalraVio.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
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
import com.TalraVio.adapters.FavoritesAdapter;
import com.TalraVio.listener.PositionListener;
import com.TalraVio.model.CommentDetail;
import com.TalraVio.network.RequestManager;
import com.TalraVio.network.ResponseListener;
import com.TalraVio.network.UrlBuilder;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFavoriteActivity extends BaseActivity
        implements View.OnClickListener, PositionListener, ResponseListener {

    /**
     * True between onStart and onStop; refreshNotificationDot does nothing while it is false.
     */
    private static boolean isActivityVisible;
    /**
     * Bound to the main looper, so a dot update posted from any thread runs on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Static, and reassigned by each bindViews and onCreate, so they point at the most recently
     * created instance.
     */
    private static RelativeLayout notificationDot;
    private static Context context;
    private ImageView menuImage, searchImage, uploadImage, notificationImage, favImage,
            settingsImage, homeImage, emptyViewImage;
    private RecyclerView recyclerView;
    private FavoritesAdapter adapter;
    private RelativeLayout rootLayout;
    private ProgressDialog progressDialog;
    /**
     * The adapter is built over this list. onResponse replaces it with a new list and
     * setupRecyclerView then builds a new adapter, so removals and reinsertions must go through
     * this field.
     */
    private ArrayList<CommentDetail> mediaList = new ArrayList<>();
    /**
     * Stays -1 until a row is selected; afterwards it is the index where a refused removal is put
     * back.
     */
    private int selectedPosition = -1;
    /**
     * The item whose row onPositionSelected removed, put back if the server refuses the change.
     */
    private CommentDetail selectedDetail;

    /*****
     * For calling Fav/Unfav Api
     *****/
    private void sendFavUnfavRequest(CommentDetail commentDetail) {

        // The endpoint depends on the item's source type: "newsfeed" (any case) posts to
        // newsfeed_fav_unfav, anything else to fav_unfav. When offline, only a snackbar is shown.
        if (AppUtils.isNetworkConnected(context)) {

            Map<String, String> params = new HashMap<>();

            params.put("media_id", commentDetail.getMediaId());
            params.put("user_id", AppPreferences.getString(context, "user_id"));
            params.put("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));

            RequestManager.getInstance(getApplicationContext())
                    .postRequest(RequestManager.ApiAction.FAV_UNFAV,
                            UrlBuilder.buildUrl(commentDetail.getSourceType().equalsIgnoreCase("newsfeed") ?
                                    "newsfeed_fav_unfav" : "fav_unfav"), params);


        } else {
            Snackbar.make(rootLayout, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * The dot is shown only when the logged-in flag is set and the per-user unread flag (user id
     * followed by "isUnreadNotification", for example "42isUnreadNotification") is true; otherwise
     * it is hidden. The update is posted with no delay to the main-thread handler.
     */
    public static void refreshNotificationDot() {
        if (isActivityVisible)
            handler.postDelayed(() -> {

                if (AppPreferences.getBoolean(context, String.format("%sisUnreadNotification", AppPreferences.getString(context, "user_id"))) && AppPreferences.getBoolean(context, "isUserLoggedIn"))
                    notificationDot.setVisibility(View.VISIBLE);
                else {
                    notificationDot.setVisibility(View.GONE);
                }
            }, 0);
    }

    /**
     * Registers for both actions. MY_FAVORITES is registered again in onStart, and both are
     * removed in onDestroy.
     */
    private void registerResponseListeners() {
        RequestManager.getInstance(getApplicationContext()).registerListener(RequestManager.ApiAction.MY_FAVORITES, this);
        RequestManager.getInstance(getApplicationContext()).registerListener(RequestManager.ApiAction.FAV_UNFAV, this);
    }

    private void setClickListeners() {
        homeImage.setOnClickListener(this);
        settingsImage.setOnClickListener(this);
        uploadImage.setOnClickListener(this);
        notificationImage.setOnClickListener(this);
        searchImage.setOnClickListener(this);
        menuImage.setOnClickListener(this);
    }

    /**
     * The dialog is shown only when a request is actually sent, and onResponse or onError
     * dismisses it. The user id and token are sent whatever the logged-in flag says.
     */
    private void loadFavorites() {
        if (AppUtils.isNetworkConnected(context)) {
            progressDialog.show();

            Map<String, String> params = new HashMap<>();
            params.put("user_id", AppPreferences.getString(context, "user_id"));
            params.put("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));

            RequestManager.getInstance(getApplicationContext()).postRequest(RequestManager.ApiAction.MY_FAVORITES, UrlBuilder.buildUrl("my_favourite"), params);

        } else {
            Snackbar.make(rootLayout, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Does not show the dialog: it sets the message, makes the dialog non-cancelable and marks the
     * favourites tab as active. It must follow initProgressDialog.
     */
    private void showLoading() {
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        //Show the favourites tab as selected//
        favImage.setImageResource(R.drawable.nav_fav_active);
    }

    /**
     * Also installs the toolbar as the action bar and stores the dot view in the static field that
     * refreshNotificationDot uses.
     */
    private void bindViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
        notificationDot = (RelativeLayout) findViewById(R.id.rl_notification_dot);

        recyclerView = (RecyclerView) findViewById(R.id.rv_favorite);
        homeImage = (ImageView) findViewById(R.id.iv_home);
        settingsImage = (ImageView) findViewById(R.id.iv_menu_settings);
        favImage = (ImageView) findViewById(R.id.fav_iv);
        notificationImage = (ImageView) findViewById(R.id.notification_iv);
        searchImage = (ImageView) findViewById(R.id.search_iv);
        menuImage = (ImageView) findViewById(R.id.menu_iv);
        uploadImage = (ImageView) findViewById(R.id.upload_iv);
        emptyViewImage = (ImageView) findViewById(R.id.iv_empty_view);

    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
    }

    /**
     * Runs after every MY_FAVORITES reply and creates a new layout manager and adapter over the
     * current mediaList each time.
     */
    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(context.getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new FavoritesAdapter(context, mediaList, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Removes the row before the server answers. For example, with 3 items and position 1: the
     * item is removed, notifyItemRemoved(1) is called, and notifyItemRangeChanged(1, 2) rebinds
     * the rows that moved up. When the position is not inside the list, the removal is skipped but
     * the request is still sent.
     */
    @Override
    public void onPositionSelected(CommentDetail commentDetail, int position) {
        selectedPosition = position;
        selectedDetail = commentDetail;

        if (mediaList.size() > selectedPosition) {
            mediaList.remove(selectedPosition);
            adapter.notifyItemRemoved(selectedPosition);
            adapter.notifyItemRangeChanged(selectedPosition, mediaList.size());
        }

        // Removing the last item shows the no-data placeholder.
        if (mediaList.isEmpty()) {
            emptyViewImage.setVisibility(View.VISIBLE);
            emptyViewImage.setImageResource(R.drawable.img_no_data_gray);
        }

        sendFavUnfavRequest(commentDetail);
    }

    @Override
    public void onError(RequestManager.ApiAction apiAction, VolleyError error) {
        // Only dismisses the dialog. A removed row is restored only when a reply arrives with an
        // unexpected status, not on a network error.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @SuppressWarnings(value = "all")
    @Override
    public void onResponse(RequestManager.ApiAction type, String response) {
        try {

            // Dismissed for either action before the type is checked.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (type.equals(RequestManager.ApiAction.MY_FAVORITES)) {
                Log.e("VolleySingleton", "Response " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    String status = dataObject.optString("status");
                    String msg = dataObject.optString("msg");
                    String badge = dataObject.optString("badge");

                    // For any badge other than "0", including an empty string when the badge is
                    // missing, the per-user unread flag becomes true; the dot is redrawn right
                    // after.
                    if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
                        AppPreferences.putBoolean(this, String.format("%sisUnreadNotification", AppPreferences.getString(this, "user_id")), !badge.equalsIgnoreCase("0"));
                    }

                    refreshNotificationDot();

                    // Each reply starts a fresh list, so any status other than "1" leaves it empty
                    // and setupRecyclerView shows no rows.
                    mediaList = new ArrayList<>();
                    if (status.equals("1")) {
                        if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
                            AppPreferences.putBoolean(this, String.format("%sisUnreadNotification", AppPreferences.getString(this, "user_id")), !badge.equalsIgnoreCase("0"));
                        }
                        refreshNotificationDot();
                        // Hidden on success even when "details" is empty, which then shows an
                        // empty list with no placeholder.
                        emptyViewImage.setVisibility(View.GONE);

                        Log.e("VolleySingleton", "Status Message " + status);

                        // A missing or non-array "details" gives null, and the list stays empty.
                        JSONArray detailsArray = dataObject.optJSONArray("details");
                        if (detailsArray != null) {
                            for (int i = 0; i < detailsArray.length(); i++) {
                                // A non-object entry gives null, and the optString that follows
                                // throws. The inner catch then drops the remaining entries and
                                // skips setupRecyclerView.
                                JSONObject detailObject = detailsArray.optJSONObject(i);

                                CommentDetail commentDetail = new CommentDetail();
                                // The server's "id" becomes the media id that sendFavUnfavRequest
                                // posts as media_id.
                                commentDetail.setMediaId(detailObject.optString("id"));
                                commentDetail.setUserId(detailObject.optString("user_id"));

                                commentDetail.setOutletId(detailObject.optString("outlet_id"));
                                commentDetail.setSubOutletId(detailObject.optString("sub_outlet_id"));
                                commentDetail.setOtherSubOutlet(detailObject.optString("other_sub_outlet"));

                                commentDetail.setMediaType(detailObject.optString("media_type"));
                                commentDetail.setFormat(detailObject.optString("format"));
                                commentDetail.setTitle(detailObject.optString("title"));
                                commentDetail.setMediaSlug(detailObject.optString("media_slug"));
                                commentDetail.setDescription(detailObject.optString("description"));
                                commentDetail.setThumbnailUrl(detailObject.optString("thumb_image"));
                                commentDetail.setLargeImage(detailObject.optString("large_image"));
                                commentDetail.setMediaName(detailObject.optString("media_name"));
                                commentDetail.setDuration(detailObject.optString("duration"));
                                commentDetail.setTags(detailObject.optString("tags"));
                                commentDetail.setStance(detailObject.optString("stance"));
                                commentDetail.setStatus(detailObject.optString("status"));
                                commentDetail.setApprovedDate(detailObject.optString("approved_date"));
                                commentDetail.setTotalComments(detailObject.optString("comments"));
                                commentDetail.setCreatedAs(detailObject.optString("created_as"));
                                commentDetail.setViewCount(detailObject.optString("views"));
                                commentDetail.setLikes(detailObject.optString("likes"));
                                commentDetail.setDislikes(detailObject.optString("dislikes"));
                                commentDetail.setCreated(detailObject.optString("created"));
                                commentDetail.setModified(detailObject.optString("modified"));
                                commentDetail.setOutletName(detailObject.optString("outlet_name"));
                                commentDetail.setUserName(detailObject.optString("user_name"));
                                commentDetail.setProfileImage(detailObject.optString("profile_image"));
                                commentDetail.setName(detailObject.optString("name"));
                                commentDetail.setSubOutletName(detailObject.optString("sub_outlet_name"));
                                // Only "1" (any case) marks the item as a favourite.
                                commentDetail.setFavourite(detailObject.optString("is_fav").equalsIgnoreCase("1"));
                                // The "type" field selects the endpoint in sendFavUnfavRequest.
                                commentDetail.setSourceType(detailObject.optString("type"));

                                mediaList.add(commentDetail);
                            }
                        }

                    } else if (AppPreferences.getBoolean(context, "isUserLoggedIn") && status.equals("4")) {

                        AppPreferences.putBoolean(context, "isUserLoggedIn", false);
                        AppUtils.showLoginPopup(this, msg);

                    } else {
                        emptyViewImage.setVisibility(View.VISIBLE);
                        emptyViewImage.setImageResource(R.drawable.img_no_data_gray);
                    }

                    // Runs for every status, after the list is built, so the adapter reflects the
                    // latest reply.
                    setupRecyclerView();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (type.equals(RequestManager.ApiAction.FAV_UNFAV)) {

                // A reply that is not valid JSON returns early, and the row removed in
                // onPositionSelected stays removed.
                JSONObject object = null;

                try {
                    object = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                JSONObject dataObject = object.optJSONObject("data");
                String status = dataObject.optString("status");
                String msg = dataObject.optString("msg");

                // The server accepted the change, so the row stays removed.
                if (status.equalsIgnoreCase("1")) {
                    //Do Nothing
                } else if (AppPreferences.getBoolean(context, "isUserLoggedIn") && status.equals("4")) {

                    // Status "4" while logged in clears the flag and only shows the message; the
                    // removed row is not restored.
                    AppPreferences.putBoolean(context, "isUserLoggedIn", false);
                    Snackbar.make(rootLayout, msg, Snackbar.LENGTH_SHORT).show();

                } else {
                    // Any other status: the row removed in onPositionSelected comes back, with the
                    // favourite flag the adapter toggled set back.
                    selectedDetail.setFavourite(!selectedDetail.isFavourite());
                    // Puts the item back at its old index; for example, an item taken from
                    // position 1 of 3 goes back to position 1, and the range change rebinds the
                    // rows that moved down.
                    mediaList.add(selectedPosition, selectedDetail);
                    adapter.notifyItemInserted(selectedPosition);
                    adapter.notifyItemRangeChanged(selectedPosition, mediaList.size());
                    // The list now holds at least one item, so the placeholder is hidden.
                    emptyViewImage.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens MainActivity in a new task that clears the back stack, with no animation, instead of
     * finishing this screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        // Branches that return handle the click themselves; every other branch sets intent for the
        // startActivity call at the end.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.iv_home:
                intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(0, 0);
                return;

            case R.id.search_iv:
                intent = new Intent(context, SearchActivity.class);
                break;

            case R.id.menu_iv:
                intent = new Intent(context, OutletMenuActivity.class);
                break;

            case R.id.notification_iv:
                // Notifications and uploads need the logged-in flag; without it, a login popup is
                // shown and no screen opens.
                if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
                    intent = new Intent(context, NotificationsActivity.class);
                } else {
                    AppUtils.showSimpleLoginPopup(context);
                    return;
                }
                break;

            case R.id.upload_iv:
                if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
                    intent = new Intent(context, UploadActivity.class);
                } else {
                    AppUtils.showSimpleLoginPopup(context);
                    return;
                }
                break;

            case R.id.iv_menu_settings:
                // Chooses the settings screen for logged-in users or the one for guests.
                if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
                    intent = new Intent(context, SettingsActivityLoggedInUser.class);
                } else {
                    intent = new Intent(context, SettingsActivity.class);
                }
                break;

            default:
                // Any id not listed shows the maintenance popup.
                AppUtils.showMaintenancePopup(context);
                return;
        }

        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No request is made here: showLoading needs progressDialog from initProgressDialog and
        // favImage from bindViews, and the list itself is loaded in onStart.
        setContentView(R.layout.activity_my_favorite);
        context = this;
        bindViews();
        initProgressDialog();
        showLoading();
        setClickListeners();

        registerResponseListeners();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set before refreshNotificationDot, which returns without doing anything while the flag
        // is false.
        isActivityVisible = true;

        refreshNotificationDot();
        RequestManager.getInstance(getApplicationContext()).registerListener(RequestManager.ApiAction.MY_FAVORITES, this);
        // Runs on every start, so the list is reloaded each time the screen becomes visible again.
        loadFavorites();
    }

    @Override
    protected void onStop() {
        // Cleared before super; any refreshNotificationDot call made after this does nothing.
        isActivityVisible = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Both actions are removed so the manager stops calling this activity once it is
        // destroyed.
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.MY_FAVORITES, this);
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.FAV_UNFAV, this);
        super.onDestroy();
    }
}
