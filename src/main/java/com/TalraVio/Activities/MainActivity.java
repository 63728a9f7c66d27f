/*
 * Drives the home screen: it shows a featured discussion video above three tabbed lists of media,
 * all filled from one "home" request. onCreate binds the views, resets state, registers with
 * RequestManager for HOME and FAV_UNFAV, then calls loadHome. The HOME response fills the static
 * currentMedia in place and rebuilds the three lists. updateDetailsView then refreshes the header,
 * and setupViewPager pushes the lists into the fragments it created on the first call. Tapping the
 * star flips the favourite flag locally, mirrors it into every tab, and then posts fav_unfav. A
 * status of "4" from either request while logged in clears the login flag and reloads the screen
 * as a guest.
 */
package com.TalraVio.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalraVio.R;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.Utilities.MessageDisplay;
import com.TalraVio.model.CommentDetail;
import com.TalraVio.fragments.NewsFeedFragment;
import com.TalraVio.fragments.RecentlyUploadedFragment;
import com.TalraVio.fragments.HomeTopTrendingFragment;
import com.TalraVio.network.ResponseListener;
import com.TalraVio.network.RequestManager;
import com.TalraVio.network.RequestManager.ApiAction;
import com.TalraVio.network.UrlBuilder;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener, ResponseListener
{
	/**
	 * Set to true in initState and back to false in onDestroy.
	 */
	private static boolean isActive;
	private static boolean isVisible;

	/**
	 * The activity itself, assigned in onCreate before any view binding or request. Static so that
	 * the static updateNotificationDot can read preferences with it.
	 */
	private static Context appContext;
	/**
	 * Bound to the main looper, so a post from any thread still touches the notification dot on
	 * the UI thread.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	private RelativeLayout rootLayout;
	/**
	 * Static so the static updateNotificationDot can reach it; bindViews reassigns it to the view
	 * of the newest instance.
	 */
	private static RelativeLayout notificationDot;

	/**
	 * Created in initState and shown by loadHome; both onResponse and onError dismiss it, whatever
	 * the action.
	 */
	private ProgressDialog progressDialog;

	private ImageView homeIcon;
	private ImageView favIcon;
	private ImageView notificationIcon;
	private ImageView uploadIcon;
	private ImageView searchIcon;
	private ImageView menuIcon;
	private ImageView settingsIcon;
	private TextView outletNameText;
	private TextView durationText;
	private TextView viewsText;
	private TextView titleText;
	private ImageView discussionVideoImage;
	/**
	 * Star on the featured video. Its image follows currentMedia.isFavourite(): yellow when true,
	 * white when false.
	 */
	public static ImageView favUnfavIcon;
	private RelativeLayout clickableLayout;

	ViewPager viewPager;
	private NewsFeedFragment newsFeedFragment;
	private HomeTopTrendingFragment topTrendingFragment;
	private RecentlyUploadedFragment recentlyUploadedFragment;
	/**
	 * Start empty and go to the fragments as arguments on the first setupViewPager call. After
	 * that, a successful HOME response replaces a list only when its JSON array is present.
	 */
	private ArrayList<CommentDetail> newsFeeds = new ArrayList<CommentDetail>();
	private ArrayList<CommentDetail> topTrending = new ArrayList<CommentDetail>();
	private ArrayList<CommentDetail> recentlyUploaded = new ArrayList<CommentDetail>();

	private boolean backPressedOnce = false;
	/**
	 * The featured discussion video. onResponse overwrites it field by field, request 9 replaces
	 * it outright, and a null media id means nothing can be opened.
	 */
	public static CommentDetail currentMedia;

	/**
	 * Makes setupViewPager build the adapter and tabs only once; later calls only update the
	 * existing fragments.
	 */
	private boolean tabsInitialized = false;

	/**
	 * True only when a successful HOME response carries view_more "1"; a non-success status resets
	 * it to false.
	 */
	public boolean hasMoreItems = false;

	// Shows the unread-notification dot while the screen is started and the user is logged in.
	public static void updateNotificationDot()
	{
		if (MainActivity.isVisible)
		{
			// A delay of 0 queues the update on the main looper instead of running it inline.
			// isVisible is checked when the call is made, not when the posted task runs.
			mainHandler.postDelayed(() ->
			{
				// The unread flag is stored per user under user_id followed by
				// "isUnreadNotification". For user_id "42" the key is "42isUnreadNotification",
				// and the dot shows only if that flag and the login flag are both true.
				notificationDot.setVisibility(AppPreferences.getBoolean(appContext, AppPreferences.getString(appContext, "user_id") + "isUnreadNotification") && AppPreferences.getBoolean(appContext, "isUserLoggedIn") ? View.VISIBLE : View.GONE);
			}, 0);
		}
	}

	/**
	 * Sends every tap to onClick, which switches on the view id. It must run after bindViews,
	 * because until then these fields are null.
	 */
	private void bindClickListeners()
	{
		settingsIcon.setOnClickListener(this);
		clickableLayout.setOnClickListener(this);
		outletNameText.setOnClickListener(this);
		MainActivity.favUnfavIcon.setOnClickListener(this);

		notificationIcon.setOnClickListener(this);
		searchIcon.setOnClickListener(this);
		menuIcon.setOnClickListener(this);
		favIcon.setOnClickListener(this);
		uploadIcon.setOnClickListener(this);
		discussionVideoImage.setOnClickListener(this);
	}

	/**
	 * Runs after bindViews but before showLoadingState, which needs progressDialog to exist. It
	 * resets the shared currentMedia to an empty record until the first successful HOME response.
	 */
	private void initState()
	{
		MainActivity.isActive = true;

		progressDialog = new ProgressDialog(MainActivity.this);
		currentMedia = new CommentDetail();
	}

	/**
	 * Both actions must be registered before loadHome posts, or the response has no receiver.
	 * onDestroy unregisters the same two actions.
	 */
	private void registerApiListeners()
	{
		RequestManager.getInstance(getApplicationContext()).registerListener(ApiAction.HOME, this);
		RequestManager.getInstance(getApplicationContext()).registerListener(ApiAction.FAV_UNFAV, this);
	}

	/**
	 * Also assigns the static notificationDot and favUnfavIcon. Its final setupViewPager call
	 * creates the tabs while the lists are still empty.
	 */
	private void bindViews()
	{
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		this.setSupportActionBar(toolbar);

		rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
		clickableLayout = (RelativeLayout) findViewById(R.id.layout_clickable);
		notificationDot = (RelativeLayout) findViewById(R.id.rl_notification_dot);

		discussionVideoImage = (ImageView) findViewById(R.id.iv_discussion_vid);
		favUnfavIcon = (ImageView) findViewById(R.id.iv_fav_unfav);
		homeIcon = (ImageView) findViewById(R.id.iv_home);
		settingsIcon = (ImageView) findViewById(R.id.iv_menu_settings);
		favIcon = (ImageView) findViewById(R.id.fav_iv);
		notificationIcon = (ImageView) findViewById(R.id.notification_iv);
		uploadIcon = (ImageView) findViewById(R.id.upload_iv);
		searchIcon = (ImageView) findViewById(R.id.search_iv);
		menuIcon = (ImageView) findViewById(R.id.menu_iv);

		outletNameText = (TextView) findViewById(R.id.tv_suboutlet_name);
		durationText = (TextView) findViewById(R.id.tv_duration);
		viewsText = (TextView) findViewById(R.id.tv_no_of_views);
		titleText = (TextView) findViewById(R.id.tv_title);

		setupViewPager();
	}

	// Creates the tabs on the first call; afterwards pushes the latest lists into the existing fragments.
	private void setupViewPager()
	{
		// The argument bundles are built on every call, but only the first-call branch uses them.
		Bundle newsFeedArgs = new Bundle();
		newsFeedArgs.putSerializable("newsfeeds", newsFeeds);

		Bundle topTrendingArgs = new Bundle();
		topTrendingArgs.putSerializable("toptrending", topTrending);

		Bundle recentlyUploadedArgs = new Bundle();
		recentlyUploadedArgs.putSerializable("recentlyUploaded", recentlyUploaded);
		recentlyUploadedArgs.putBoolean("KEY_IS_FROM_HOME", true);

		if (!tabsInitialized)
		{
			newsFeedFragment = new NewsFeedFragment();
			newsFeedFragment.setArguments(newsFeedArgs);

			topTrendingFragment = new HomeTopTrendingFragment();
			topTrendingFragment.setArguments(topTrendingArgs);

			recentlyUploadedFragment = new RecentlyUploadedFragment();
			recentlyUploadedFragment.setArguments(recentlyUploadedArgs);

			viewPager = (ViewPager) findViewById(R.id.viewpager);
			// The order of the addFragment calls sets the tab positions: 0 is the news feed, 1 top
			// trending and 2 recently uploaded.
			TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
			adapter.addFragment(newsFeedFragment, getResources().getString(R.string.title_tab_news_feed));
			adapter.addFragment(topTrendingFragment, getResources().getString(R.string.title_tab_top_trending));
			adapter.addFragment(recentlyUploadedFragment, getResources().getString(R.string.title_tab_recently_uploaded));
			viewPager.setAdapter(adapter);

			TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
			// The tab labels come from TabPagerAdapter.getPageTitle, in the same order.
			tabLayout.setupWithViewPager(viewPager);

			tabsInitialized = true;
		}
		else
		{
			// An empty news feed opens the Top Trending tab (position 1). For example, a response
			// with zero newsfeeds lands on Top Trending, while one with three lands on News Feed.
			if (newsFeeds.size() == 0)
			{
				viewPager.setCurrentItem(1);
			}
			else
			{
				viewPager.setCurrentItem(0);
			}

			// Arguments only seed a fragment before it is attached, so later data goes through
			// these setters on the same instances the adapter holds.
			newsFeedFragment.setFeeds(newsFeeds);
			topTrendingFragment.setMedias(topTrending);
			recentlyUploadedFragment.setItems(recentlyUploaded);
		}

	}

	/**
	 * Only prepares the dialog; loadHome shows it. Making it non-cancelable keeps it on screen
	 * until onResponse or onError dismisses it.
	 */
	private void showLoadingState()
	{
		homeIcon.setImageResource(R.drawable.nav_home_active);

		progressDialog.setMessage("Loading.....");
		progressDialog.setCancelable(false);
	}

	/**
	 * Copies currentMedia into the header views, then calls setupViewPager so the freshly parsed
	 * lists reach the tabs in the same pass.
	 */
	private void updateDetailsView()
	{
		Picasso.with(appContext)
				.load(currentMedia.getThumbnailUrl())
				.placeholder(R.drawable.img_placeholder)
				.into(discussionVideoImage);

		outletNameText.setText(currentMedia.getSubOutletName());
		durationText.setText(currentMedia.getDuration());
		viewsText.setText(currentMedia.getViewCount());
		titleText.setText(currentMedia.getTitle());

		MainActivity.favUnfavIcon.setImageResource(currentMedia.isFavourite() ? R.drawable.ic_rate_yellow : R.drawable.ic_rate_white);

		// The unavailable overlay shows only when currentMedia has no media id, which matches the
		// check in onClick that blocks opening details.
		if (currentMedia.getMediaId() == null)
		{
			findViewById(R.id.iv_unavailable).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.iv_unavailable).setVisibility(View.GONE);
		}

		setupViewPager();
	}

	/**
	 * Sends the media id, user id and auth token. The reply is handled by the FAV_UNFAV branch of
	 * onResponse, which only acts when the status is "4".
	 */
	private void sendFavUnfavRequest()
	{
		if (AppUtils.isNetworkConnected(appContext))
		{
			Map<String, String> params = new HashMap<>();
			params.put("media_id", currentMedia.getMediaId());
			params.put("user_id", AppPreferences.getString(appContext, "user_id"));
			params.put("mobile_auth_token", AppPreferences.getString(appContext, "mobile_auth_token"));

			RequestManager.getInstance(getApplicationContext()).postRequest(ApiAction.FAV_UNFAV, UrlBuilder.buildUrl("fav_unfav"), params);
		}
		else
		{
			// When offline, toggleFavorite has already flipped the local flag and icon before this
			// message appears.
			Snackbar snackbar = Snackbar.make(rootLayout, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT);
			snackbar.show();
		}
	}

	/**
	 * The flag, the icon and the three tabs all change first; the server request comes last.
	 */
	private void toggleFavorite()
	{
		if (currentMedia.isFavourite())
		{
			currentMedia.setFavourite(false);
			MainActivity.favUnfavIcon.setImageResource(R.drawable.ic_rate_white);
		}
		else
		{
			currentMedia.setFavourite(true);
			MainActivity.favUnfavIcon.setImageResource(R.drawable.ic_rate_yellow);
		}

		refreshFragments(currentMedia);
		sendFavUnfavRequest();
	}

	/**
	 * Each fragment matches entries by media id, so the same video appearing in several tabs gets
	 * the same favourite state everywhere.
	 */
	public void refreshFragments(CommentDetail currentMedia)
	{
		newsFeedFragment.updateFavourite(currentMedia.getMediaId(), currentMedia.isFavourite());
		topTrendingFragment.updateFavouriteState(currentMedia.getMediaId(), currentMedia.isFavourite());
		recentlyUploadedFragment.updateFavouriteState(currentMedia.getMediaId(), currentMedia.isFavourite());
	}

	@Override
	public void onError(ApiAction action, VolleyError error)
	{
		// Dismissed for every action, so a failed home load does not leave the non-cancelable
		// dialog on screen.
		progressDialog.dismiss();

		if (action.equals(ApiAction.USER_LOGIN_VALIDATE))
		{
			Log.e("VolleySingleton", "VolleyError USER_LOGIN_VALIDATE==> " + error.toString());
		}
	}

	@Override
	public void onResponse(ApiAction action, String data)
	{
		// Dismissed before parsing, so any exception in the parse still leaves the dialog closed.
		progressDialog.dismiss();

		if (action.equals(ApiAction.HOME))
		{
			Log.e("VolleySingleton", "Response " + data);

			JSONObject response = null;
			String status = "", msg = "";

			try
			{
				response = new JSONObject(data);

				// The payload sits under "data". If that key is absent, response becomes null and
				// the next call throws, which the catch below absorbs.
				response = response.optJSONObject("data");
				// Any badge other than "0", including an empty string when the key is missing,
				// marks notifications as unread. A badge of "3" stores true, and "0" stores false.
				String badge = response.optString("badge");

				status = response.optString("status");
				msg = response.optString("msg");

				if (AppPreferences.getBoolean(appContext, "isUserLoggedIn"))
				{
					AppPreferences.putBoolean(MainActivity.this, AppPreferences.getString(MainActivity.this, "user_id") + "isUnreadNotification", !badge.equalsIgnoreCase("0"));
				}

				MainActivity.updateNotificationDot();

				// "1" is the only status that updates currentMedia, the three lists and the views.
				if (status.equals("1"))
				{
					hasMoreItems = response.optString("view_more").equalsIgnoreCase("1");

					Log.e("VolleySingleton", "Status Message " + status);

					JSONObject details = response.optJSONObject("details");

					// If discussion_video or details is absent, the resulting null dereference
					// jumps to the catch before any list is rebuilt.
					JSONObject discussionVideo = details.optJSONObject("discussion_video");

					// Fills the existing currentMedia instead of creating a new one. Any key
					// missing from the JSON becomes an empty string through optString.
					currentMedia.setMediaId(discussionVideo.optString("id"));
					currentMedia.setUserId(discussionVideo.optString("user_id"));
					currentMedia.setOutletId(discussionVideo.optString("outlet_id"));
					currentMedia.setSubOutletId(discussionVideo.optString("sub_outlet_id"));
					currentMedia.setOtherSubOutlet(discussionVideo.optString("other_sub_outlet"));
					currentMedia.setMediaType(discussionVideo.optString("media_type"));
					currentMedia.setFormat(discussionVideo.optString("format"));
					currentMedia.setTitle(discussionVideo.optString("title"));
					currentMedia.setMediaSlug(discussionVideo.optString("media_slug"));
					currentMedia.setDescription(discussionVideo.optString("description"));
					currentMedia.setThumbnailUrl(discussionVideo.optString("thumb_image"));
					currentMedia.setLargeImage(discussionVideo.optString("large_image"));
					currentMedia.setMediaName(discussionVideo.optString("media_name"));
					currentMedia.setDuration(discussionVideo.optString("duration"));
					currentMedia.setTags(discussionVideo.optString("tags"));
					currentMedia.setStance(discussionVideo.optString("stance"));
					currentMedia.setStatus(discussionVideo.optString("status"));
					currentMedia.setApprovedDate(discussionVideo.optString("approved_date"));
					currentMedia.setTotalComments(discussionVideo.optString("comments"));
					currentMedia.setCreatedAs(discussionVideo.optString("created_as"));
					currentMedia.setViewCount(discussionVideo.optString("views"));
					currentMedia.setLikes(discussionVideo.optString("likes"));
					currentMedia.setDislikes(discussionVideo.optString("dislikes"));
					currentMedia.setCreated(discussionVideo.optString("created"));
					currentMedia.setModified(discussionVideo.optString("modified"));
					currentMedia.setOutletName(discussionVideo.optString("outlet_name"));
					currentMedia.setUserName(discussionVideo.optString("user_name"));
					currentMedia.setProfileImage(discussionVideo.optString("profile_image"));
					currentMedia.setName(discussionVideo.optString("name"));
					currentMedia.setSubOutletName(discussionVideo.optString("sub_outlet_name"));
					// is_fav "1", in any letter case, means favourite; every other value,
					// including a missing key, means not.
					currentMedia.setFavourite(discussionVideo.optString("is_fav").equalsIgnoreCase("1"));

					// The local variable shadows the field, so the field is always reached as
					// this.newsFeeds.
					JSONArray newsFeeds = details.optJSONArray("newsfeeds");

					// A missing array keeps the previous list. An array that is present but empty
					// replaces it with an empty list, which later selects tab 1 in setupViewPager.
					if (newsFeeds != null)
					{
						this.newsFeeds = new ArrayList<>();

						for (int i = 0; i < newsFeeds.length(); i++)
						{
							// A non-object entry gives null here, and the exception that follows
							// ends the parse in the catch before updateDetailsView runs.
							JSONObject item = newsFeeds.optJSONObject(i);

							CommentDetail detail = new CommentDetail();

							// News feed entries map fewer fields than the video lists, and they
							// add orders and newsfeed_slug.
							detail.setMediaId(item.optString("id"));
							detail.setOutletId(item.optString("outlet_id"));
							detail.setMediaType(item.optString("media_type"));
							detail.setFormat(item.optString("format"));
							detail.setTitle(item.optString("title"));
							detail.setDescription(item.optString("description"));
							detail.setThumbnailUrl(item.optString("thumb_image"));
							detail.setLargeImage(item.optString("large_image"));
							detail.setMediaName(item.optString("media_name"));
							detail.setDuration(item.optString("duration"));
							detail.setStatus(item.optString("status"));
							detail.setViewCount(item.optString("views"));
							detail.setCreated(item.optString("created"));
							detail.setModified(item.optString("modified"));
							detail.setSubOutletName(item.optString("sub_outlet_name"));
							detail.setOrders(item.optString("orders"));
							detail.setNewsfeedSlug(item.optString("newsfeed_slug"));
							detail.setFavourite(item.optString("is_fav").equalsIgnoreCase("1"));

							this.newsFeeds.add(detail);
						}
					}

					// Uses the same field mapping as the discussion video, applied to each
					// element.
					JSONArray topTrending = details.optJSONArray("top_trending");

					if (topTrending != null)
					{
						this.topTrending = new ArrayList<>();

						for (int i = 0; i < topTrending.length(); i++)
						{
							JSONObject item = topTrending.optJSONObject(i);

							CommentDetail video = new CommentDetail();

							video.setMediaId(item.optString("id"));
							video.setUserId(item.optString("user_id"));
							video.setOutletId(item.optString("outlet_id"));
							video.setSubOutletId(item.optString("sub_outlet_id"));
							video.setOtherSubOutlet(item.optString("other_sub_outlet"));
							video.setMediaType(item.optString("media_type"));
							video.setFormat(item.optString("format"));
							video.setTitle(item.optString("title"));
							video.setMediaSlug(item.optString("media_slug"));
							video.setDescription(item.optString("description"));
							video.setThumbnailUrl(item.optString("thumb_image"));
							video.setLargeImage(item.optString("large_image"));
							video.setMediaName(item.optString("media_name"));
							video.setDuration(item.optString("duration"));
							video.setTags(item.optString("tags"));
							video.setStance(item.optString("stance"));
							video.setStatus(item.optString("status"));
							video.setApprovedDate(item.optString("approved_date"));
							video.setTotalComments(item.optString("comments"));
							video.setCreatedAs(item.optString("created_as"));
							video.setViewCount(item.optString("views"));
							video.setLikes(item.optString("likes"));
							video.setDislikes(item.optString("dislikes"));
							video.setCreated(item.optString("created"));
							video.setModified(item.optString("modified"));
							video.setOutletName(item.optString("outlet_name"));
							video.setUserName(item.optString("user_name"));
							video.setProfileImage(item.optString("profile_image"));
							video.setName(item.optString("name"));
							video.setSubOutletName(item.optString("sub_outlet_name"));
							video.setFavourite(item.optString("is_fav").equalsIgnoreCase("1"));

							this.topTrending.add(video);
						}
					}

					// Uses the same per-item mapping as top_trending.
					JSONArray recentlyUploaded = details.optJSONArray("recently_uploaded");

					if (recentlyUploaded != null)
					{
						this.recentlyUploaded = new ArrayList<>();

						for (int i = 0; i < recentlyUploaded.length(); i++)
						{
							JSONObject item = recentlyUploaded.optJSONObject(i);

							CommentDetail video = new CommentDetail();

							video.setMediaId(item.optString("id"));
							video.setUserId(item.optString("user_id"));
							video.setOutletId(item.optString("outlet_id"));
							video.setSubOutletId(item.optString("sub_outlet_id"));
							video.setOtherSubOutlet(item.optString("other_sub_outlet"));
							video.setMediaType(item.optString("media_type"));
							video.setFormat(item.optString("format"));
							video.setTitle(item.optString("title"));
							video.setMediaSlug(item.optString("media_slug"));
							video.setDescription(item.optString("description"));
							video.setThumbnailUrl(item.optString("thumb_image"));
							video.setLargeImage(item.optString("large_image"));
							video.setMediaName(item.optString("media_name"));
							video.setDuration(item.optString("duration"));
							video.setTags(item.optString("tags"));
							video.setStance(item.optString("stance"));
							video.setStatus(item.optString("status"));
							video.setApprovedDate(item.optString("approved_date"));
							video.setTotalComments(item.optString("comments"));
							video.setCreatedAs(item.optString("created_as"));
							video.setViewCount(item.optString("views"));
							video.setLikes(item.optString("likes"));
							video.setDislikes(item.optString("dislikes"));
							video.setCreated(item.optString("created"));
							video.setModified(item.optString("modified"));
							video.setOutletName(item.optString("outlet_name"));
							video.setUserName(item.optString("user_name"));
							video.setProfileImage(item.optString("profile_image"));
							video.setName(item.optString("name"));
							video.setSubOutletName(item.optString("sub_outlet_name"));
							video.setFavourite(item.optString("is_fav").equalsIgnoreCase("1"));

							this.recentlyUploaded.add(video);
						}
					}

					// Runs only after all three arrays are parsed, so the header and every tab
					// refresh together.
					updateDetailsView();
				}
				else if (AppPreferences.getBoolean(appContext, "isUserLoggedIn") && status.equals("4"))
				{
					// Session rejected by the server: log out and reload as a guest.
					AppPreferences.putBoolean(appContext, "isUserLoggedIn", false);
					// With the flag now false, loadHome sends no user_id or token, so the reload
					// happens as a guest.
					loadHome();
				}
				else
				{
					// Any other status, or "4" while already logged out, shows the server's msg,
					// which may be empty.
					hasMoreItems = false;

					Snackbar snackbar = Snackbar.make(rootLayout, msg, Snackbar.LENGTH_SHORT);

					snackbar.show();
				}
			}
			catch (Exception e)
			{
				// Every JSON or null-dereference failure in the HOME branch ends here; nothing is
				// shown and the views keep their previous state.
				e.printStackTrace();
			}
		}
		else if (action.equals(ApiAction.FAV_UNFAV))
		{
			JSONObject jsonObject = null;
			try
			{
				jsonObject = new JSONObject(data);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				// A body that is not valid JSON is ignored; the locally toggled favourite state
				// remains.
				return;
			}

			JSONObject result = jsonObject.optJSONObject("data");
			if (result == null)
				return;

			String status = result.optString("status");
			String msg = result.optString("msg");

			// Only a rejected session is acted on: the message is shown, the login flag is cleared
			// and the screen reloads as a guest.
			if (AppPreferences.getBoolean(appContext, "isUserLoggedIn") && status.equals("4"))
			{
				AppPreferences.putBoolean(appContext, "isUserLoggedIn", false);

				Snackbar snackbar = Snackbar.make(rootLayout, msg, Snackbar.LENGTH_SHORT);
				snackbar.show();
				loadHome();
			}
		}
	}

	/**
	 * Always asks for the first page ("page" "0"). It adds credentials only while logged in, and
	 * shows the dialog before posting so it covers the wait.
	 */
	public void loadHome()
	{
		if (AppUtils.isNetworkConnected(appContext))
		{
			progressDialog.show();

			Map<String, String> params = new HashMap<>();

			if (AppPreferences.getBoolean(appContext, "isUserLoggedIn"))
			{
				params.put("user_id", AppPreferences.getString(appContext, "user_id"));
				params.put("mobile_auth_token", AppPreferences.getString(appContext, "mobile_auth_token"));
			}

			params.put("page", "0");

			RequestManager.getInstance(getApplicationContext()).postRequest(ApiAction.HOME, UrlBuilder.buildUrl("home"), params);
		}
		else
		{
			Snackbar snackbar = Snackbar.make(rootLayout, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT);
			snackbar.show();
		}
	}

	// Request 9 returns from the media details screen, request 10 from the other screens that require a reload.
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
				case 9:
					// Replaces the shared record with the one returned by the details screen, then
					// syncs the star icon to its favourite flag.
					currentMedia = (CommentDetail) intent.getSerializableExtra("KEY_MEDIA");
					MainActivity.favUnfavIcon.setImageResource(currentMedia.isFavourite() ? R.drawable.ic_rate_yellow : R.drawable.ic_rate_white);

					// The header and tabs are rebuilt from the server only when the details screen
					// asked for a refresh.
					if (currentMedia.isRefreshRequired())
					{
						loadHome();
					}

					break;

				case 10:
					// Every screen started with code 10 forces a full reload once it returns OK.
					loadHome();
					break;

				default:
					break;
			}
		}
	}

	// Exits only when back is pressed twice within 2.5 seconds.
	@Override
	public void onBackPressed()
	{
		if (backPressedOnce)
		{
			super.onBackPressed();
			return;
		}

		// The first press only arms the flag and shows the hint; a second press while armed falls
		// through to the default back behaviour.
		this.backPressedOnce = true;

		MessageDisplay.showMessage(MainActivity.this, rootLayout, "Please click back again to exit", 2, true);

		// Runs on the UI thread's looper, because onBackPressed is called there; after 2500 ms the
		// next press counts as a first press again.
		new Handler().postDelayed(() -> backPressedOnce = false, 2500);
	}

	@Override
	public void onClick(View v)
	{
		// The network check gates every tap, including ones that only open local screens such as
		// settings or search.
		if (!AppUtils.isNetworkConnected(MainActivity.this))
		{
			Snackbar snackbar = Snackbar.make(rootLayout, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT);
			snackbar.show();

			return;
		}

		switch (v.getId())
		{
			case R.id.iv_discussion_vid:

				// Does nothing while no featured video is loaded, so the details screen never
				// receives a record without an id.
				if (currentMedia.getMediaId() != null)
				{
					startActivityForResult(new Intent(appContext, MediaDetailsActivity.class).putExtra("KEY_MEDIA", currentMedia), 9);
				}

				break;

			case R.id.fav_iv:

				// Actions that need an account show the login popup instead of navigating when the
				// user is logged out.
				if (AppPreferences.getBoolean(appContext, "isUserLoggedIn"))
				{
					Intent openFavorites = new Intent(appContext, MyFavoriteActivity.class);

					startActivityForResult(openFavorites, 10);
				}
				else
				{
					AppUtils.showSimpleLoginPopup(appContext);
				}

				break;

			case R.id.iv_fav_unfav:

				if (AppPreferences.getBoolean(appContext, "isUserLoggedIn"))
				{
					toggleFavorite();
				}
				else
				{
					AppUtils.showSimpleLoginPopup(appContext);
				}

				break;

			case R.id.notification_iv:

				if (AppPreferences.getBoolean(appContext, "isUserLoggedIn"))
				{
					Intent i = new Intent(appContext, NotificationsActivity.class);

					startActivityForResult(i, 10);
				}
				else
				{
					AppUtils.showSimpleLoginPopup(appContext);
				}

				break;

			case R.id.iv_menu_settings:

				if (AppPreferences.getBoolean(appContext, "isUserLoggedIn"))
				{
					// The settings screen depends on login state. It is started without a request
					// code, so returning from it never reloads the home.
					Intent i = new Intent(appContext, SettingsActivityLoggedInUser.class);

					startActivity(i);
				}
				else
				{
					Intent i = new Intent(appContext, SettingsActivity.class);

					startActivity(i);
				}

				break;

			case R.id.search_iv:

				Intent openSearch = new Intent(appContext, SearchActivity.class);

				startActivityForResult(openSearch, 10);

				break;

			case R.id.menu_iv:

				Intent openMenu = new Intent(appContext, OutletMenuActivity.class);

				startActivityForResult(openMenu, 10);

				break;

			case R.id.tv_suboutlet_name:

				// Hands the featured video's outlet and sub-outlet ids and names to the records
				// screen.
				Intent intentSuboutlet = new Intent(appContext, SuboutletRecordsActivity.class);
				intentSuboutlet.putExtra("KEY_OUTLET_ID", currentMedia.getOutletId());
				intentSuboutlet.putExtra("KEY_OUTLET_NAME", currentMedia.getOutletName());
				intentSuboutlet.putExtra("KEY_SUBOUTLET_ID", currentMedia.getSubOutletId());
				intentSuboutlet.putExtra("KEY_SUBOUTLET_NAME", currentMedia.getSubOutletName());

				startActivity(intentSuboutlet);

				break;

			case R.id.upload_iv:

				if (AppPreferences.getBoolean(appContext, "isUserLoggedIn"))
				{
					Intent i = new Intent(appContext, UploadActivity.class);

					startActivityForResult(i, 10);
				}
				else
				{
					AppUtils.showSimpleLoginPopup(appContext);
				}

				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Must be set before loadHome, whose network check and preference reads use it.
		appContext = MainActivity.this;

		// The order matters: views first, then state and the dialog, then showLoadingState (which
		// needs the dialog), then listeners. Registration precedes loadHome so the HOME reply
		// reaches onResponse.
		bindViews();
		initState();
		showLoadingState();
		bindClickListeners();
		registerApiListeners();

		loadHome();
	}

	@Override
	protected void onDestroy()
	{
		// Unregistering both actions stops RequestManager from calling back into this destroyed
		// instance.
		MainActivity.isActive = false;
		RequestManager.getInstance(getApplicationContext()).unregisterListener(ApiAction.HOME, this);
		RequestManager.getInstance(getApplicationContext()).unregisterListener(ApiAction.FAV_UNFAV, this);

		super.onDestroy();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// isVisible is true only between onStart and onStop, and updateNotificationDot checks it.
		MainActivity.isVisible = true;
		MainActivity.updateNotificationDot();
	}

	@Override
	protected void onStop()
	{
		// Cleared before super.onStop, so any updateNotificationDot call from then on is a no-op
		// until the next onStart.
		MainActivity.isVisible = false;

		super.onStop();
	}

	/**
	 * Returns the same fragment instances it was given instead of building new ones in getItem, so
	 * the fragment fields in MainActivity refer to the tabs on screen. The fragments and titles
	 * lists stay parallel by index.
	 */
	class TabPagerAdapter extends FragmentStatePagerAdapter
	{
		private final List<android.support.v4.app.Fragment> fragments = new ArrayList<android.support.v4.app.Fragment>();
		private final List<String> titles = new ArrayList<String>();

		public TabPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		/**
		 * setupViewPager adds all three fragments before setAdapter, so the count is fixed at 3
		 * when the pager first reads it.
		 */
		public void addFragment(android.support.v4.app.Fragment fragment, String title)
		{
			fragments.add(fragment);
			titles.add(title);
		}

		@Override
		public int getCount()
		{
			return fragments.size();
		}

		@Override
		public android.support.v4.app.Fragment getItem(int position)
		{
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return titles.get(position);
		}
	}
}
