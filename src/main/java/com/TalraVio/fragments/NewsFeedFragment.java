/*
 * Shows a news feed list that is handed in rather than fetched, either through the "newsfeeds"
 * argument or through setFeeds, and lets the user mark items as favourites. A favourite tap first
 * updates the host activity's current-media icon when the ids match, then asks the host to refresh
 * its fragments, then posts the toggle request. The replies reach empty callbacks. The host can
 * push favourite changes back through updateFavourite. selectedPosition links a returning details
 * screen to the row it replaces.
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
import com.TalraVio.R;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.adapters.NewsFeedsAdapter;
import com.TalraVio.listener.DetailActionListener;
import com.TalraVio.listener.IndexedDetailListener;
import com.TalraVio.model.CommentDetail;
import com.TalraVio.network.RequestManager;
import com.TalraVio.network.ResponseListener;
import com.TalraVio.network.UrlBuilder;
import com.android.volley.VolleyError;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewsFeedFragment extends Fragment implements ResponseListener, IndexedDetailListener, DetailActionListener, View.OnClickListener {

    private RecyclerView recyclerView;
    private NewsFeedsAdapter adapter;
    private RelativeLayout rootLayout;
    private ImageView emptyView;
    private ArrayList<CommentDetail> feeds = new ArrayList<>();
    private Activity activity;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * -1 means no row has been chosen yet. Code 9 results are ignored while it holds -1.
     */
    private int selectedPosition = -1;

    private void subscribeFavourites() {
        RequestManager.getInstance(FacebookSdk.getApplicationContext()).registerListener(RequestManager.ApiAction.NEWSFEED_FAV_UNFAV, this);
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_newsfeeds);
        rootLayout = (RelativeLayout) view.findViewById(R.id.layout_root);
        emptyView = (ImageView) view.findViewById(R.id.iv_empty_view);
    }

    private void toggleFavourite(String mediaId) {
        if (AppUtils.isNetworkConnected(getActivity())) {
            Map<String, String> params = new HashMap<>();
            params.put("media_id", mediaId);
            params.put("user_id", AppPreferences.getString(getActivity(), "user_id"));
            params.put("mobile_auth_token", AppPreferences.getString(getActivity(), "mobile_auth_token"));
            RequestManager.getInstance(FacebookSdk.getApplicationContext()).postRequest(RequestManager.ApiAction.NEWSFEED_FAV_UNFAV, UrlBuilder.buildUrl("newsfeed_fav_unfav"), params);
        } else {
            Snackbar.make(rootLayout, getActivity().getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * The layout manager is created here so refreshList can save and restore its state. The
     * argument list is used only when feeds is null or empty, so a non-empty list set through
     * setFeeds before the view was created takes precedence.
     */
    private void readArguments() {
        Bundle args = getArguments();
        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        if (feeds == null || feeds.isEmpty()) {
            feeds = (ArrayList<CommentDetail>) args.getSerializable("newsfeeds");
        }
        Log.d("newsfeeds", feeds.toString());
    }

    /**
     * The scroll state is saved before the new adapter is attached and restored after it.
     * Replacing the list therefore keeps the user's position, for example staying at item 20
     * instead of jumping to the top.
     */
    private void refreshList() {
        emptyView.setVisibility(feeds.isEmpty() ? View.VISIBLE : View.GONE);
        Parcelable recyclerViewState = layoutManager.onSaveInstanceState();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NewsFeedsAdapter(this, getActivity(), feeds, this, this);
        recyclerView.setAdapter(adapter);
        layoutManager.onRestoreInstanceState(recyclerViewState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_feed, container, false);
        this.activity = getActivity();
        readArguments();
        bindViews(view);
        refreshList();
        subscribeFavourites();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 9: back from the media details screen
            if (requestCode == 9 && selectedPosition != -1) {
                // The returned object replaces the chosen row. selectedPosition is not reset, so a
                // later code 9 result goes to the same index.
                CommentDetail commentDetail = (CommentDetail) data.getSerializableExtra("KEY_MEDIA");
                feeds.set(selectedPosition, commentDetail);
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Favourite replies are received but ignored. The local favourite state and the host's icon
     * were already changed before the request was sent.
     */
    @Override
    public void onResponse(RequestManager.ApiAction action, String response) {
    }

    @Override
    public void onDetailAt(int position, CommentDetail commentDetail) {
        this.selectedPosition = position;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDetailAction(CommentDetail commentDetail) {
        // Only MainActivity and OutletDetailsActivity hosts are updated locally. The icon turns
        // yellow when commentDetail is a favourite and white otherwise, but only if it is the
        // host's current media.
        if (getActivity() instanceof MainActivity) {
            if (commentDetail.getMediaId().equalsIgnoreCase(MainActivity.currentMedia.getMediaId())) {
                MainActivity.currentMedia.setFavourite(commentDetail.isFavourite());
                MainActivity.favUnfavIcon.setImageResource(commentDetail.isFavourite() ? R.drawable.ic_rate_yellow : R.drawable.ic_rate_white);
            }
            ((MainActivity) getActivity()).refreshFragments(commentDetail);
        } else if (getActivity() instanceof OutletDetailsActivity) {
            if (commentDetail.getMediaId().equalsIgnoreCase(OutletDetailsActivity.currentMedia.getMediaId())) {
                OutletDetailsActivity.currentMedia.setFavourite(commentDetail.isFavourite());
                OutletDetailsActivity.favIcon.setImageResource(commentDetail.isFavourite() ? R.drawable.ic_rate_yellow : R.drawable.ic_rate_white);
            }
            ((OutletDetailsActivity) getActivity()).refreshFragments(commentDetail);
        }
        // Sent for every host, after the local updates, without waiting for a reply.
        toggleFavourite(commentDetail.getMediaId());
    }

    @Override
    public void onError(RequestManager.ApiAction action, VolleyError error) {

    }

    /**
     * Does nothing unless the fragment is added. It matches ids regardless of letter case and
     * stops at the first match.
     */
    public void updateFavourite(String mediaId, boolean isFav) {
        if (isAdded()) {
            for (int i = 0; i < feeds.size(); i++) {
                if (feeds.get(i).getMediaId().equalsIgnoreCase(mediaId)) {
                    feeds.get(i).setFavourite(isFav);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Before the view exists, adapter is null and only the field changes; readArguments then keeps
     * this list unless it is null or empty.
     */
    public void setFeeds(ArrayList<CommentDetail> feeds) {
        this.feeds = feeds;
        if (isAdded() && adapter != null && getActivity() != null) {
            refreshList();
        }
    }

    @Override
    public void setUserVisibleHint(final boolean visible) {
        super.setUserVisibleHint(visible);
        // Redraws when the page becomes visible, so data pushed in while it was hidden is shown.
        // Before onCreateView, adapter is null and nothing happens.
        if (visible && adapter != null && getActivity() != null) {
            refreshList();
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the single registration made in subscribeFavourites.
        RequestManager.getInstance(FacebookSdk.getApplicationContext()).unregisterListener(RequestManager.ApiAction.NEWSFEED_FAV_UNFAV, this);
        super.onDestroyView();
    }
}
