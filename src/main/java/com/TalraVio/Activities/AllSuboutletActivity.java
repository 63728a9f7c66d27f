/*
 * Shows a paged list of records for the outlet whose id arrives in the "KEY_OUTLET_ID" intent
 * extra, and lets the user toggle an item's favourite state. onCreate binds the views, registers
 * this activity with RequestManager for OUTLET_RECORDS and FAV_UNFAV replies, and posts the
 * request for page 0. Each reply comes back through onResponse, which turns the JSON into
 * CommentDetail items and rebuilds the adapter. onRefresh advances the shared page counter and
 * fetches quietly, and failures step that counter back.
 */
package com.TalraVio.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.TalraVio.Utilities.EndlessScrollListener;
import com.TalraVio.adapters.SuboutletMediaAdapter;
import com.TalraVio.listener.DetailListener;
import com.TalraVio.listener.IndexedDetailListener;
import com.TalraVio.listener.RefreshListener;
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

/**
 * The activity is its own click handler and network listener, and it hands itself to the adapter
 * as context and three more times, so adapter events reach the listener methods below.
 */
public class AllSuboutletActivity extends BaseActivity implements View.OnClickListener, DetailListener, IndexedDetailListener,
        RefreshListener, ResponseListener {

    //region :: Variables
    public boolean hasMore = false;
    /**
     * Set to this in onCreate before any helper runs; initData and the network checks read it.
     */
    private Context context;
    private ProgressDialog progressDialog;
    private SuboutletMediaAdapter adapter;
    private RecyclerView recyclerView;
    private ImageView emptyView;
    private ImageView backButton;

    private LinearLayoutManager layoutManager;
    private RelativeLayout rootLayout;
    private EndlessScrollListener scrollListener;
    /**
     * Replaced in initData by the intent extra, which is null when the extra is absent; sent as
     * outlet_id on every fetch.
     */
    private String outletId = "";
    /**
     * The adapter holds this list, and a page-0 reply swaps in a new list object, which is why
     * every reply rebuilds the adapter instead of only notifying it.
     */
    private ArrayList<CommentDetail> suboutlets = new ArrayList<>();
    /**
     * Zero-based index of the last page asked for. Example: after page 0 loads, onRefresh makes it
     * 1; if that request fails it drops back to 0, so the next refresh asks for 1 again.
     */
    private int page = 0;
    /**
     * Stays -1 until the adapter reports a row through onDetailAt; onActivityResult writes the
     * returned item at this index.
     */
    private int selectedPosition = -1;

    //endregion

    //region :: Private Methods

    private void toggleFavorite(String mediaId) {
        // Sends media_id with the stored user_id and token whether or not the user is flagged as
        // logged in; the outcome arrives in onResponse under FAV_UNFAV.
        if (AppUtils.isNetworkConnected(context)) {
            Map<String, String> params = new HashMap<>();
            params.put("media_id", mediaId);
            params.put("user_id", AppPreferences.getString(context, "user_id"));
            params.put("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));
            RequestManager.getInstance(getApplicationContext()).postRequest(RequestManager.ApiAction.FAV_UNFAV,
                    UrlBuilder.buildUrl("fav_unfav"), params);
        } else {
            Snackbar.make(rootLayout, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * To fetch the suboutlet records.
     */
    private void fetchRecords(boolean silent) {
        if (AppUtils.isNetworkConnected(context)) {
            // Silent fetches from onRefresh skip the blocking dialog; onResponse and onError
            // dismiss it either way.
            if(!silent)
                progressDialog.show();

            Map<String, String> params = new HashMap<>();

            // Guests fetch without credentials; only a logged-in user sends user_id and token.
            if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
                params.put("user_id", AppPreferences.getString(context, "user_id"));
                params.put("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));
            }

            params.put("view_name", "all_suboutlets");
            params.put("outlet_id", outletId);
            params.put("page", String.valueOf(page));

            // The reply reaches onResponse only because registerListeners ran first in onCreate.
            RequestManager.getInstance(getApplicationContext()).postRequest(RequestManager.ApiAction.OUTLET_RECORDS,
                    UrlBuilder.buildUrl("outlet_record"), params);
        } else {
            // Nothing is sent, so the page is stepped back as for a failed one.
            page--;
            Snackbar.make(rootLayout, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Both registrations are undone in onDestroy.
     */
    private void registerListeners() {
        RequestManager.getInstance(getApplicationContext()).registerListener(RequestManager.ApiAction.OUTLET_RECORDS, this);
        RequestManager.getInstance(getApplicationContext()).registerListener(RequestManager.ApiAction.FAV_UNFAV, this);
    }

    private void setBackListener() {
        backButton.setOnClickListener(this);
    }

    /**
     * The dialog must already exist, so this runs after initData; being not cancelable, it stays
     * up until a reply or an error dismisses it.
     */
    private void initProgressDialog() {
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
    }

    private void findViews() {
        Toolbar topToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(topToolbar);
        rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
        recyclerView = (RecyclerView) findViewById(R.id.rv_all_suboutlets);
        emptyView = (ImageView) findViewById(R.id.iv_empty_view);
        backButton = (ImageView) findViewById(R.id.iv_back);
    }

    private void initData() {
        progressDialog = new ProgressDialog(this);
        outletId = getIntent().getStringExtra("KEY_OUTLET_ID");
        // Built once and reused by every setupRecycler call, so the scroll state can be carried
        // across adapter rebuilds.
        layoutManager = new LinearLayoutManager(context.getApplicationContext());
    }

    private void setupRecycler() {
        // The scroll position is saved before the adapter is replaced and restored after, so a
        // reply that appends a page does not jump the list back to the top.
        Parcelable recyclerViewState = layoutManager.onSaveInstanceState();

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SuboutletMediaAdapter(this, suboutlets, this, this, this);
        recyclerView.setAdapter(adapter);
        layoutManager.onRestoreInstanceState(recyclerViewState);
    }

    //endregion

    //region :: Implemented Members

    @Override
    public void onDetailAt(int position, CommentDetail item) {
        // Only remembers the position; the item there is replaced when a result comes back in
        // onActivityResult.
        selectedPosition = position;
    }

    @Override
    public void onDetail(CommentDetail data) {
        // Each favourite callback sends one request; the item's local favourite flag is not
        // changed here.
        toggleFavorite(data.getMediaId());
    }

    @Override
    public void onError(RequestManager.ApiAction action, VolleyError error) {
        // Dismisses the dialog whichever request failed; a failed FAV_UNFAV request has no other
        // effect.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A page that failed to arrive is asked for again by the next refresh.
        if (action.equals(RequestManager.ApiAction.OUTLET_RECORDS))
            page--;
    }

    @Override
    public void onResponse(RequestManager.ApiAction type, String responseBody) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (type.equals(RequestManager.ApiAction.OUTLET_RECORDS)) {
            try {
                Log.e("VolleySingleton", "Response " + responseBody);
                // A body that is not JSON throws here, and the catch below skips everything else,
                // including the adapter rebuild.
                JSONObject jsonObj = new JSONObject(responseBody);
                JSONObject dataObj = jsonObj.optJSONObject("data");
                // If "data" is absent, dataObj is null and the catch below handles the
                // resulting exception.
                String strStatus = dataObj.optString("status");
                String statusMessage = dataObj.optString("msg");

                // Page 0 starts a fresh list, so a first load replaces the items while later pages
                // append. This runs before the status check, so a failed page-0 reply also clears
                // the list.
                if (page == 0) {
                    suboutlets = new ArrayList<>();
                }

                // Statuses are compared as strings: "1" is success, "4" a rejected login, and
                // anything else is handled as no data.
                if (strStatus.equals("1")) {
                    hasMore = dataObj.optString("sub_view_more").equalsIgnoreCase("1");
                    emptyView.setVisibility(View.GONE);
                    Log.e("VolleySingleton", "Status Message " + strStatus);

                    JSONObject details = dataObj.optJSONObject("details");

                    // If details is absent, this call throws and the catch below skips the rest of
                    // the handling.
                    JSONArray jsonArray = details.optJSONArray("all_suboutlets");

                    // A missing array adds nothing, but the adapter is still rebuilt below.
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            CommentDetail suboutlet = new CommentDetail();
                            suboutlet.setMediaId(jsonObject.optString("id"));
                            suboutlet.setUserId(jsonObject.optString("user_id"));
                            suboutlet.setOutletId(jsonObject.optString("outlet_id"));
                            suboutlet.setSubOutletId(jsonObject.optString("sub_outlet_id"));
                            suboutlet.setOtherSubOutlet(jsonObject.optString("other_sub_outlet"));
                            suboutlet.setMediaType(jsonObject.optString("media_type"));
                            suboutlet.setFormat(jsonObject.optString("format"));
                            suboutlet.setTitle(jsonObject.optString("title"));
                            suboutlet.setMediaSlug(jsonObject.optString("media_slug"));
                            suboutlet.setDescription(jsonObject.optString("description"));
                            suboutlet.setThumbnailUrl(jsonObject.optString("thumb_image"));
                            suboutlet.setLargeImage(jsonObject.optString("large_image"));
                            suboutlet.setMediaName(jsonObject.optString("media_name"));
                            suboutlet.setDuration(jsonObject.optString("duration"));
                            suboutlet.setTags(jsonObject.optString("tags"));
                            suboutlet.setStance(jsonObject.optString("stance"));
                            suboutlet.setStatus(jsonObject.optString("status"));
                            suboutlet.setApprovedDate(jsonObject.optString("approved_date"));
                            suboutlet.setTotalComments(jsonObject.optString("comments"));
                            suboutlet.setCreatedAs(jsonObject.optString("created_as"));
                            suboutlet.setViewCount(jsonObject.optString("views"));
                            suboutlet.setLikes(jsonObject.optString("likes"));
                            suboutlet.setDislikes(jsonObject.optString("dislikes"));
                            suboutlet.setCreated(jsonObject.optString("created"));
                            suboutlet.setModified(jsonObject.optString("modified"));
                            suboutlet.setOutletName(jsonObject.optString("outlet_name"));
                            suboutlet.setUserName(jsonObject.optString("user_name"));
                            suboutlet.setProfileImage(jsonObject.optString("profile_image"));
                            suboutlet.setName(jsonObject.optString("name"));
                            suboutlet.setSubOutletName(jsonObject.optString("sub_outlet_name"));
                            // optString yields an empty string for a missing key, so only "1", in
                            // any case, marks a favourite.
                            suboutlet.setFavourite(jsonObject.optString("is_fav").equalsIgnoreCase("1"));
                            suboutlets.add(suboutlet);
                        }
                    }
                } else if (AppPreferences.getBoolean(context, "isUserLoggedIn")
                        && strStatus.equals("4")) {
                    // Clears the login flag before showing the popup; page and list are left as
                    // they are.
                    AppPreferences.putBoolean(context, "isUserLoggedIn", false);
                    AppUtils.showLoginPopup(this, statusMessage);
                } else {
                    // Steps the page back so the next refresh asks for the same page. Example: a
                    // failed first load moves page from 0 to -1, and the next refresh requests
                    // page 0 again.
                    page--;
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setImageResource(R.drawable.img_no_data);
                    hasMore = false;
                    Snackbar.make(rootLayout, statusMessage, Snackbar.LENGTH_SHORT).show();
                }

                // Runs for every outcome, rebuilding the adapter and replacing the scroll listener
                // on each response.
                setupRecycler();
                // Removing the previous listener first keeps a single scroll listener attached
                // even though a new one is made per reply.
                recyclerView.removeOnScrollListener(scrollListener);
                scrollListener = new EndlessScrollListener(layoutManager) {
                    @Override
                    public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                        // The page parameter here shadows the page field; this callback only shows
                        // the adapter's loading row and does not fetch.
                        adapter.showLoadingProgress();
                    }
                };

                // Adds the scroll listener to RecyclerView
                recyclerView.addOnScrollListener(scrollListener);

            } catch (Exception e) {
                // On any exception, page keeps the value onRefresh gave it.
                e.printStackTrace();
            }

        } else if (type.equals(RequestManager.ApiAction.FAV_UNFAV)) {
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(responseBody);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObj != null) {
                JSONObject dataObj = jsonObj.optJSONObject("data");
                if (dataObj == null)
                    return;
                String strStatus = dataObj.optString("status");
                String statusMessage = dataObj.optString("msg");
                // Only a status "4" for a logged-in user has an effect: the login flag is cleared
                // and the server message shown.
                if (AppPreferences.getBoolean(context, "isUserLoggedIn")
                        && strStatus.equals("4")) {
                    AppPreferences.putBoolean(context, "isUserLoggedIn", false);
                    Snackbar.make(rootLayout, statusMessage, Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Advance before fetching so the request asks for the next page; a failed reply, a failed
        // request or no network steps back.
        page++;
        // Silent, so paging does not block the screen with the dialog.
        fetchRecords(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 9 is applied; it carries the edited item under
        // "KEY_MEDIA".
        if (resultCode == RESULT_OK && requestCode == 9) {
            CommentDetail obj = (CommentDetail) data.getSerializableExtra("KEY_MEDIA");
            // Overwrites the row last reported through onDetailAt, then redraws the whole list.
            suboutlets.set(selectedPosition, obj);
            adapter.notifyDataSetChanged();
        }
    }

    //endregion

    //region :: Override Methods

    @Override
    public void onClick(View v) {
        // The back button leaves the screen; any other view routed to this listener shows the
        // maintenance popup.
        switch (v.getId()) {
            case R.id.iv_back:
                this.onBackPressed();
                break;

            default:
                AppUtils.showMaintenancePopup(context);
                break;
        }
    }

    /**
     * Order matters: the layout is set before findViews, context before initData, the dialog
     * created before it is configured, and listeners registered before the first fetch, which is
     * not silent and asks for page 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_suboutlets);
        context = this;
        findViews();
        initData();
        initProgressDialog();
        setBackListener();
        registerListeners();
        fetchRecords(false);
    }

    //endregion

    @Override
    protected void onDestroy() {
        // Removes both registrations made in registerListeners before the activity is torn down.
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.OUTLET_RECORDS, this);
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.FAV_UNFAV, this);
        super.onDestroy();
    }
}
