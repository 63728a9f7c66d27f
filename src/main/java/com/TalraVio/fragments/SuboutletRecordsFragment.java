/*
 * Lists the recent records of one sub-outlet. The list starts from the "recentlyUploaded" argument
 * and grows through paging requests to sub_outlet_record, using the host's outletId and
 * subOutletId and view_name "recent". onRefresh raises page, fetchRecentlyUploaded posts, and
 * onResponse appends parsed CommentDetail rows to items, a list shared with the adapter. Favourite
 * toggles post fav_unfav for logged-in users without changing any local state here. The host must
 * be a SuboutletRecordsActivity, since fetching, response handling and the result handler all cast
 * to it.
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
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.Utilities.EndlessScrollListener;
import com.TalraVio.adapters.SuboutletRecordsAdapter;
import com.TalraVio.listener.DetailChangeListener;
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
 * Acts as the callback target for its own adapter, which is built with this fragment in four of
 * its six constructor arguments.
 */
public class SuboutletRecordsFragment extends Fragment implements IndexedDetailListener, DetailChangeListener, RefreshListener, ResponseListener {

    private RecyclerView recyclerView;
    private RelativeLayout rootLayout;
    private LinearLayoutManager layoutManager;
    private SuboutletRecordsAdapter adapter;
    private Activity activity;
    private Context context;
    private EndlessScrollListener scrollListener;
    /**
     * Shared with the adapter by reference. onResponse appends to it and onActivityResult replaces
     * entries, each followed by notifyDataSetChanged.
     */
    private ArrayList<CommentDetail> items = new ArrayList<>();
    /**
     * Index last reported by onDetailAt, and -1 before any report. onActivityResult writes the
     * returned media there.
     */
    private int selectedPosition = -1;
    /**
     * Page counter raised by onRefresh. It is lowered when offline, when a request fails, and on a
     * failure status other than the session case. It stays raised when a successful page is empty
     * or missing and when the body cannot be parsed.
     */
    private int page = 0;
    private ImageView emptyView;

    private void registerListeners() {
        RequestManager.getInstance(FacebookSdk.getApplicationContext()).
                registerListener(RequestManager.ApiAction.RECENTLY_UPLOADED_PAGINATION, this);
        RequestManager.getInstance(FacebookSdk.getApplicationContext()).
                registerListener(RequestManager.ApiAction.FAV_UNFAV, this);
    }

    /**
     * Example: page 3 for a logged-in user sends outlet_id, sub_outlet_id, view_name "recent",
     * page "3", user_id and mobile_auth_token. A guest sends the same without the last two.
     */
    private void fetchRecentlyUploaded() {
        if (AppUtils.isNetworkConnected(getActivity())) {
            Map<String, String> params = new HashMap<>();
            params.put("outlet_id", ((SuboutletRecordsActivity) (getActivity())).outletId);
            params.put("sub_outlet_id", ((SuboutletRecordsActivity) (getActivity())).subOutletId);
            params.put("view_name", "recent");
            params.put("page", String.valueOf(page));
            if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
                params.put("user_id", AppPreferences.getString(context, "user_id"));
                params.put("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));
            }
            RequestManager.getInstance(FacebookSdk.getApplicationContext())
                    .postRequest(RequestManager.ApiAction.RECENTLY_UPLOADED_PAGINATION,
                            UrlBuilder.buildUrl("sub_outlet_record"), params);
        } else {
            // Nothing is sent, so the page advanced by onRefresh is stepped back.
            page--;
            Snackbar.make(rootLayout, getActivity().getResources().getString(com.TalraVio.R.string.network_message), Snackbar.LENGTH_SHORT).show();
        }
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(com.TalraVio.R.id.rv_recentlyuploaded);
        rootLayout = view.findViewById(com.TalraVio.R.id.layout_root);
        emptyView = view.findViewById(com.TalraVio.R.id.iv_empty_view);
    }

