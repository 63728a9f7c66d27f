/*
 * Shows a list of CommentDetail items, passed in the fragment arguments, in a RecyclerView inside
 * an OutletDetailsActivity, whose fields and methods it reaches through casts. onCreateView reads
 * the arguments, binds the views, builds the adapter and registers this fragment with the
 * RequestManager for two API actions. onDestroyView unregisters both. Selecting an item records
 * its position through onDetailAt, so that the detail screen's result can replace that entry in
 * onActivityResult. Dismissing a detail updates the activity's shared current media and icon, asks
 * the activity to refresh its fragments, and then posts a fav_unfav request.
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

import com.TalraVio.Activities.AllSuboutletActivity;
import com.TalraVio.Activities.OutletDetailsActivity;
import com.TalraVio.R;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.adapters.TopTrendingMoreAdapter;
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

/**
 * A simple {@link Fragment} subclass.
 */
public class OutletTrendingFragment extends Fragment implements IndexedDetailListener, DetailDismissListener, RefreshListener, ResponseListener {

    private RecyclerView recyclerView;
    private RelativeLayout rootLayout;

    private RecyclerView.LayoutManager layoutManager;
    private TopTrendingMoreAdapter adapter;
    /**
     * readArguments replaces this with the list from the arguments. The adapter is given that
     * list, and onActivityResult and updateFavourite change its entries before notifying the
     * adapter.
     */
    private ArrayList<CommentDetail> mediaItems = new ArrayList<>();
    private Context context;
    private Activity activity;
    /**
     * A value of -1 means no item has been selected since this fragment instance was created.
     */
    private int selectedPosition = -1;
    private ImageView emptyView;
    private View rootView;


    public OutletTrendingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_top_trending, container, false);
        // Both fields end up pointing at the host activity. onAttach has already set activity, and
        // this line also fills context.
        context = activity = getActivity();
        // readArguments must run first because it creates layoutManager and mediaItems, which
        // setupRecyclerView needs. bindViews must also come before setupRecyclerView, which
        // touches the empty view and the RecyclerView.
        readArguments();
        bindViews(rootView);
        setupRecyclerView();
        registerApiListeners();

        return rootView;
    }

    private void registerApiListeners() {
        // Listeners are registered per action on the RequestManager for the application context.
        // onDestroyView removes the same two entries from that instance, so each view lifetime
        // registers once.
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
            // When the returned detail asks for a refresh, the activity fetches the whole outlet
            // again instead of patching one row.
            if (detail.isRefreshRequired()) {
                ((OutletDetailsActivity) getActivity()).fetchOutletRecords();
            } else if (selectedPosition != -1) {
                // Uses the position recorded by onDetailAt; a recreated fragment has none.
                mediaItems.set(selectedPosition, detail);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void toggleFavourite(String mediaId) {
        // The request sends the media id with the stored user id and auth token. Without a
        // connection, a snackbar is shown on rootLayout, so bindViews must already have run.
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
        // The layout manager is built here with the application context, so the null check in
        // setupRecyclerView passes once the arguments have been read.
        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        // The list is read from the "toptrending" argument, which the creator of this fragment
        // must supply.
        mediaItems = (ArrayList<CommentDetail>) args.getSerializable("toptrending");
        Log.d("toptrending", mediaItems.toString());
    }

    @Override
    public void onDetailDismissed(CommentDetail detail) {
        // Users who are not logged in get the login popup, and nothing else changes.
        if (AppPreferences.getBoolean(getActivity(), "isUserLoggedIn")) {
            // The activity's static current media and favourite icon change only when the
            // dismissed item is the one the activity currently shows. The icon is yellow for a
            // favourite and white otherwise.
            if (detail.getMediaId().equalsIgnoreCase(OutletDetailsActivity.currentMedia.getMediaId())) {
                OutletDetailsActivity.currentMedia.setFavourite(detail.isFavourite());
                OutletDetailsActivity.favIcon.setImageResource(detail.isFavourite() ? R.drawable.ic_rate_yellow : R.drawable.ic_rate_white);
            }
            ((OutletDetailsActivity) getActivity()).refreshFragments(detail);
            // Local state and the other fragments are updated before the request is sent, so the
            // screen does not wait for the server.
            toggleFavourite(detail.getMediaId());
        } else {
            AppUtils.showSimpleLoginPopup(context);
        }
    }

    @Override
    public void onError(RequestManager.ApiAction apiAction, VolleyError error) {
    }

    @Override
    public void onResponse(RequestManager.ApiAction apiAction, String response) {
    }

    /**
     * Does nothing unless isAdded() is true. Ids match case-insensitively, and only the first match is
     * updated.
     */
    public void updateFavourite(String id, boolean isFav) {
        if (isAdded()) {
            for (int i = 0; i < mediaItems.size(); i++) {
                if (mediaItems.get(i).getMediaId().equalsIgnoreCase(id)) {
                    mediaItems.get(i).setFavourite(isFav);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    private void setupRecyclerView() {
        try {
            // The empty-state image is shown when the list has no items and hidden otherwise.
            emptyView.setVisibility(mediaItems.isEmpty() ? View.VISIBLE : View.GONE);
            if (layoutManager != null) {
                // The scroll position is saved before the new adapter is attached and restored
                // afterwards, so rebuilding the list when the tab becomes visible keeps the user's
                // place.
                Parcelable recyclerViewState = layoutManager.onSaveInstanceState();
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(layoutManager);
                // The activity's sub-outlet count is passed to the adapter, with -1 replaced by 0.
                adapter = new TopTrendingMoreAdapter(this, getActivity(), mediaItems, this, this, this, ((OutletDetailsActivity) getActivity()).allSuboutletsCount != -1 ? ((OutletDetailsActivity) getActivity()).allSuboutletsCount : 0);
                recyclerView.setAdapter(adapter);
                layoutManager.onRestoreInstanceState(recyclerViewState);
            }
        } catch (Exception e) {
            // Any exception thrown while building the list is only printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Opens the full sub-outlet list for the activity's current outlet id.
        startActivity(new Intent(getActivity(), AllSuboutletActivity.class)
                .putExtra("KEY_OUTLET_ID", ((OutletDetailsActivity) getActivity()).outletId));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // rootView is null until onCreateView has run, so a visibility change before then does
        // nothing. After that, each time the page becomes visible the adapter is rebuilt.
        if (isVisibleToUser && rootView != null) {
            setupRecyclerView();
        }
    }

    @Override
    public void onDestroyView() {
        // These calls undo the two registrations made in onCreateView, using the same
        // RequestManager instance.
        RequestManager.getInstance(FacebookSdk.getApplicationContext()).unregisterListener(RequestManager.ApiAction.FAV_UNFAV, this);
        RequestManager.getInstance(FacebookSdk.getApplicationContext()).unregisterListener(RequestManager.ApiAction.ALL_SUBOUTLET_PAGINATION, this);
        super.onDestroyView();
    }
}
