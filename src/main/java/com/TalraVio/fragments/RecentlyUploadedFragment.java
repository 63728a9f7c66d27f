/*
 * Shows a paged list of recently uploaded media in a RecyclerView. The list starts from the
 * fragment arguments and grows one page at a time through RequestManager. onRefresh raises page,
 * and fetchRecentlyUploaded posts to "home" or "outlet_record" depending on fromHome. onResponse
 * parses the reply into CommentDetail rows appended to items, and steps page back whenever a page
 * brings nothing or fails. Favourite toggles from the adapter arrive in onDetailChanged, which
 * updates the host activity's static current media and its fragments before posting fav_unfav.
 * Listeners registered in onCreateView are unregistered in onDestroyView.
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

import com.TalraVio.Activities.MainActivity;
import com.TalraVio.Activities.OutletDetailsActivity;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.Utilities.EndlessScrollListener;
import com.TalraVio.adapters.RecentlyUploadedAdapter;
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
public class RecentlyUploadedFragment extends Fragment implements View.OnClickListener, IndexedDetailListener, DetailChangeListener, RefreshListener, ResponseListener {

    private RecyclerView recyclerView;
    private RelativeLayout rootLayout;
    private LinearLayoutManager layoutManager;
    private RecentlyUploadedAdapter adapter;
    /**
     * Set in onAttach and again in onCreateView, where context is set to the same object; context
     * is what the preference reads in the fetch and response paths use.
     */
    private Activity activity;
    private Context context;
    private EndlessScrollListener scrollListener;
    /**
     * Shared with the adapter by reference. onResponse appends to it and onActivityResult replaces
     * entries, each followed by notifyDataSetChanged. setItems and initData can swap in a
     * different list object, and only setupAdapter then builds an adapter around the new one.
     */
    private ArrayList<CommentDetail> items = new ArrayList<>();
    /**
     * Set by onDetailAt before an item is opened. The result handler writes the returned media
     * back at this index. It stays -1 until some item has reported its position (also in a
     * recreated fragment), and nothing is written back then.
     */
    private int selectedPosition = -1;
    /**
     * Page index sent with each fetch. onRefresh raises it before requesting. An empty page, a
     * failed request, or a non-success status other than the session case, lowers it again so the
     * same page is asked for next time.
     */
    private int page = 0;
    private ImageView emptyView;
    /**
     * Read from the KEY_IS_FROM_HOME argument. True selects the home endpoint and sends no
     * outlet_id. False makes fetchRecentlyUploaded cast the host to OutletDetailsActivity to read
     * outletId, so the host must be that activity.
     */
    private boolean fromHome = false;

    /**
     * Both actions are routed to this fragment, but onResponse acts only on the pagination action;
     * the other action's replies do nothing here.
     */
    private void registerListeners() {
        RequestManager.getInstance(FacebookSdk.getApplicationContext()).
                registerListener(RequestManager.ApiAction.RECENTLY_UPLOADED_PAGINATION, this);
        RequestManager.getInstance(FacebookSdk.getApplicationContext()).
                registerListener(RequestManager.ApiAction.FAV_UNFAV, this);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Builds the POST parameters for the current page. Example: page 2 on an outlet screen for a
     * logged-in user sends page "2", outlet_id, user_id and mobile_auth_token to outlet_record.
     * The same page from home for a guest sends only page to home.
     */
    private void fetchRecentlyUploaded() {
        if (AppUtils.isNetworkConnected(getActivity())) {
            Map<String, String> params = new HashMap<>();
            params.put("page", String.valueOf(page));
            if (!fromHome) {
                params.put("outlet_id", ((OutletDetailsActivity) (getActivity())).outletId);
            }
            if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
                params.put("user_id", AppPreferences.getString(context, "user_id"));
                params.put("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));
            }
            RequestManager.getInstance(FacebookSdk.getApplicationContext())
                    .postRequest(RequestManager.ApiAction.RECENTLY_UPLOADED_PAGINATION,
                            UrlBuilder.buildUrl(fromHome ? "home" : "outlet_record"), params);
        } else {
            // Offline, nothing is sent, so the page raised by onRefresh is taken back. For example
            // 3 returns to 2, and the next refresh asks for 3 again.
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
     * getArguments is read without a null check, so the arguments must be set. The serialized list
     * replaces items only while items is empty, so rows already loaded survive a recreated view in
     * the same fragment instance. fromHome is re-read on every call.
     */
    private void initData() {
        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        Bundle bundle = getArguments();
        if (items == null || items.isEmpty()) {
            items = (ArrayList<CommentDetail>) bundle.getSerializable("recentlyUploaded");
        }
        fromHome = bundle.getBoolean("KEY_IS_FROM_HOME");
        Log.d("recentlyUploaded", items.toString());
    }

    /**
     * Each call builds a new adapter over the current items list. The layout manager state is
     * saved before the swap and restored after it so the scroll position is kept. The empty image
     * is set only here, not when onResponse later appends rows.
     */
    private void setupAdapter() {
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        Parcelable recyclerViewState = layoutManager.onSaveInstanceState();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecentlyUploadedAdapter(this, getActivity(), items, this, this, this);
        recyclerView.setAdapter(adapter);
        layoutManager.onRestoreInstanceState(recyclerViewState);
    }

    // Inflates the layout, reads the arguments and sets up the list.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.TalraVio.R.layout.fragment_recently_uploaded, container, false);
        activity = getActivity();
        context = activity;
        // initData must come before setupAdapter because it creates layoutManager and loads items.
        // bindViews supplies the views that setupAdapter writes to.
        initData();
        bindViews(view);
        setupAdapter();
        registerListeners();
        // The scroll listener only shows the footer progress and requests no data itself; within
        // this fragment, fetches start only from onRefresh.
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
            // When isRefreshRequired is set, the host reloads everything. Otherwise the returned copy
            // replaces the opened row in place.
            if (media.isRefreshRequired()) {
                // MainActivity reloads the home feed and OutletDetailsActivity refetches its
                // records; with any other host nothing happens.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) (getActivity())).loadHome();
                } else if (getActivity() instanceof OutletDetailsActivity) {
                    ((OutletDetailsActivity) (getActivity())).fetchOutletRecords();
                }
            } else if (selectedPosition != -1) {
                items.set(selectedPosition, media);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDetailAt(int position, CommentDetail details) {
        // Only the position is kept. The details argument is not stored, since the returned media
        // replaces the row when the opened item comes back.
        selectedPosition = position;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // Sets activity before onCreateView runs, which then assigns it again from
            // getActivity.
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onDetailChanged(CommentDetail details) {
        // Every change reported by the adapter is treated as a favourite toggle.
        toggleFavourite(details);
    }

    /**
     * media already carries the new favourite state in isFavourite. If it is the host's current
     * media, that static copy and its icon are updated first, then all host fragments are
     * refreshed, then the request is sent. Logged-out users get only the login popup, and nothing
     * is sent.
     */
    private void toggleFavourite(CommentDetail media) {
        if (AppPreferences.getBoolean(getActivity(), "isUserLoggedIn")) {
            if (getActivity() instanceof MainActivity) {
                // Compares ids ignoring case. Only on a match does the header icon change, to
                // yellow for a favourite and white otherwise. currentMedia is read without a null
                // check here.
                if (media.getMediaId().equalsIgnoreCase(MainActivity.currentMedia.getMediaId())) {
                    MainActivity.currentMedia.setFavourite(media.isFavourite());
                    MainActivity.favUnfavIcon.setImageResource(media.isFavourite() ? com.TalraVio.R.drawable.ic_rate_yellow : com.TalraVio.R.drawable.ic_rate_white);
                }
                ((MainActivity) getActivity()).refreshFragments(media);
            } else if (getActivity() instanceof OutletDetailsActivity) {
                if (media.getMediaId().equalsIgnoreCase(OutletDetailsActivity.currentMedia.getMediaId())) {
                    OutletDetailsActivity.currentMedia.setFavourite(media.isFavourite());
                    OutletDetailsActivity.favIcon.setImageResource(media.isFavourite() ? com.TalraVio.R.drawable.ic_rate_yellow : com.TalraVio.R.drawable.ic_rate_white);
                }
                ((OutletDetailsActivity) getActivity()).refreshFragments(media);
            }
            sendFavouriteRequest(media.getMediaId());
        } else {
            AppUtils.showSimpleLoginPopup(getActivity());
        }
    }

    /**
     * Sends the media id with the stored user_id and mobile_auth_token. By then the local state
     * and the other fragments have already been updated. Offline, only a snackbar is shown.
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

    @Override
    public void onError(RequestManager.ApiAction action, VolleyError error) {
        // Only the pagination action rolls page back. A failed favourite request just causes a
        // redraw.
        if (action.equals(RequestManager.ApiAction.RECENTLY_UPLOADED_PAGINATION)) {
            page--;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResponse(RequestManager.ApiAction action, String response) {
        if (action.equals(RequestManager.ApiAction.RECENTLY_UPLOADED_PAGINATION)) {
            Log.e("VolleySingleton", "Response " + response);
            // Any exception, including a body that is not JSON or a missing data or details
            // object, is printed and swallowed. page is then lowered again, and the adapter is
            // not refreshed.
            try {
                JSONObject root = new JSONObject(response);
                JSONObject data = root.optJSONObject("data");
                String message = data.optString("msg");
                String status = data.optString("status");
                // Status "1" is success. Any other status goes to the failure branch below.
                if (status.equals("1")) {
                    Log.e("VolleySingleton", "Status Message " + status);
                    JSONObject details = data.optJSONObject("details");
                    // A view_more of "1", ignoring case, sets the host's more-items flag; any
                    // other value clears it.
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).hasMoreItems = data.optString("view_more").equalsIgnoreCase("1");
                    } else if (getActivity() instanceof OutletDetailsActivity) {
                        ((OutletDetailsActivity) getActivity()).hasMoreRecords = data.optString("view_more").equalsIgnoreCase("1");
                    }
                    JSONArray data_array = details.optJSONArray("recently_uploaded");
                    // A missing or empty array means no new rows, so page steps back and the same
                    // number is requested next time. Example: page 4 returns nothing, page becomes
                    // 3, and the next onRefresh asks for 4 again.
                    if (data_array != null && data_array.length() > 0) {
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
                            // Only "1", ignoring case, maps to favourite; any other is_fav value
                            // maps to false.
                            detail.setFavourite(data_obj.optString("is_fav").equalsIgnoreCase("1"));
                            // Rows are appended after existing ones in server order, and their ids
                            // are not checked against rows already present.
                            items.add(detail);
                        }
                    } else {
                        page--;
                    }
                    adapter.notifyDataSetChanged();
                    // Set back to true after every successful page, whether it was empty or not.
                    scrollListener.canLoadMore = true;
                } else {
                    // Status "4" for a logged-in user ends the session. The login flag is cleared,
                    // the server message is shown in a login popup, and page is kept as it is.
                    if (AppPreferences.getBoolean(context, "isUserLoggedIn") &&
                            status.equals("4")) {
                        AppPreferences.putBoolean(context, "isUserLoggedIn", false);
                        AppUtils.showLoginPopup(getActivity(), message);
                    } else {
                        // Any other failure steps page back, shows the server message and clears
                        // the host's more-items flag.
                        page--;
                        Snackbar.make(rootLayout, message, Snackbar.LENGTH_SHORT).show();
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).hasMoreItems = false;
                        } else if (getActivity() instanceof OutletDetailsActivity) {
                            ((OutletDetailsActivity) getActivity()).hasMoreRecords = false;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                page--;
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing unless isAdded() is true. Only the first row whose id matches, ignoring case, is
     * updated, and the adapter is touched only on a match.
     */
    public void updateFavouriteState(String id, boolean isFav) {
        if (!isAdded()) {
            return;
        }
        for (int index = 0; index < items.size(); index++) {
            if (items.get(index).getMediaId().equalsIgnoreCase(id)) {
                items.get(index).setFavourite(isFav);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Replaces the list reference. If the view and adapter already exist, the adapter is rebuilt
     * at once. Otherwise the list is used when onCreateView runs, and initData keeps it there
     * unless it is empty.
     */
    public void setItems(ArrayList<CommentDetail> items) {
        this.items = items;
        if (isAdded() && adapter != null && getActivity() != null) {
            setupAdapter();
        }
    }

    @Override
    public void onRefresh() {
        // Incremented before the request. It is lowered again when the page turns out empty or
        // fails.
        page++;
        fetchRecentlyUploaded();
    }

    @Override
    public void onDestroyView() {
        // Removes both registrations made in onCreateView, so RequestManager no longer routes
        // these actions to this fragment once the view is gone.
        RequestManager.getInstance(FacebookSdk.getApplicationContext()).
                unregisterListener(RequestManager.ApiAction.RECENTLY_UPLOADED_PAGINATION, this);
        RequestManager.getInstance(FacebookSdk.getApplicationContext()).
                unregisterListener(RequestManager.ApiAction.FAV_UNFAV, this);
        super.onDestroyView();
    }

    // Rebuilds the list when called with true while an activity is attached.
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Unlike setItems, this does not check adapter, so the views and layoutManager from
        // onCreateView must exist whenever an activity is attached and this is called with true.
        if (isVisibleToUser && getActivity() != null) {
            setupAdapter();
        }
    }
}
