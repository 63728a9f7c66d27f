/*
 * Shows a paged list of CommentDetail items in a RecyclerView inside a SuboutletRecordsActivity.
 * The first items come from the "toptrending" argument or from setMediaItems. Each onRefresh
 * advances page and posts a sub_outlet_record request; onResponse parses the JSON reply and
 * appends the items to mediaItems. The page counter is moved back on lost network, request errors,
 * unexpected statuses and parse errors, so the next onRefresh asks for the same page again.
 * Favourites are toggled through a fav_unfav request, and a successful detail-screen result either
 * reloads the activity's records or replaces the item recorded by onDetailAt.
 */
package com.TalraVio.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.TalraVio.Activities.SuboutletRecordsActivity;
import com.TalraVio.R;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.Utilities.EndlessScrollListener;
import com.TalraVio.adapters.TopTrendingAdapter;
import com.TalraVio.listener.DetailDismissListener;
import com.TalraVio.listener.IndexedDetailListener;
import com.TalraVio.listener.RefreshListener;
import com.TalraVio.model.CommentDetail;
import com.TalraVio.network.RequestManager;
import com.TalraVio.network.ResponseListener;
import com.TalraVio.network.UrlBuilder;
import com.android.volley.VolleyError;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class TopTrendingFragment extends Fragment implements IndexedDetailListener, DetailDismissListener, RefreshListener, ResponseListener {

    private RecyclerView recyclerView;
    private RelativeLayout rootLayout;
    private ImageView emptyView;

    private LinearLayoutManager layoutManager;
    private TopTrendingAdapter adapter;
    private ArrayList<CommentDetail> mediaItems = new ArrayList<>();
    /**
     * Number of the last page requested, where 0 means only the initial items are shown. onRefresh
     * raises it to 1 and sends page=1. If that fails, it drops back to 0, so the next onRefresh
     * asks for page 1 again.
     */
    private int page = 0;
    private Context context;
    private Activity activity;
    /**
     * Its onLoadMore only shows the adapter's load-more indicator, while the request itself is
     * sent from onRefresh. canLoadMore is set back to true after each successful page.
     */
    private EndlessScrollListener scrollListener;
    /**
     * A value of -1 means no item has been selected since this fragment instance was created.
     */
    private int selectedPosition = -1;

    public TopTrendingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_top_trending, container, false);
        // Both fields end up pointing at the host activity. onAttach has already set activity, and
        // this line also fills context.
        context = activity = getActivity();
        // readArguments must run first because it creates layoutManager and mediaItems, which
        // setupRecyclerView and the scroll listener below both use.
        readArguments();
        bindViews(view);
        setupRecyclerView();
        registerApiListeners();
        // The listener is built after readArguments because it needs layoutManager to follow the
        // scroll position.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                adapter.showLoadMoreIndicator();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        return view;
    }

    private void registerApiListeners() {
        RequestManager.getInstance(FacebookSdk.getApplicationContext()).registerListener(RequestManager.ApiAction.FAV_UNFAV, this);
        RequestManager.getInstance(FacebookSdk.getApplicationContext()).registerListener(RequestManager.ApiAction.ALL_SUBOUTLET_PAGINATION, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 9 is handled here. Other results go only to
        // the superclass.
        if (resultCode == Activity.RESULT_OK && requestCode == 9) {
            CommentDetail detail = (CommentDetail) data.getSerializableExtra("KEY_MEDIA");
            // When the returned detail asks for a refresh, the activity reloads all its records
            // instead of this fragment patching one row.
            if (detail.isRefreshRequired()) {
                ((SuboutletRecordsActivity) getActivity()).loadRecords();
            } else if (selectedPosition != -1) {
                // Replaces the entry at the position last recorded by onDetailAt. A recreated
                // fragment has recorded none, so nothing is replaced.
                mediaItems.set(selectedPosition, detail);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void toggleFavourite(String mediaId) {
        // The request sends the media id with the stored user id and auth token. Without a
        // connection, a snackbar is shown on rootLayout instead.
        if (AppUtils.isNetworkConnected(getActivity())) {
            Map<String, String> params = new HashMap<>();
            params.put("media_id", mediaId);
            params.put("user_id", AppPreferences.getString(getActivity(), "user_id"));
            params.put("mobile_auth_token", AppPreferences.getString(getActivity(), "mobile_auth_token"));
            RequestManager.getInstance(FacebookSdk.getApplicationContext()).postRequest(RequestManager.ApiAction.FAV_UNFAV, UrlBuilder.buildUrl("fav_unfav"), params);
        } else {
            Snackbar.make(rootLayout, getActivity().getResources()
                            .getString(R.string.network_message),
                    Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * The request carries the activity's outlet and sub-outlet ids and the current page number.
     * The user id and auth token are added only for logged-in users. The reply arrives in
     * onResponse or onError under ALL_SUBOUTLET_PAGINATION.
     */
    private void loadNextPage() {
        if (AppUtils.isNetworkConnected(getActivity())) {
            Map<String, String> params = new HashMap<>();
            params.put("outlet_id", ((SuboutletRecordsActivity) getActivity()).outletId);
            params.put("sub_outlet_id", ((SuboutletRecordsActivity) getActivity()).subOutletId);
            params.put("view_name", "content");
            params.put("page", String.valueOf(page));
            if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
                params.put("user_id", AppPreferences.getString(context, "user_id"));
                params.put("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));
            }
            RequestManager.getInstance(FacebookSdk.getApplicationContext()).postRequest(RequestManager.ApiAction.ALL_SUBOUTLET_PAGINATION, UrlBuilder.buildUrl("sub_outlet_record"), params);
        } else {
            // With no connection no request is made, and the counter is rolled back so the same
            // page is requested next time.
            page--;
            Snackbar.make(rootLayout, getActivity().getResources()
                            .getString(R.string.network_message),
                    Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDetailAt(int position, CommentDetail detail) {
        selectedPosition = position;
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_toptrending);
        rootLayout = (RelativeLayout) view.findViewById(R.id.layout_root);
        emptyView = (ImageView) view.findViewById(R.id.iv_empty_view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    private void readArguments() {
        Bundle args = getArguments();
        // The layout manager is created here, so this method must run before setupRecyclerView and
        // before the scroll listener is built.
        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        mediaItems = (ArrayList<CommentDetail>) args.getSerializable("toptrending");
        Log.d("toptrending", (mediaItems == null ? "" : mediaItems.toString()));
    }

    @Override
    public void onDetailDismissed(CommentDetail detail) {
        if (AppPreferences.getBoolean(getActivity(), "isUserLoggedIn")) {
            // Only the server request is sent here. This method does not change the list entry
            // itself.
            toggleFavourite(detail.getMediaId());
        } else {
            AppUtils.showSimpleLoginPopup(getActivity());
        }
    }

    @Override
    public void onError(RequestManager.ApiAction apiAction, VolleyError error) {
        // Only a failed page request rolls back the counter. A failed favourite request leaves it
        // alone, and in both cases the adapter is redrawn.
        if (apiAction.equals(RequestManager.ApiAction.ALL_SUBOUTLET_PAGINATION)) {
            page--;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResponse(RequestManager.ApiAction apiAction, String response) {
        if (apiAction.equals(RequestManager.ApiAction.ALL_SUBOUTLET_PAGINATION)) {
            Log.e("VolleySingleton", "Response " + response);
            try {
                // The expected reply is a top-level "data" object holding "status", "msg" and
                // "content_view_more", plus, on success, "details" with an "all_content" array.
                JSONObject mainJson = new JSONObject(response);
                JSONObject dataObject = mainJson.optJSONObject("data");
                String status = dataObject.optString("status");
                String message = dataObject.optString("msg");
                // Status "1" is success. Status "4" for a logged-in user is treated as an ended
                // session. Any other status is a failure whose message is shown.
                if (status.equals("1")) {
                    Log.e("VolleySingleton", "Status Message " + status);
                    JSONObject detailsObject = dataObject.optJSONObject("details");
                    ((SuboutletRecordsActivity) getActivity()).hasMoreAllContent = dataObject.optString("content_view_more").equalsIgnoreCase("1");
                    JSONArray contentArray = detailsObject.optJSONArray("all_content");
                    // A missing array still counts as success: nothing is appended, and the
                    // counter keeps its advanced value.
                    if (contentArray != null) {
                        for (int i = 0; i < contentArray.length(); i++) {
                            JSONObject contentObject = contentArray.optJSONObject(i);
                            // Every field is read with optString, so a missing key does not throw
                            // and the item is still added.
                            CommentDetail detail = new CommentDetail();
                            detail.setMediaId(contentObject.optString("id"));
                            detail.setUserId(contentObject.optString("user_id"));
                            detail.setOutletId(contentObject.optString("outlet_id"));
                            detail.setSubOutletId(contentObject.optString("sub_outlet_id"));
                            detail.setOtherSubOutlet(contentObject.optString("other_sub_outlet"));
                            detail.setMediaType(contentObject.optString("media_type"));
                            detail.setFormat(contentObject.optString("format"));
                            detail.setTitle(contentObject.optString("title"));
                            detail.setMediaSlug(contentObject.optString("media_slug"));
                            detail.setDescription(contentObject.optString("description"));
                            detail.setThumbnailUrl(contentObject.optString("thumb_image"));
                            detail.setLargeImage(contentObject.optString("large_image"));
                            detail.setMediaName(contentObject.optString("media_name"));
                            detail.setDuration(contentObject.optString("duration"));
                            detail.setTags(contentObject.optString("tags"));
                            detail.setStance(contentObject.optString("stance"));
                            detail.setStatus(contentObject.optString("status"));
                            detail.setApprovedDate(contentObject.optString("approved_date"));
                            detail.setTotalComments(contentObject.optString("comments"));
                            detail.setCreatedAs(contentObject.optString("created_as"));
                            detail.setViewCount(contentObject.optString("views"));
                            detail.setLikes(contentObject.optString("likes"));
                            detail.setDislikes(contentObject.optString("dislikes"));
                            detail.setCreated(contentObject.optString("created"));
                            detail.setModified(contentObject.optString("modified"));
                            detail.setOutletName(contentObject.optString("outlet_name"));
                            detail.setUserName(contentObject.optString("user_name"));
                            detail.setProfileImage(contentObject.optString("profile_image"));
                            detail.setName(contentObject.optString("name"));
                            detail.setSubOutletName(contentObject.optString("sub_outlet_name"));
                            // The favourite flag is true only when "is_fav" is "1".
                            detail.setFavourite(contentObject.optString("is_fav").equalsIgnoreCase("1"));
                            // Items are appended after the existing ones, in the order the server
                            // sent them.
                            mediaItems.add(detail);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // This re-enables the scroll listener's load-more trigger once a page has been
                    // added.
                    scrollListener.canLoadMore = true;
                } else if (AppPreferences.getBoolean(context, "isUserLoggedIn") && status.equals("4")) {
                    // The stored login flag is cleared before the popup, so later page requests
                    // are sent without the user id and token.
                    AppPreferences.putBoolean(context, "isUserLoggedIn", false);
                    AppUtils.showLoginPopup(getActivity(), message);
                    adapter.notifyDataSetChanged();
                } else {
                    // The page is rolled back, the server message is shown, and the activity is
                    // told there is no more content.
                    page--;
                    Snackbar.make(rootLayout, message, Snackbar.LENGTH_SHORT).show();
                    ((SuboutletRecordsActivity) getActivity()).hasMoreAllContent = false;
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // Malformed JSON is only logged. The page counter is moved back, and the
                // more-content flag is left as it was.
                page--;
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the backing list. The adapter is rebuilt at once only when the fragment is added
     * and already has an adapter. If this is called before onCreateView, readArguments there
     * replaces the list again with the argument list.
     */
    public void setMediaItems(ArrayList<CommentDetail> details) {
        mediaItems = details;
        if (isAdded() && adapter != null && getActivity() != null) {
            setupRecyclerView();
        }
    }

    private void setupRecyclerView() {
        // The empty-state image is shown when the list has no items and hidden otherwise.
        emptyView.setVisibility(mediaItems.isEmpty() ? View.VISIBLE : View.GONE);
        // The scroll position is saved before the new adapter is attached and restored afterwards,
        // so a rebuild keeps the user's place.
        Parcelable recyclerViewState = layoutManager.onSaveInstanceState();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // A new adapter is built on each call, so it always wraps the current mediaItems object,
        // which setMediaItems may have replaced.
        adapter = new TopTrendingAdapter(this, getActivity(), mediaItems, this, this, this);
        recyclerView.setAdapter(adapter);
        layoutManager.onRestoreInstanceState(recyclerViewState);
    }

    @Override
    public void onRefresh() {
        // The counter advances before the request. A failure moves it back.
        page++;
        loadNextPage();
    }

    @Override
    public void onDestroyView() {
        // These calls undo the two registrations made in onCreateView, using the same
        // RequestManager instance.
        RequestManager.getInstance(FacebookSdk.getApplicationContext()).unregisterListener(RequestManager.ApiAction.FAV_UNFAV, this);
        RequestManager.getInstance(FacebookSdk.getApplicationContext()).unregisterListener(RequestManager.ApiAction.ALL_SUBOUTLET_PAGINATION, this);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The list is rebuilt only after the first setupRecyclerView has created an adapter, so
        // visibility changes before onCreateView are ignored.
        if (isVisibleToUser && adapter != null && getActivity() != null) {
            setupRecyclerView();
        }
    }
}
