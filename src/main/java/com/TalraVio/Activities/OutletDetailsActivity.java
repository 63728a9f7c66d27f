/*
 * Shows one outlet's featured discussion video in a header and three tabbed lists of media, all
 * loaded by a single OUTLET_RECORDS request. onCreate binds the views, reads the outlet id and
 * name from the launching intent, registers this activity with RequestManager for OUTLET_RECORDS
 * and FAV_UNFAV, then posts the first request. onResponse parses the reply into currentMedia and
 * three lists, and updateDetailViews fills the header and rebuilds the pager so new tab fragments
 * receive those lists. Tapping the star flips the favourite locally, pushes the change to the tabs
 * and posts FAV_UNFAV. A status "4" reply while logged in clears the login flag and reloads.
 */
package com.TalraVio.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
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
import android.widget.Toast;

import com.TalraVio.R;
import com.TalraVio.model.CommentDetail;
import com.TalraVio.fragments.NewsFeedFragment;
import com.TalraVio.fragments.RecentlyUploadedFragment;
import com.TalraVio.fragments.OutletTrendingFragment;
import com.TalraVio.network.ResponseListener;
import com.TalraVio.network.RequestManager;
import com.TalraVio.network.UrlBuilder;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.AppUtils;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click handler for the header views and as the ResponseListener that RequestManager
 * calls back for the two actions registered in registerResponseListeners.
 */
