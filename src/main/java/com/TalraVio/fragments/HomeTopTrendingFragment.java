/*
 * Shows the media list from the "toptrending" argument in a RecyclerView, with an image in its
 * place when the list is empty, and posts favourite toggles for dismissed details as FAV_UNFAV
 * requests. The fragment registers for FAV_UNFAV in onCreateView and unregisters in onDestroyView,
 * but its response handlers do nothing. onActivityResult writes the returned media at the index
 * onDetailAt recorded, setMedias and setUserVisibleHint rebuild the adapter, and
 * updateFavouriteState patches one item.
 */
package com.TalraVio.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.TalraVio.Activities.MainActivity;
import com.TalraVio.R;
import com.TalraVio.adapters.HomeTopTrendingAdapter;
import com.TalraVio.listener.DetailDismissListener;
import com.TalraVio.listener.IndexedDetailListener;
import com.TalraVio.model.CommentDetail;
import com.TalraVio.network.ResponseListener;
import com.TalraVio.network.RequestManager;
import com.TalraVio.network.RequestManager.ApiAction;
import com.TalraVio.network.UrlBuilder;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.AppUtils;
import com.android.volley.VolleyError;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeTopTrendingFragment extends android.support.v4.app.Fragment implements
		IndexedDetailListener, DetailDismissListener, ResponseListener {

	private Activity activity;

	private ArrayList<CommentDetail> medias = new ArrayList<CommentDetail>();
	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;
	private ImageView emptyView;
	private RelativeLayout rootLayout;
	private HomeTopTrendingAdapter adapter;
	/**
	 * Stays -1 until onDetailAt runs, and is -1 again in a recreated fragment. onActivityResult
	 * writes the returned media at this index, and writes nothing while it is -1.
	 */
	private int selectedPosition = -1;

	/**
	 * Paired with the unregister in onDestroyView, and both go through the same
	 * application-context instance.
	 */
	private void registerFavListener() {

		RequestManager.getInstance(FacebookSdk.getApplicationContext())
				.registerListener(RequestManager.ApiAction.FAV_UNFAV,
						this);

	}

	private void bindViews(View view) {
		recyclerView = (RecyclerView) view.findViewById(R.id.rv_toptrending);

		rootLayout = (RelativeLayout) view.findViewById(R.id.layout_root);
		emptyView = (ImageView) view.findViewById(R.id.iv_empty_view);
	}

	/**
	 * Posts media_id together with the stored user_id and mobile_auth_token. Without a connection
	 * it only shows a snackbar on rootLayout, so bindViews must have run first.
	 */
	private void toggleFavourite(String mediaId) {

		if (AppUtils.isNetworkConnected(getActivity())) {

			Map<String, String> params = new HashMap<String, String>();

			params.put("media_id", mediaId);
			params.put("user_id",
					AppPreferences.getString(getActivity(), "user_id"));
			params.put(
					"mobile_auth_token",
					AppPreferences.getString(getActivity(),
							"mobile_auth_token"));

			RequestManager.getInstance(FacebookSdk.getApplicationContext()).postRequest(
					ApiAction.FAV_UNFAV, UrlBuilder.buildUrl("fav_unfav"),
					params);

		} else {
			Snackbar snackbar = Snackbar.make(
					rootLayout,
					getActivity().getResources()
							.getString(R.string.network_message),
					Snackbar.LENGTH_SHORT);
			snackbar.show();
		}
	}

	/**
	 * The list is read from the arguments only when medias is null or empty. A non-empty list
	 * given to setMedias before the view exists is kept, while an empty one falls back to the
	 * arguments.
	 */
	private void loadMedias() {

		layoutManager = new LinearLayoutManager(getActivity()
				.getApplicationContext());

		Bundle bundle = getArguments();

		if (medias == null || medias.isEmpty())
			medias = (ArrayList<CommentDetail>) bundle
					.getSerializable("toptrending");

		Log.d("toptrending", medias.toString());
	}

	/**
	 * The scroll state is saved before the new adapter replaces the old one and restored after, so
	 * rebuilding keeps the list position. This needs the views and layoutManager set up by
	 * onCreateView.
	 */
	private void setupRecyclerView() {

        emptyView.setVisibility(medias.isEmpty() ? View.VISIBLE : View.GONE);

		Parcelable state = layoutManager.onSaveInstanceState();
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);

		adapter = new HomeTopTrendingAdapter(this, getActivity(), medias,
				this, this);
		recyclerView.setAdapter(adapter);
		layoutManager.onRestoreInstanceState(state);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_top_trending,
				parent, false);

		activity = getActivity();

		// loadMedias must come first because it creates layoutManager and fills medias. bindViews
		// must come before setupRecyclerView, which uses the bound views.
		loadMedias();

		bindViews(rootView);

		setupRecyclerView();

		registerFavListener();

		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 9 with RESULT_OK is handled. A media that needs a refresh makes the
		// host, which must be MainActivity, reload home instead of updating one row.
		if (resultCode == Activity.RESULT_OK && requestCode == 9) {

			CommentDetail media = (CommentDetail) data
					.getSerializableExtra("KEY_MEDIA");

			if (media.isRefreshRequired()) {
				((MainActivity) getActivity()).loadHome();
				return;
			}

			if (selectedPosition == -1)
				return;

			medias.set(selectedPosition, media);
			adapter.notifyDataSetChanged();

		}

	}

	@Override
	public void onDetailAt(int position, CommentDetail model) {
		selectedPosition = position;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (context instanceof Activity)
			this.activity = (Activity) context;
	}

	/**
	 * When logged in: if the media matches MainActivity.currentMedia by id, ignoring case, its
	 * favourite flag and the shared icon are synced first (yellow for favourite, white otherwise).
	 * Then the other fragments refresh and the toggle is posted. When logged out, only the login
	 * popup shows.
	 */
	@Override
	public void onDetailDismissed(CommentDetail media) {
		if (AppPreferences
				.getBoolean(getActivity(), "isUserLoggedIn")) {

			if (media.getMediaId().equalsIgnoreCase(
					MainActivity.currentMedia.getMediaId())) {

				MainActivity.currentMedia.setFavourite(media.isFavourite());

                MainActivity.favUnfavIcon.setImageResource(media.isFavourite() ? R.drawable.ic_rate_yellow : R.drawable.ic_rate_white);
			}
			((MainActivity) getActivity()).refreshFragments(
					media);
			toggleFavourite(media.getMediaId());
		} else {
			AppUtils.showSimpleLoginPopup(getActivity());
		}

	}

	@Override
	public void onResponse(ApiAction apiAction, String response) {
	}

	@Override
	public void onError(ApiAction apiAction, VolleyError error) {
	}

	/**
	 * Only the first item whose id matches, ignoring case, is changed, and nothing happens while
	 * the fragment is not added.
	 */
	public void updateFavouriteState(String mediaId, boolean isFavourite) {

		if (!isAdded())
			return;

		for (int i = 0; i < medias.size(); i++) {

			if (medias.get(i).getMediaId().equalsIgnoreCase(mediaId)) {
				medias.get(i).setFavourite(isFavourite);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * The list is always stored, but the adapter is rebuilt only once the fragment is added with
	 * an adapter and an activity. Otherwise onCreateView picks the list up.
	 */
	public void setMedias(ArrayList<CommentDetail> medias) {

		this.medias = medias;

		if (!isAdded() || adapter == null || getActivity() == null)
			return;

		setupRecyclerView();
	}

	@Override
	public void onDestroyView() {
		RequestManager.getInstance(FacebookSdk.getApplicationContext())
				.unregisterListener(RequestManager.ApiAction.FAV_UNFAV,
						this);

		super.onDestroyView();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Each time the fragment becomes visible with an activity, the adapter is rebuilt from
		// medias.
		if (!isVisibleToUser || getActivity() == null)
			return;

		setupRecyclerView();
	}

}
