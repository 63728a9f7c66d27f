/*
 * Shows two tabs of media for one sub-outlet, recently uploaded and all content, both filled from
 * a single sub_outlet_record POST. onCreate builds the views and the still-empty tabs first. It
 * then reads the outlet and sub-outlet ids and names from the intent, fills the header and starts
 * the load. onResponse parses both JSON arrays into fresh lists of CommentDetail and passes them
 * to the existing fragments through setupTabs. The activity registers for SUBOUTLET_RECORD replies
 * in onCreate and unregisters in onDestroy; a status of "4" for a logged-in user clears the login
 * flag and repeats the request without credentials.
 */
package com.TalraVio.Activities;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalraVio.R;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.model.CommentDetail;
import com.TalraVio.fragments.SuboutletRecordsFragment;
import com.TalraVio.fragments.TopTrendingFragment;
import com.TalraVio.network.RequestManager;
import com.TalraVio.network.RequestManager.ApiAction;
import com.TalraVio.network.ResponseListener;
import com.TalraVio.network.UrlBuilder;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible to handle the functionality related to the list of
 * videos available for a particular SubOutlet
 */
public class SuboutletRecordsActivity extends BaseActivity implements
		View.OnClickListener, ResponseListener {

	private RelativeLayout rootLayout;
	private ImageView backButton;
	private TextView toolbarTitle, outletNameView;
	private ProgressDialog progressDialog;
	ProgressBar progressBar;
	private SuboutletRecordsFragment recentlyUploadedFragment;
	private TopTrendingFragment allContentFragment;
	/**
	 * Filled only from the intent; each id stays null when its extra is absent and is then put
	 * into the request parameters as null.
	 */
	public String subOutletId, outletId;
	private String outletName, subOutletName;
	/**
	 * Both lists are replaced by new list objects on every successful response rather than
	 * cleared, so the fragments must be handed the new lists each time.
	 */
	private ArrayList<CommentDetail> allContent = new ArrayList<CommentDetail>();
	private ArrayList<CommentDetail> recentlyUploaded = new ArrayList<CommentDetail>();
	/**
	 * False until setupTabs first builds the pager; after that, setupTabs only pushes the current
	 * lists into the two fragments.
	 */
	private boolean tabsInitialized = false;
	/**
	 * Set from the response's view_more and content_view_more values, reset to false on a failed
	 * status, and readable outside this class.
	 */
	public boolean hasMoreRecentlyUploaded = false;
	public boolean hasMoreAllContent = false;
	private Context context;
	private void setupListeners() {
		backButton.setOnClickListener(this);
	}

	/**
	 * Each id and name is copied only when its extra is present. The progress dialog is also
	 * created here, so this must run before setupHeader configures the dialog and loadRecords
	 * shows it.
	 */
	private void readIntentExtras() {
		progressDialog = new ProgressDialog(this);
		if (getIntent().getStringExtra("KEY_OUTLET_ID") != null) {
			outletId = getIntent().getStringExtra("KEY_OUTLET_ID");
		}
		if (getIntent().getStringExtra("KEY_OUTLET_NAME") != null) {
			outletName = getIntent().getStringExtra("KEY_OUTLET_NAME");
		}
		if (getIntent().getStringExtra("KEY_SUBOUTLET_ID") != null) {
			subOutletId = getIntent().getStringExtra("KEY_SUBOUTLET_ID");
		}
		if (getIntent().getStringExtra("KEY_SUBOUTLET_NAME") != null) {
			subOutletName = getIntent().getStringExtra("KEY_SUBOUTLET_NAME");
		}
	}

	/**
	 * Pairs with the unregister call in onDestroy.
	 */
	private void registerResponseListener() {
		RequestManager.getInstance(getApplicationContext()).registerListener(
				ApiAction.SUBOUTLET_RECORD, this);
	}

	/**
	 * Runs before readIntentExtras in onCreate, so the tabs are built while both lists are still
	 * empty.
	 */
	private void initViews() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
		backButton = (ImageView) findViewById(R.id.iv_back);
		toolbarTitle = (TextView) findViewById(R.id.title_toolbar);
		outletNameView = (TextView) findViewById(R.id.tv_outlet_name);
		setupTabs();
	}

	private void setupTabs() {
		// First call: each fragment gets its list in its argument bundle, under "recentlyUploaded"
		// or "toptrending", and the pager adds them in tab order: recently uploaded at position 0
		// and all content at 1.
		if (!tabsInitialized) {
			Bundle recentlyUploadedArgs = new Bundle();
			recentlyUploadedArgs.putSerializable("recentlyUploaded", recentlyUploaded);
			recentlyUploadedFragment = new SuboutletRecordsFragment();
			recentlyUploadedFragment.setArguments(recentlyUploadedArgs);
			Bundle allContentArgs = new Bundle();
			allContentArgs.putSerializable("toptrending", allContent);
			allContentFragment = new TopTrendingFragment();
			allContentFragment.setArguments(allContentArgs);
			ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
			RecordsPagerAdapter adapter = new RecordsPagerAdapter(
					getSupportFragmentManager());
			adapter.addFragment(recentlyUploadedFragment,
					getResources().getString(R.string.title_tab_recently_uploaded));
			adapter.addFragment(allContentFragment,
					getResources().getString(R.string.title_tab_all_content));
			viewPager.setAdapter(adapter);
			final TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
			tabs.setupWithViewPager(viewPager);
			// Fixed mode with fill gravity splits the width evenly between the two tabs.
			tabs.setTabMode(TabLayout.MODE_FIXED);
			tabs.setTabGravity(TabLayout.GRAVITY_FILL);
			tabsInitialized = true;
		} else {
			// Later calls pass the lists most recently built by onResponse to the fragments
			// created on the first call.
			allContentFragment.setMediaItems(allContent);
			recentlyUploadedFragment.setItems(recentlyUploaded);
		}
	}

	/**
	 * Relies on readIntentExtras having run first, because it uses the dialog created there and
	 * the names read there.
	 */
	private void setupHeader() {
		progressDialog.setMessage("Loading.....");
		progressDialog.setCancelable(false);

		toolbarTitle.setText(subOutletName);
		outletNameView.setText(outletName);
	}

	/**
	 * Called from onResponse after both lists are rebuilt; the tabs already exist by then, so this
	 * always takes setupTabs' update branch.
	 */
	private void refreshTabs() {
		setupTabs();
	}

	/**
	 * Keeps fragments and titles in two parallel lists filled by addFragment, so index i of each
	 * list belongs to the same tab; getCount follows the fragment list.
	 */
	class RecordsPagerAdapter extends FragmentStatePagerAdapter {
		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();

		public RecordsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suboutlets);
		progressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleSmall);
		context = SuboutletRecordsActivity.this;
		// Order matters: views first, because setupHeader writes to them; then the intent extras,
		// which the header and the request use; then the header, the listeners, the registration
		// and finally the request.
		initViews();
		readIntentExtras();
		setupHeader();
		setupListeners();
		registerResponseListener();
		loadRecords();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
			case R.id.iv_back:
				onBackPressed();
				break;
		}
	}

	/**
	 * Always requests page 0 with view_name "details". user_id and mobile_auth_token are added
	 * only while the isUserLoggedIn preference is true, so a retry after a status "4" logout goes
	 * out without them. Offline, only a snackbar is shown; no dialog appears and no request is
	 * sent.
	 */
	public void loadRecords() {
		if (AppUtils.isNetworkConnected(context)) {
			progressDialog.show();
			Map<String, String> params = new HashMap<String, String>();
			params.put("outlet_id", outletId);
			params.put("sub_outlet_id", subOutletId);
			params.put("view_name", "details");
			params.put("page", "0");
			if (AppPreferences.getBoolean(context,
					"isUserLoggedIn")) {
				params.put("user_id", AppPreferences.getString(context,
						"user_id"));
				params.put(
						"mobile_auth_token",
						AppPreferences.getString(context,
								"mobile_auth_token"));
			}
			RequestManager.getInstance(getApplicationContext()).postRequest(
					ApiAction.SUBOUTLET_RECORD,
					UrlBuilder.buildUrl("sub_outlet_record"),
					params);

		} else {
			Snackbar.make(rootLayout, getResources().
					getString(R.string.network_message), Snackbar.LENGTH_SHORT).
					show();
		}
	}

	@Override
	public void onResponse(ApiAction action, String response) {
		// The dialog is dismissed before the action is checked, so any reply delivered to this
		// listener closes it.
		progressDialog.dismiss();
		if (action.equals(ApiAction.SUBOUTLET_RECORD)) {
			Log.e("VolleySingleton", "Response " + response);
			try {
				JSONObject jResponse = new JSONObject(response);
				// A missing "data" or "details" object throws inside the try and is swallowed by
				// the catch below, so both lists and the tabs keep their earlier content.
				JSONObject jObjData = jResponse.optJSONObject("data");
				String status = jObjData.optString("status");
				String msg = jObjData.optString("msg");
				// Status "1" is success. A view_more of "1", in any case, sets the flag; "0",
				// other text or an absent key, which optString returns as "", leaves it false.
				if (status.equals("1")) {
					hasMoreRecentlyUploaded =
							jObjData.optString("view_more").equalsIgnoreCase("1");
					hasMoreAllContent =
							jObjData.optString("content_view_more").equalsIgnoreCase("1");
					Log.e("VolleySingleton", "Status Message " + status);
					JSONObject jDetails = jObjData.optJSONObject("details");
					JSONArray jRecentlyUploaded = jDetails.
							optJSONArray("recently_uploaded");
					// A new list is built each time, so items from a previous response are never
					// mixed in; an absent array leaves the list empty.
					recentlyUploaded = new ArrayList<CommentDetail>();
					if (jRecentlyUploaded != null) {
						for (int i = 0; i < jRecentlyUploaded.length(); i++) {
							// Every field is read with optString, so a missing key becomes an
							// empty string instead of failing; is_fav equal to "1" marks the item
							// as a favourite.
							JSONObject jMediaDeatils = jRecentlyUploaded.optJSONObject(i);
							CommentDetail item = new CommentDetail();
							item.setMediaId(jMediaDeatils.optString("id"));
							item.setUserId(jMediaDeatils.optString("user_id"));
							item.setOutletId(jMediaDeatils.optString("outlet_id"));
							item.setSubOutletId(jMediaDeatils.optString("sub_outlet_id"));
							item.setOtherSubOutlet(jMediaDeatils.optString("other_sub_outlet"));
							item.setMediaType(jMediaDeatils.optString("media_type"));
							item.setFormat(jMediaDeatils.optString("format"));
							item.setTitle(jMediaDeatils.optString("title"));
							item.setMediaSlug(jMediaDeatils.optString("media_slug"));
							item.setDescription(jMediaDeatils.optString("description"));
							item.setThumbnailUrl(jMediaDeatils.optString("thumb_image"));
							item.setLargeImage(jMediaDeatils.optString("large_image"));
							item.setMediaName(jMediaDeatils.optString("media_name"));
							item.setDuration(jMediaDeatils.optString("duration"));
							item.setTags(jMediaDeatils.optString("tags"));
							item.setStance(jMediaDeatils.optString("stance"));
							item.setStatus(jMediaDeatils.optString("status"));
							item.setApprovedDate(jMediaDeatils.optString("approved_date"));
							item.setTotalComments(jMediaDeatils.optString("comments"));
							item.setCreatedAs(jMediaDeatils.optString("created_as"));
							item.setViewCount(jMediaDeatils.optString("views"));
							item.setLikes(jMediaDeatils.optString("likes"));
							item.setDislikes(jMediaDeatils.optString("dislikes"));
							item.setCreated(jMediaDeatils.optString("created"));
							item.setModified(jMediaDeatils.optString("modified"));
							item.setOutletName(jMediaDeatils.optString("outlet_name"));
							item.setUserName(jMediaDeatils.optString("user_name"));
							item.setProfileImage(jMediaDeatils.optString("profile_image"));
							item.setName(jMediaDeatils.optString("name"));
							item.setSubOutletName(jMediaDeatils.optString("sub_outlet_name"));
							item.setFavourite(jMediaDeatils.optString("is_fav").
									equalsIgnoreCase("1"));
							recentlyUploaded.add(item);
						}
					}
					JSONArray jAllContents = jDetails.
							optJSONArray("all_content");
					// Built in the same way and from the same keys as the recently uploaded items
					// above.
					allContent = new ArrayList<CommentDetail>();
					if (jAllContents != null) {
						for (int i = 0; i < jAllContents.length(); i++) {
							JSONObject jMediaDeatils = jAllContents.optJSONObject(i);
							CommentDetail item = new CommentDetail();
							item.setMediaId(jMediaDeatils.optString("id"));
							item.setUserId(jMediaDeatils.optString("user_id"));
							item.setOutletId(jMediaDeatils.optString("outlet_id"));
							item.setSubOutletId(jMediaDeatils.optString("sub_outlet_id"));
							item.setOtherSubOutlet(jMediaDeatils.optString("other_sub_outlet"));
							item.setMediaType(jMediaDeatils.optString("media_type"));
							item.setFormat(jMediaDeatils.optString("format"));
							item.setTitle(jMediaDeatils.optString("title"));
							item.setMediaSlug(jMediaDeatils.optString("media_slug"));
							item.setDescription(jMediaDeatils.optString("description"));
							item.setThumbnailUrl(jMediaDeatils.optString("thumb_image"));
							item.setLargeImage(jMediaDeatils.optString("large_image"));
							item.setMediaName(jMediaDeatils.optString("media_name"));
							item.setDuration(jMediaDeatils.optString("duration"));
							item.setTags(jMediaDeatils.optString("tags"));
							item.setStance(jMediaDeatils.optString("stance"));
							item.setStatus(jMediaDeatils.optString("status"));
							item.setApprovedDate(jMediaDeatils.optString("approved_date"));
							item.setTotalComments(jMediaDeatils.optString("comments"));
							item.setCreatedAs(jMediaDeatils.optString("created_as"));
							item.setViewCount(jMediaDeatils.optString("views"));
							item.setLikes(jMediaDeatils.optString("likes"));
							item.setDislikes(jMediaDeatils.optString("dislikes"));
							item.setCreated(jMediaDeatils.optString("created"));
							item.setModified(jMediaDeatils.optString("modified"));
							item.setOutletName(jMediaDeatils.optString("outlet_name"));
							item.setUserName(jMediaDeatils.optString("user_name"));
							item.setProfileImage(jMediaDeatils.optString("profile_image"));
							item.setName(jMediaDeatils.optString("name"));
							item.setSubOutletName(jMediaDeatils.optString("sub_outlet_name"));
							item.setFavourite(jMediaDeatils.optString("is_fav").
									equalsIgnoreCase("1"));
							allContent.add(item);
						}
					}
					refreshTabs();
				} else if (AppPreferences.getBoolean(context,
						"isUserLoggedIn") && status.
						equals("4")) {
					// Status "4" counts only while logged in. The flag is cleared before
					// loadRecords runs again, so the retry sends no credentials, and a second "4"
					// falls to the else branch instead of looping.
					AppPreferences.putBoolean(context,
							"isUserLoggedIn", false);
					Snackbar.make(rootLayout, msg, Snackbar.LENGTH_SHORT).
							show();
					loadRecords();
				}  else {
					// Any other status, or "4" when not logged in, clears both flags and shows the
					// server's msg.
					hasMoreRecentlyUploaded = false;
					hasMoreAllContent = false;
					Snackbar.make(rootLayout, msg, Snackbar.LENGTH_SHORT).
							show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (action.equals(ApiAction.FAV_UNFAV)) {
			// Only the expired-login case is handled for this action: unparseable JSON or a
			// missing "data" object returns quietly, and any status other than "4" while logged in
			// is ignored.
			JSONObject jResponse = null;
			try {
				jResponse = new JSONObject(response);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			JSONObject jObjData = jResponse.optJSONObject("data");
			if (jObjData == null)
				return;
			String status = jObjData.optString("status");
			String msg = jObjData.optString("msg");
			if (AppPreferences.getBoolean(context,
					"isUserLoggedIn") && status.
					equals("4")) {
				AppPreferences.putBoolean(context,
						"isUserLoggedIn", false);
				Snackbar.make(rootLayout, msg, Snackbar.LENGTH_SHORT).
						show();
				loadRecords();
			}
		}
	}

	@Override
	public void onError(ApiAction action, VolleyError error) {
		// Dismisses the dialog for every action; only a USER_LOGIN_VALIDATE error is logged, and
		// nothing is shown to the user.
		progressDialog.dismiss();
		if (action.equals(ApiAction.USER_LOGIN_VALIDATE)) {
			Log.e("VolleySingleton", "VolleyError USER_LOGIN_VALIDATE==> " + error.toString());
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the registration made in onCreate before the activity goes away.
		RequestManager.getInstance(getApplicationContext()).unregisterListener(ApiAction.SUBOUTLET_RECORD, this);
		super.onDestroy();
	}
}