public class OutletDetailsActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    /**
     * Featured video shown in the header. initData replaces it with a new instance, onResponse
     * fills it field by field, and onActivityResult swaps in the object returned by
     * MediaDetailsActivity. Because it is public and static, other classes can reach it without a
     * reference to this activity.
     */
    public static CommentDetail currentMedia;
    /**
     * Star icon for the featured video; its drawable switches between the yellow and white images
     * to show the favourite state.
     */
    public static ImageView favIcon;
    /**
     * Set from "view_more" equal to "1" on a successful load, and reset to false when a load
     * fails.
     */
    public boolean hasMoreRecords = false;
    /**
     * Read from "all_suboutlets_count" on every OUTLET_RECORDS reply; optInt gives 0 when the key
     * is absent.
     */
    public int allSuboutletsCount = 0;
    /**
     * Taken from the KEY_OUTLET_ID extra and sent as outlet_id; it is null if the extra was not
     * supplied.
     */
    public String outletId;
    private NewsFeedFragment newsFeedFragment;
    private RecentlyUploadedFragment recentlyUploadedFragment;
    private OutletTrendingFragment allSuboutletsFragment;
    /**
     * onResponse replaces these three lists with new instances rather than clearing them, so new
     * data reaches the tabs only through a later setupViewPager call.
     */
    private ArrayList<CommentDetail> newsFeeds = new ArrayList<>();
    private ArrayList<CommentDetail> recentlyUploadedList = new ArrayList<>();
    private ArrayList<CommentDetail> topTrendingList = new ArrayList<>();
    private ProgressDialog progressDialog;
    private TextView suboutletNameView;
    private TextView durationView;
    private TextView toolbarTitleView;
    private TextView titleView;
    private TextView viewCountView;
    private Context context;
    private ImageView playButton;
    private ImageView discussionImageView;
    private ImageView backButton;
    private RelativeLayout rootLayout;

    private String outletName;
    private boolean tabsReady = false;

    /**
     * Must run after bindViews because it dereferences the bound views; the play button gets its
     * listener inside bindViews instead.
     */
    private void setClickListeners() {
        suboutletNameView.setOnClickListener(this);
        favIcon.setOnClickListener(this);
        backButton.setOnClickListener(this);
        discussionImageView.setOnClickListener(this);
    }

    /**
     * Creates a new static currentMedia on every creation, so values left by an earlier instance
     * of this screen are not shown; getStringExtra yields null for a missing extra.
     */
    private void initData() {
        progressDialog = new ProgressDialog(this);
        currentMedia = new CommentDetail();
        outletId = getIntent().getStringExtra("KEY_OUTLET_ID");
        outletName = getIntent().getStringExtra("KEY_OUTLET_NAME");
    }

    /**
     * Routes both actions' replies to onResponse and onError; it is paired with the unregister
     * calls in onDestroy.
     */
    private void registerResponseListeners() {
        RequestManager.getInstance(getApplicationContext()).registerListener(RequestManager.ApiAction.OUTLET_RECORDS, this);
        RequestManager.getInstance(getApplicationContext()).registerListener(RequestManager.ApiAction.FAV_UNFAV, this);
    }

    /**
     * Runs before initData, so the setupViewPager call at the end builds the tabs from the
     * still-empty lists, and outletName is not yet available for the toolbar title.
     */
    private void bindViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        rootLayout = findViewById(R.id.layout_root);
        discussionImageView = findViewById(R.id.iv_discussion_vid);
        favIcon = findViewById(R.id.iv_fav_unfav);
        backButton = findViewById(R.id.iv_back);
        suboutletNameView = findViewById(R.id.tv_suboutlet_name);
        durationView = findViewById(R.id.tv_duration);
        viewCountView = findViewById(R.id.tv_no_of_views);
        titleView = findViewById(R.id.tv_title);
        toolbarTitleView = findViewById(R.id.title_tv);
        playButton = findViewById(R.id.iv_play);
        playButton.setOnClickListener(this);
        setupViewPager();
    }

    /**
     * Each call builds three new fragments and a new adapter, handing each fragment the list its
     * field holds at that moment. Tab order is news feed, all sub-outlets, recently uploaded, so
     * index 1 is the all-sub-outlets tab.
     */
    private void setupViewPager() {
        ViewPager viewPager = findViewById(R.id.viewpager);

        Bundle newsFeedArgs = new Bundle();
        newsFeedArgs.putSerializable("newsfeeds", newsFeeds);
        newsFeedFragment = new NewsFeedFragment();
        newsFeedFragment.setArguments(newsFeedArgs);

        Bundle recentlyUploadedArgs = new Bundle();
        recentlyUploadedArgs.putSerializable("recentlyUploaded", recentlyUploadedList);
        recentlyUploadedFragment = new RecentlyUploadedFragment();
        recentlyUploadedFragment.setArguments(recentlyUploadedArgs);

        Bundle allSuboutletsArgs = new Bundle();
        allSuboutletsArgs.putSerializable("toptrending", topTrendingList);
        allSuboutletsFragment = new OutletTrendingFragment();
        allSuboutletsFragment.setArguments(allSuboutletsArgs);

        OutletPagerAdapter adapter = new OutletPagerAdapter(getSupportFragmentManager());
        if (newsFeedFragment != null)
            adapter.addFragment(newsFeedFragment, getResources().getString(R.string.title_tab_news_feed));
        if (allSuboutletsFragment != null)
            adapter.addFragment(allSuboutletsFragment, getResources().getString(R.string.title_tab_all_suboutlet));
        if (recentlyUploadedFragment != null)
            adapter.addFragment(recentlyUploadedFragment, getResources().getString(R.string.title_tab_recently_uploaded));

        viewPager.setAdapter(adapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabsReady = true;

        // An empty news feed opens the second tab. For example, on the first call from bindViews
        // newsFeeds has size 0, so the pager starts on index 1; after a reply with two news items
        // it starts on index 0.
        if (newsFeeds.size() == 0) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * The dialog is not cancelable, so it stays up until onResponse or onError dismisses it. The
     * toolbar title is set here because outletName is only read in initData, which runs after
     * bindViews.
     */
    private void setupLoadingDialog() {
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        toolbarTitleView.setText(outletName);
    }

    /**
     * Called only after a status "1" OUTLET_RECORDS reply has filled currentMedia and all three
     * lists.
     */
    private void updateDetailViews() {

        // optString returns an empty string for a missing key, so a reply without thumb_image
        // skips the Picasso load and the image keeps its current content.
        if (currentMedia.getThumbnailUrl() != null && !currentMedia.getThumbnailUrl().isEmpty()) {
            Picasso.with(context).load(currentMedia.getThumbnailUrl()).placeholder(R.drawable.img_placeholder).into(discussionImageView);
        }
        suboutletNameView.setText(currentMedia.getSubOutletName());
        durationView.setText(currentMedia.getDuration());
        viewCountView.setText(currentMedia.getViewCount());
        titleView.setText(currentMedia.getTitle());
        // Only the favourite case sets a drawable here; otherwise the icon keeps whatever image it
        // already shows.
        if (currentMedia.isFavourite())
            favIcon.setImageResource(R.drawable.ic_rate_yellow);
        // The unavailable overlay is shown only when the media id is null and hidden otherwise.
        findViewById(R.id.iv_unavailable).setVisibility(currentMedia.getMediaId() == null ? View.VISIBLE : View.GONE);
        // Rebuilds the pager so the tabs receive the lists parsed in onResponse.
        setupViewPager();
    }

    /**
     * Sends only the media id and the stored credentials; the server receives no desired state, so
     * each call toggles. The reply is handled in the FAV_UNFAV branch of onResponse. When offline,
     * the local change made by toggleFavorite stays in place and only a snackbar is shown.
     */
    private void sendFavUnfavRequest() {
        if (AppUtils.isNetworkConnected(context)) {

            Map<String, String> params = new HashMap<>();
            params.put("media_id", currentMedia.getMediaId());
            params.put("user_id", AppPreferences.getString(context, "user_id"));
            params.put("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));

            RequestManager.getInstance(getApplicationContext()).postRequest(RequestManager.ApiAction.FAV_UNFAV, UrlBuilder.buildUrl("fav_unfav"), params);

        } else {
            Snackbar.make(rootLayout, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Both the done and the cross buttons only dismiss the popup.
     */
    private void showLoginPopup() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_login);
        Button doneButton = dialog.findViewById(R.id.btn_done);
        doneButton.setOnClickListener(v -> dialog.dismiss());
        ImageButton cancelPopup = dialog.findViewById(R.id.cross);
        cancelPopup.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        // After show, copies the window's attributes and widens the dialog to full screen width,
        // keeping its height fitted to the content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Updates the model and icon first, then the tab fragments, and only then posts the request.
     * Example: a favourite item becomes false, shows the white star, and each fragment is told
     * (mediaId, false).
     */
    private void toggleFavorite() {
        if (currentMedia.isFavourite()) {
            currentMedia.setFavourite(false);
            favIcon.setImageResource(R.drawable.ic_rate_white);
        } else {
            currentMedia.setFavourite(true);
            favIcon.setImageResource(R.drawable.ic_rate_yellow);
        }
        refreshFragments(currentMedia);
        sendFavUnfavRequest();
    }

    /**
     * Each fragment updates its own item matching the media id. This needs the three fragments
     * built by setupViewPager, which bindViews has already run, and it always uses the most
     * recently built ones.
     */
    public void refreshFragments(CommentDetail media) {
        newsFeedFragment.updateFavourite(media.getMediaId(), media.isFavourite());
        allSuboutletsFragment.updateFavourite(media.getMediaId(), media.isFavourite());
        recentlyUploadedFragment.updateFavouriteState(media.getMediaId(), media.isFavourite());
    }

    /**
     * Dismisses the loading dialog for any failed action, so a failed load does not leave the
     * non-cancelable dialog on screen; only USER_LOGIN_VALIDATE errors are logged.
     */
    @Override
    public void onError(RequestManager.ApiAction action, VolleyError error) {
        progressDialog.dismiss();
        if (action.equals(RequestManager.ApiAction.USER_LOGIN_VALIDATE))
            Log.e("VolleySingleton", "VolleyError USER_LOGIN_VALIDATE==> " + error.toString());
    }

    @Override
    public void onResponse(RequestManager.ApiAction action, String response) {
        JSONObject dataJsonObject;
        JSONObject jsonObject = null;
        progressDialog.dismiss();
        if (action.equals(RequestManager.ApiAction.OUTLET_RECORDS)) {
            Log.e("VolleySingleton", "Response " + response);
            try {
                // A missing data, details or discussion_video object throws inside this try and is
                // caught below, which leaves the views unchanged.
                jsonObject = new JSONObject(response);

                dataJsonObject = jsonObject.optJSONObject("data");
                String status = dataJsonObject.optString("status");
                String message = dataJsonObject.optString("msg");
                // The count is read before status is checked, so it is updated even by failure
                // replies.
                allSuboutletsCount = dataJsonObject.optInt("all_suboutlets_count");

                // Status "1" is the success path; here the header and all three lists are
                // refilled.
                if (status.equals("1")) {
                    // Any value other than "1", compared without case, including a missing key,
                    // means no more records.
                    hasMoreRecords = dataJsonObject.optString("view_more").equalsIgnoreCase("1");
                    Log.e("VolleySingleton", "Status Message " + status);


                    // The discussion_video object fills the existing currentMedia in place rather
                    // than creating a new one.
                    JSONObject details = dataJsonObject.optJSONObject("details");
                    JSONObject discussion_videoJsonObject = details.optJSONObject("discussion_video");
                    currentMedia.setMediaId(discussion_videoJsonObject.optString("id"));
                    currentMedia.setUserId(discussion_videoJsonObject.optString("user_id"));
                    currentMedia.setOutletId(discussion_videoJsonObject.optString("outlet_id"));
                    currentMedia.setSubOutletId(discussion_videoJsonObject.optString("sub_outlet_id"));
                    currentMedia.setOtherSubOutlet(discussion_videoJsonObject.optString("other_sub_outlet"));
                    currentMedia.setMediaType(discussion_videoJsonObject.optString("media_type"));
                    currentMedia.setFormat(discussion_videoJsonObject.optString("format"));
                    currentMedia.setTitle(discussion_videoJsonObject.optString("title"));
                    currentMedia.setMediaSlug(discussion_videoJsonObject.optString("media_slug"));
                    currentMedia.setDescription(discussion_videoJsonObject.optString("description"));
                    currentMedia.setThumbnailUrl(discussion_videoJsonObject.optString("thumb_image"));
                    currentMedia.setLargeImage(discussion_videoJsonObject.optString("large_image"));
                    currentMedia.setMediaName(discussion_videoJsonObject.optString("media_name"));
                    currentMedia.setDuration(discussion_videoJsonObject.optString("duration"));
                    currentMedia.setTags(discussion_videoJsonObject.optString("tags"));
                    currentMedia.setStance(discussion_videoJsonObject.optString("stance"));
                    currentMedia.setStatus(discussion_videoJsonObject.optString("status"));
                    currentMedia.setApprovedDate(discussion_videoJsonObject.optString("approved_date"));
                    currentMedia.setTotalComments(discussion_videoJsonObject.optString("comments"));
                    currentMedia.setCreatedAs(discussion_videoJsonObject.optString("created_as"));
                    currentMedia.setViewCount(discussion_videoJsonObject.optString("views"));
                    currentMedia.setLikes(discussion_videoJsonObject.optString("likes"));
                    currentMedia.setDislikes(discussion_videoJsonObject.optString("dislikes"));
                    currentMedia.setCreated(discussion_videoJsonObject.optString("created"));
                    currentMedia.setModified(discussion_videoJsonObject.optString("modified"));
                    currentMedia.setOutletName(discussion_videoJsonObject.optString("outlet_name"));
                    currentMedia.setUserName(discussion_videoJsonObject.optString("user_name"));
                    currentMedia.setProfileImage(discussion_videoJsonObject.optString("profile_image"));
                    currentMedia.setName(discussion_videoJsonObject.optString("name"));
                    currentMedia.setSubOutletName(discussion_videoJsonObject.optString("sub_outlet_name"));
                    // is_fav must be "1" to count as favourite; any other value or a missing key
                    // gives false.
                    currentMedia.setFavourite(discussion_videoJsonObject.optString("is_fav").equalsIgnoreCase("1"));

                    // News feed items carry fewer fields than the other lists and add orders and
                    // newsfeed_slug.
                    JSONArray newsfeedsJsonArray = details.optJSONArray("newsfeeds");
                    newsFeeds = new ArrayList<>();
                    // A missing array leaves an empty list, which later makes setupViewPager open
                    // the second tab.
                    if (newsfeedsJsonArray != null) {
                        for (int i = 0; i < newsfeedsJsonArray.length(); i++) {
                            JSONObject jsonObject1 = newsfeedsJsonArray.optJSONObject(i);
                            CommentDetail commentDetail = new CommentDetail();

                            commentDetail.setMediaId(jsonObject1.optString("id"));
                            commentDetail.setOutletId(jsonObject1.optString("outlet_id"));
                            commentDetail.setMediaType(jsonObject1.optString("media_type"));
                            commentDetail.setFormat(jsonObject1.optString("format"));
                            commentDetail.setTitle(jsonObject1.optString("title"));
                            commentDetail.setDescription(jsonObject1.optString("description"));
                            commentDetail.setThumbnailUrl(jsonObject1.optString("thumb_image"));
                            commentDetail.setLargeImage(jsonObject1.optString("large_image"));
                            commentDetail.setMediaName(jsonObject1.optString("media_name"));
                            commentDetail.setDuration(jsonObject1.optString("duration"));

                            commentDetail.setStatus(jsonObject1.optString("status"));

                            commentDetail.setViewCount(jsonObject1.optString("views"));

                            commentDetail.setCreated(jsonObject1.optString("created"));
                            commentDetail.setModified(jsonObject1.optString("modified"));

                            commentDetail.setSubOutletName(jsonObject1.optString("sub_outlet_name"));

                            commentDetail.setOrders(jsonObject1.optString("orders"));
                            commentDetail.setNewsfeedSlug(jsonObject1.optString("newsfeed_slug"));

                            commentDetail.setFavourite(jsonObject1.optString("is_fav").equalsIgnoreCase("1"));
                            newsFeeds.add(commentDetail);
                        }
                    }

                    // Recently uploaded items are parsed with the same full field set as the
                    // featured video.
                    JSONArray recentlyUploadedJsonArray = details.optJSONArray("recently_uploaded");
                    recentlyUploadedList = new ArrayList<>();
                    if (recentlyUploadedJsonArray != null) {
                        for (int i = 0; i < recentlyUploadedJsonArray.length(); i++) {
                            JSONObject jsonObject1 = recentlyUploadedJsonArray.optJSONObject(i);
                            CommentDetail commentDetail = new CommentDetail();
                            commentDetail.setMediaId(jsonObject1.optString("id"));
                            commentDetail.setUserId(jsonObject1.optString("user_id"));
                            commentDetail.setOutletId(jsonObject1.optString("outlet_id"));
                            commentDetail.setSubOutletId(jsonObject1.optString("sub_outlet_id"));
                            commentDetail.setOtherSubOutlet(jsonObject1.optString("other_sub_outlet"));
                            commentDetail.setMediaType(jsonObject1.optString("media_type"));
                            commentDetail.setFormat(jsonObject1.optString("format"));
                            commentDetail.setTitle(jsonObject1.optString("title"));
                            commentDetail.setMediaSlug(jsonObject1.optString("media_slug"));
                            commentDetail.setDescription(jsonObject1.optString("description"));
                            commentDetail.setThumbnailUrl(jsonObject1.optString("thumb_image"));
                            commentDetail.setLargeImage(jsonObject1.optString("large_image"));
                            commentDetail.setMediaName(jsonObject1.optString("media_name"));
                            commentDetail.setDuration(jsonObject1.optString("duration"));
                            commentDetail.setTags(jsonObject1.optString("tags"));
                            commentDetail.setStance(jsonObject1.optString("stance"));
                            commentDetail.setStatus(jsonObject1.optString("status"));
                            commentDetail.setApprovedDate(jsonObject1.optString("approved_date"));
                            commentDetail.setTotalComments(jsonObject1.optString("comments"));
                            commentDetail.setCreatedAs(jsonObject1.optString("created_as"));
                            commentDetail.setViewCount(jsonObject1.optString("views"));
                            commentDetail.setLikes(jsonObject1.optString("likes"));
                            commentDetail.setDislikes(jsonObject1.optString("dislikes"));
                            commentDetail.setCreated(jsonObject1.optString("created"));
                            commentDetail.setModified(jsonObject1.optString("modified"));
                            commentDetail.setOutletName(jsonObject1.optString("outlet_name"));
                            commentDetail.setUserName(jsonObject1.optString("user_name"));
                            commentDetail.setProfileImage(jsonObject1.optString("profile_image"));
                            commentDetail.setName(jsonObject1.optString("name"));
                            commentDetail.setSubOutletName(jsonObject1.optString("sub_outlet_name"));

                            commentDetail.setFavourite(jsonObject1.optString("is_fav").equalsIgnoreCase("1"));
                            recentlyUploadedList.add(commentDetail);
                        }
                    }

                    // The all_suboutlets array fills topTrendingList, which feeds the
                    // all-sub-outlets tab.
                    JSONArray topTrendingsJsonArray = details.optJSONArray("all_suboutlets");
                    topTrendingList = new ArrayList<>();
                    if (topTrendingsJsonArray != null) {
                        for (int i = 0; i < topTrendingsJsonArray.length(); i++) {
                            JSONObject jsonObject1 = topTrendingsJsonArray.optJSONObject(i);
                            CommentDetail commentDetail = new CommentDetail();
                            commentDetail.setMediaId(jsonObject1.optString("id"));
                            commentDetail.setUserId(jsonObject1.optString("user_id"));
                            commentDetail.setOutletId(jsonObject1.optString("outlet_id"));
                            commentDetail.setSubOutletId(jsonObject1.optString("sub_outlet_id"));
                            commentDetail.setOtherSubOutlet(jsonObject1.optString("other_sub_outlet"));
                            commentDetail.setMediaType(jsonObject1.optString("media_type"));
                            commentDetail.setFormat(jsonObject1.optString("format"));
                            commentDetail.setTitle(jsonObject1.optString("title"));
                            commentDetail.setMediaSlug(jsonObject1.optString("media_slug"));
                            commentDetail.setDescription(jsonObject1.optString("description"));
                            commentDetail.setThumbnailUrl(jsonObject1.optString("thumb_image"));
                            commentDetail.setLargeImage(jsonObject1.optString("large_image"));
                            commentDetail.setMediaName(jsonObject1.optString("media_name"));
                            commentDetail.setDuration(jsonObject1.optString("duration"));
                            commentDetail.setTags(jsonObject1.optString("tags"));
                            commentDetail.setStance(jsonObject1.optString("stance"));
                            commentDetail.setStatus(jsonObject1.optString("status"));
                            commentDetail.setApprovedDate(jsonObject1.optString("approved_date"));
                            commentDetail.setTotalComments(jsonObject1.optString("comments"));
                            commentDetail.setCreatedAs(jsonObject1.optString("created_as"));
                            commentDetail.setViewCount(jsonObject1.optString("views"));
                            commentDetail.setLikes(jsonObject1.optString("likes"));
                            commentDetail.setDislikes(jsonObject1.optString("dislikes"));
                            commentDetail.setCreated(jsonObject1.optString("created"));
                            commentDetail.setModified(jsonObject1.optString("modified"));
                            commentDetail.setOutletName(jsonObject1.optString("outlet_name"));
                            commentDetail.setUserName(jsonObject1.optString("user_name"));
                            commentDetail.setProfileImage(jsonObject1.optString("profile_image"));
                            commentDetail.setName(jsonObject1.optString("name"));
                            commentDetail.setSubOutletName(jsonObject1.optString("sub_outlet_name"));

                            commentDetail.setFavourite(jsonObject1.optString("is_fav").equalsIgnoreCase("1"));
                            topTrendingList.add(commentDetail);
                        }
                    }

                    // Runs after all three list fields are reassigned, because updateDetailViews
                    // rebuilds the pager from them.
                    updateDetailViews();

                } else if (AppPreferences.getBoolean(context, "isUserLoggedIn") && status.equals("4")) {
                    // Status 4 while logged in: drop the local login and reload the records without user data
                    AppPreferences.putBoolean(context, "isUserLoggedIn", false);
                    Snackbar.make(rootLayout, message, Snackbar.LENGTH_SHORT).show();
                    // The flag is now false, so this reload is sent without user_id and
                    // mobile_auth_token.
                    fetchOutletRecords();
                } else {
                    // Reached for any other status, including "4" when the user is not logged in.
                    hasMoreRecords = false;
                    Snackbar.make(rootLayout, message, Snackbar.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (action.equals(RequestManager.ApiAction.FAV_UNFAV)) {
            // An unparsable favourite reply returns silently and keeps the local toggle.
            try {
                jsonObject = new JSONObject(response);

            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            dataJsonObject = jsonObject.optJSONObject("data");
            if (dataJsonObject == null)
                return;
            String status = dataJsonObject.optString("status");
            String message = dataJsonObject.optString("msg");
            // Only status "4" while logged in gets a response here; other replies to the favourite
            // request change nothing on screen.
            if (AppPreferences.getBoolean(context, "isUserLoggedIn") && status.equals("4")) {
                AppPreferences.putBoolean(context, "isUserLoggedIn", false);
                Snackbar.make(rootLayout, message, Snackbar.LENGTH_SHORT).show();
                fetchOutletRecords();
            }
        }
    }

    /**
     * Always requests page "0". Example: when logged out the params are only outlet_id and page;
     * when logged in, user_id and mobile_auth_token are added. The dialog shown here is dismissed
     * in onResponse or onError.
     */
    public void fetchOutletRecords() {
        if (AppUtils.isNetworkConnected(context)) {
            progressDialog.show();
            Map<String, String> params = new HashMap<>();
            params.put("outlet_id", outletId);
            if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
                params.put("user_id", AppPreferences.getString(context, "user_id"));
                params.put("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));
            }

            params.put("page", "0");
            RequestManager.getInstance(getApplicationContext()).postRequest(RequestManager.ApiAction.OUTLET_RECORDS, UrlBuilder.buildUrl("outlet_record"), params);
        } else {
            Snackbar.make(rootLayout, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Request code 9 matches the startActivityForResult call in onClick; other codes and non-OK
     * results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 9: {
                    // The returned object replaces currentMedia, and the icon is set for both
                    // states before any reload.
                    currentMedia = (CommentDetail) data.getSerializableExtra("KEY_MEDIA");
                    favIcon.setImageResource(currentMedia.isFavourite() ? R.drawable.ic_rate_yellow : R.drawable.ic_rate_white);
                    if (currentMedia.isRefreshRequired())
                        fetchOutletRecords();
                    break;
                }

            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_discussion_vid: {
                // Opens the details screen only when the media id is non-null and non-empty;
                // otherwise a toast is shown.
                if (currentMedia.getMediaId() != null && !currentMedia.getMediaId().equalsIgnoreCase("")) {
                    startActivityForResult(new Intent(context, MediaDetailsActivity.class).putExtra("KEY_MEDIA", currentMedia), 9);
                } else
                    Toast.makeText(getApplicationContext(), "Media not found.", Toast.LENGTH_SHORT).show();
                break;
            }
            case R.id.iv_fav_unfav: {

                // Logged-in users toggle at once; others get the login popup and nothing is sent.
                if (AppPreferences.getBoolean(context, "isUserLoggedIn"))
                    toggleFavorite();
                else
                    showLoginPopup();
                break;
            }
            case R.id.iv_back:
                onBackPressed();
                break;
            // Opens SuboutletRecordsActivity with the outlet and sub-outlet ids and names taken
            // from the current featured video.
            case R.id.tv_suboutlet_name: {
                Intent intent = new Intent(context, SuboutletRecordsActivity.class);
                intent.putExtra("KEY_OUTLET_ID", currentMedia.getOutletId());
                intent.putExtra("KEY_OUTLET_NAME", currentMedia.getOutletName());
                intent.putExtra("KEY_SUBOUTLET_ID", currentMedia.getSubOutletId());
                intent.putExtra("KEY_SUBOUTLET_NAME", currentMedia.getSubOutletName());
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * The order matters. The content view must exist before bindViews. initData must precede
     * setupLoadingDialog, which uses progressDialog and outletName. Views must be bound before
     * setClickListeners. Listeners must be registered before the request is posted so the reply is
     * delivered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_details);
        context = this;
        bindViews();
        initData();
        setupLoadingDialog();
        setClickListeners();
        registerResponseListeners();
        fetchOutletRecords();
    }

    /**
     * Keeps two parallel lists, fragments and titles, that addFragment keeps in step, so one
     * position indexes both.
     */
    class OutletPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public OutletPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Insertion order becomes tab order.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Unregisters both actions before super.onDestroy, so RequestManager stops calling back into
     * this activity once it is destroyed.
     */
    @Override
    protected void onDestroy() {
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.OUTLET_RECORDS, this);
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.FAV_UNFAV, this);
        super.onDestroy();
    }
}