    /**
     * Sends the media id with the stored user_id and mobile_auth_token. Offline, only a snackbar
     * is shown.
     */
    private void sendFavouriteRequest(String mediaId) {
        if (AppUtils.isNetworkConnected(getActivity())) {
            Map<String, String> params = new HashMap<>();
            params.put("media_id", mediaId);
            params.put("user_id", AppPreferences.getString(getActivity(), "user_id"));
            params.put("mobile_auth_token", AppPreferences.getString(getActivity(), "mobile_auth_token"));
            RequestManager.getInstance(FacebookSdk.getApplicationContext()).postRequest(RequestManager.ApiAction.FAV_UNFAV, UrlBuilder.buildUrl("fav_unfav"), params);
        } else {
            Snackbar.make(rootLayout, getActivity().getResources().getString(com.TalraVio.R.string.network_message), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Always replaces items with the argument list. Rows added by earlier pages, or a list given
     * to setItems, are dropped whenever the view is created again. getArguments is read without a
     * null check.
     */
    private void initData() {
        Bundle bundle = getArguments();
        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        items = (ArrayList<CommentDetail>) bundle.getSerializable("recentlyUploaded");
        Log.d("recentlyUploaded", items.toString());
    }

    /**
     * Each call builds a new adapter over the current items. Scroll state is saved before the swap
     * and restored after it. The empty image is set only here, not when rows are appended later.
     */
    private void setupAdapter() {
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        Parcelable recyclerViewState = layoutManager.onSaveInstanceState();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SuboutletRecordsAdapter(this, getActivity(), items, this, this, this);
        recyclerView.setAdapter(adapter);
        layoutManager.onRestoreInstanceState(recyclerViewState);
    }

    // Inflates the layout, reads the arguments and sets up the list.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.TalraVio.R.layout.fragment_recently_uploaded, container, false);
        activity = getActivity();
        context = activity;
        // initData must come before setupAdapter because it creates layoutManager and items.
        // bindViews supplies the views setupAdapter uses.
        initData();
        bindViews(view);
        setupAdapter();
        registerListeners();
        // The scroll listener only shows the footer progress; within this fragment, fetches start
        // only from onRefresh.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                adapter.showFooterProgress();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        return view;
    }

    // Result of an opened media item (request code 9).
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 9) {
            CommentDetail media = (CommentDetail) data.getSerializableExtra("KEY_MEDIA");
            // When isRefreshRequired is set, the host reloads all records. Otherwise the returned copy
            // replaces the opened row at selectedPosition, which must be a valid index set by
            // onDetailAt.
            if (media.isRefreshRequired()) {
                ((SuboutletRecordsActivity) getActivity()).loadRecords();
            } else {
                items.set(selectedPosition, media);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDetailAt(int position, CommentDetail details) {
        // Only the position is kept, for onActivityResult. The details argument is not stored.
        selectedPosition = position;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // Sets activity before onCreateView, which assigns it again from getActivity.
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onDetailChanged(CommentDetail media) {
        // Only the server request is sent for logged-in users; guests get the login popup instead.
        if (AppPreferences.getBoolean(getActivity(), "isUserLoggedIn")) {
            sendFavouriteRequest(media.getMediaId());
        } else {
            AppUtils.showSimpleLoginPopup(getActivity());
        }
    }

    @Override
    public void onError(RequestManager.ApiAction action, VolleyError error) {
        // A page that failed to arrive is asked for again by the next refresh.
        if (action.equals(RequestManager.ApiAction.RECENTLY_UPLOADED_PAGINATION))
            page--;
        // A failed favourite request leaves page as it is and only redraws.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResponse(RequestManager.ApiAction action, String response) {
        if (action.equals(RequestManager.ApiAction.RECENTLY_UPLOADED_PAGINATION)) {
            Log.e("VolleySingleton", "Response " + response);
            try {
                JSONObject root = new JSONObject(response);
                JSONObject data = root.optJSONObject("data");
                String message = data.optString("msg");
                String status = data.optString("status");

                // Status "1" is success. Any other status goes to the failure branch below.
                if (status.equals("1")) {
                    Log.e("VolleySingleton", "Status Message " + status);
                    JSONObject details = data.optJSONObject("details");
                    ((SuboutletRecordsActivity) getActivity()).hasMoreRecentlyUploaded = data.optString("view_more").equalsIgnoreCase("1");
                    JSONArray data_array = details.optJSONArray("recently_uploaded");
                    // A missing array adds no rows. An empty array runs the loop zero times. In
                    // both cases page stays raised, so the next refresh asks for the following
                    // number.
                    if (data_array != null) {
                        for (int index = 0; index < data_array.length(); index++) {
                            JSONObject data_obj = data_array.optJSONObject(index);
                            CommentDetail detail = new CommentDetail();
                            detail.setMediaId(data_obj.optString("id"));
                            detail.setUserId(data_obj.optString("user_id"));
                            detail.setOutletId(data_obj.optString("outlet_id"));
                            detail.setSubOutletId(data_obj.optString("sub_outlet_id"));
                            detail.setOtherSubOutlet(data_obj.optString("other_sub_outlet"));
                            detail.setMediaType(data_obj.optString("media_type"));
                            detail.setFormat(data_obj.optString("format"));
                            detail.setTitle(data_obj.optString("title"));
                            detail.setMediaSlug(data_obj.optString("media_slug"));
                            detail.setDescription(data_obj.optString("description"));
                            detail.setThumbnailUrl(data_obj.optString("thumb_image"));
                            detail.setLargeImage(data_obj.optString("large_image"));
                            detail.setMediaName(data_obj.optString("media_name"));
                            detail.setDuration(data_obj.optString("duration"));
                            detail.setTags(data_obj.optString("tags"));
                            detail.setStance(data_obj.optString("stance"));
                            detail.setStatus(data_obj.optString("status"));
                            detail.setApprovedDate(data_obj.optString("approved_date"));
                            detail.setTotalComments(data_obj.optString("comments"));
                            detail.setCreatedAs(data_obj.optString("created_as"));
                            detail.setViewCount(data_obj.optString("views"));
                            detail.setLikes(data_obj.optString("likes"));
                            detail.setDislikes(data_obj.optString("dislikes"));
                            detail.setCreated(data_obj.optString("created"));
                            detail.setModified(data_obj.optString("modified"));
                            detail.setOutletName(data_obj.optString("outlet_name"));
                            detail.setUserName(data_obj.optString("user_name"));
                            detail.setProfileImage(data_obj.optString("profile_image"));
                            detail.setName(data_obj.optString("name"));
                            detail.setSubOutletName(data_obj.optString("sub_outlet_name"));
                            // Only "1", ignoring case, counts as favourite.
                            detail.setFavourite(data_obj.optString("is_fav").equalsIgnoreCase("1"));
                            // Appended after existing rows, with no check against ids already in
                            // the list.
                            items.add(detail);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Set back to true after every successful page, including an empty one.
                    scrollListener.canLoadMore = true;
                } else {
                    // Status "4" for a logged-in user clears the login flag and shows the server
                    // message in a login popup. page is kept in this case.
                    if (AppPreferences.getBoolean(context, "isUserLoggedIn") &&
                            status.equals("4")) {
                        AppPreferences.putBoolean(context, "isUserLoggedIn", false);
                        AppUtils.showLoginPopup(getActivity(), message);
                    } else {
                        // Other failures step page back, show the message and clear the host's
                        // more flag.
                        page--;
                        Snackbar.make(rootLayout, message, Snackbar.LENGTH_SHORT).show();
                        ((SuboutletRecordsActivity) getActivity()).hasMoreRecentlyUploaded = false;
                    }
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // Parse errors are only printed; page and the adapter are left unchanged.
                e.printStackTrace();
            }
        }
    }

    /**
     * Swaps the list reference and rebuilds the adapter if the view is already set up. When
     * onCreateView runs later, initData replaces this list with the argument list.
     */
    public void setItems(ArrayList<CommentDetail> items) {
        this.items = items;
        if (isAdded() && adapter != null && getActivity() != null) {
            setupAdapter();
        }
    }

    @Override
    public void onRefresh() {
        // Incremented before the request. It is lowered again when the server reports failure, the
        // request fails or none is sent.
        page++;
        fetchRecentlyUploaded();
    }

    // Rebuilds the list when called with true once the adapter exists and an activity is attached.
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && adapter != null && getActivity() != null) {
            setupAdapter();
        }
    }

    @Override
    public void onDestroyView() {
        // Removes both registrations made in onCreateView, so these actions are no longer routed
        // to this fragment once its view is gone.
        RequestManager.getInstance(FacebookSdk.getApplicationContext()).unregisterListener(RequestManager.ApiAction.RECENTLY_UPLOADED_PAGINATION, this);
        RequestManager.getInstance(FacebookSdk.getApplicationContext()).unregisterListener(RequestManager.ApiAction.FAV_UNFAV, this);
        super.onDestroyView();
    }
}
