/*
 * Shows the comments of one media or newsfeed item and lets a logged-in user post comments,
 * replies and like/dislike votes, or open detail and upload screens from the list. onCreate binds
 * the views, reads the intent extras (which also creates the progress dialog and keyboard helper),
 * sets up the views and listeners, and registers with the RequestManager singleton. onStart then
 * calls fetchCommentDetails. Each server result returns through onResponse, keyed by ApiAction: it
 * either rebuilds the shared comments list, updates the vote totals at selectedPosition, or
 * refetches after a successful post. replyMode and parentCommentId decide whether the send button
 * posts a plain comment or a reply.
 */
package com.TalraVio.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.TalraVio.R;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.Utilities.KeyboardScrollHelper;
import com.TalraVio.adapters.CommentsAdapter;
import com.TalraVio.listener.CommentListener;
import com.TalraVio.model.Comment;
import com.TalraVio.model.CommentDetail;
import com.TalraVio.network.RequestManager;
import com.TalraVio.network.ResponseListener;
import com.TalraVio.network.UrlBuilder;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comments listing activity
 * 
 * @see BaseActivity
 *
 */
public class CommentsActivity extends BaseActivity implements
		View.OnClickListener, CommentListener, ResponseListener {

	/**
	 * Media object passed via intent
	 */
	private CommentDetail mediaItem;
	/**
	 * Ui Views
	 */
	private RecyclerView commentsList;
	private EditText commentInput;
	private RelativeLayout rootLayout;
	private ImageView backButton, uploadPicButton, sendButton, emptyView;

	/**
	 * Progress Dialog
	 */
	private ProgressDialog progressDialog;

	/**
	 * Set to this in onCreate and used for preferences, popups, intents and network checks.
	 */
	private Context context;

	/**
	 * keyBoardScrollHelper instance to listen for keyboard show/hide
	 */
	private KeyboardScrollHelper keyboardHelper;

	/**
	 * object of CommentsAdapter pushing data for list
	 */
	private CommentsAdapter commentsAdapter;

	/**
	 * String holding media id for fetching comments and the parent comment id
	 * for replies
	 */
	private String mediaId = "", parentCommentId = "";

	/**
	 * ArrayList holding comments for a media id
	 */
	private ArrayList<Comment> comments = new ArrayList<>();

	/**
	 * member variable to hold position whose comment like/dislike request is
	 * sent
	 */
	private int selectedPosition = -1;

	/**
	 * boolean telling whether this screen is opened from newsfeeds screen
	 */
	private boolean fromNewsfeeds = false;
	/**
	 * True while the next send goes out as a reply to parentCommentId. It is set by a reply tap
	 * and cleared on resume, or when the keyboard hides with empty input.
	 */
	private boolean replyMode = false;

	/**
	 * variable holding the comment id tapped by user from a notification
	 */
	private String selectedCommentId = "";
	/**
	 * Index in comments of the row whose id equals selectedCommentId, found while parsing; -1 if
	 * no row matched, in which case setupRecyclerView does not scroll.
	 */
	private int selectedIndex = -1;

	/**
	 * called on comment tap
	 */
	@Override
	public void onCommentClick(Comment comment) {
		// launch CommentDetailsActivity with the selected comment object
		startActivity(new Intent(context, CommentDetailsActivity.class)
				.putExtra("KEY_COMMENT", comment).putExtra(
						"KEY_IS_FROM_NEWSFEEDS", fromNewsfeeds));
	}

	/**
	 * callback when comment like/dislike button is clicked
	 */
	@Override
	public void onCommentStateChanged(Comment comment, int position,
			boolean isLiked) {
		// The position is kept for onResponse, which writes the server's totals back into this
		// same row once the COMMENT_LIKE_DISLIKE reply arrives.
		selectedPosition = position;
		if (selectedPosition != -1) {
			// -1 means no row; otherwise the list entry is replaced with the comment object the
			// adapter passed in.
			comments.set(selectedPosition, comment);
			// send network request to post like/dislike state
			sendLikeDislike(comment, isLiked);
		}
	}

	/**
	 * called from CommentsAdapter when embedded media row is tapped
	 */
	@Override
	public void onDetailClick(CommentDetail commentDetail) {
		// launch media details of that item
		Intent intent = new Intent(this, MediaDetailsActivity.class);
		// The extras mark the launch as coming from comments. navigateUpTo finishes this screen
		// and moves up to the activity the intent names.
		intent.putExtra("KEY_MEDIA", commentDetail)
				.putExtra("KEY_IS_FROM_NEWSFEEDS", fromNewsfeeds)
				.putExtra("KEY_IS_FROM_COMMENTS", true);
		NavUtils.navigateUpTo(this, intent);
	}

	@Override
	public void onError(RequestManager.ApiAction apiAction, VolleyError error) {
		// Only closes the dialog; no message is shown and the list keeps its current rows.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * ResponseListener method called from RequestManager on network request
	 * completes
	 */
	@Override
	public void onResponse(RequestManager.ApiAction apiAction, String response) {

		// Every action shows the dialog before its request, so each response closes it first.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// UPLOAD_DETAILS carries the comment listing fetched by fetchCommentDetails.
		if (apiAction.equals(RequestManager.ApiAction.UPLOAD_DETAILS)) {
			// The list is emptied before parsing, so a refetch after posting replaces rows instead
			// of appending duplicates; the adapter is notified so it does not keep showing stale
			// rows.
			comments.clear();
			if (commentsAdapter != null)
				commentsAdapter.notifyDataSetChanged();
			Log.e("VolleySingleton", "Response " + response);
			JSONObject data;
			try {
				// Expected shape is an object whose "data" member holds "status", "msg" and a
				// "details" array of top-level comments.
				data = new JSONObject(response).optJSONObject("data");
				String status = data.optString("status");
				String msg = data.optString("msg");
				Log.e("VolleySingleton", "Status Message " + status);
				// Only status "1" is success; it is trimmed and compared ignoring case.
				if (status.trim().equalsIgnoreCase("1")) {
					emptyView.setVisibility(View.GONE);
					JSONArray details = data.optJSONArray("details");
					if (details != null) {
						for (int i = 0; i < details.length(); i++) {
							JSONObject main = details.optJSONObject(i);
							Comment comment = new Comment();
							comment.setId(main.optString("id"));
							comment.setParentId(main.optString("parent_id"));
							comment.setMediaId(main.optString("media_id"));
							comment.setUserId(main.optString("user_id"));
							// On the newsfeed screen every comment is forced to type "2", so only
							// the text branch below runs and no embedded media is parsed.
							comment.setCommentType(fromNewsfeeds ? "2" : main
									.optString("comment_type"));
							comment.setCreated(main.optString("created"));
							comment.setName(main.optString("name"));
							comment.setProfileImage(main.optString("profile_image"));
							comment.setCommentPublish(main.optString("comment_publish"));
							// Only the exact string "1" gives true; a missing field yields "" from
							// optString and so false.
							comment.setCommentLike(main.optString("comment_like")
									.equalsIgnoreCase("1") ? true : false);
							comment.setCommentDislike(main.optString("comment_dislike")
									.equalsIgnoreCase("1") ? true : false);
							comment.setTotalCommentLike(main.optString("total_comment_like"));
							comment.setTotalCommentDislike(main.optString("total_comment_dislike"));
							// Type "2" is a text comment. Any other type has an empty text and
							// carries a media object under the "comment" key; if that object is
							// absent, no detail is attached.
							if (comment.getCommentType().equalsIgnoreCase("2")) {
								comment.setText(main.optString("comment"));
							} else {
								comment.setText("");
								CommentDetail mediaDetail = new CommentDetail();
								JSONObject mediaDetailData = main
										.optJSONObject("comment");
								if (mediaDetailData != null) {
									mediaDetail.setMediaId(mediaDetailData
											.optString("id"));
									mediaDetail.setUserId(mediaDetailData
											.optString("user_id"));
									mediaDetail.setOutletId(mediaDetailData
											.optString("outlet_id"));
									mediaDetail.setSubOutletId(mediaDetailData
											.optString("sub_outlet_id"));
									mediaDetail.setOtherSubOutlet(mediaDetailData
											.optString("other_sub_outlet"));
									mediaDetail.setMediaType(mediaDetailData
											.optString("media_type"));
									mediaDetail.setFormat(mediaDetailData
											.optString("format"));
									mediaDetail.setTitle(mediaDetailData
											.optString("title"));
									mediaDetail.setMediaSlug(mediaDetailData
											.optString("media_slug"));
									mediaDetail.setDescription(mediaDetailData
											.optString("description"));
									mediaDetail.setThumbnailUrl(mediaDetailData
											.optString("thumb_image"));
									mediaDetail.setLargeImage(mediaDetailData
											.optString("large_image"));
									mediaDetail.setMediaName(mediaDetailData
											.optString("media_name"));
									mediaDetail.setDuration(mediaDetailData
											.optString("duration"));
									mediaDetail.setTags(mediaDetailData
											.optString("tags"));
									mediaDetail.setStance(mediaDetailData
											.optString("stance"));
									mediaDetail.setStatus(mediaDetailData
											.optString("status"));
									mediaDetail.setApprovedDate(mediaDetailData
											.optString("approved_date"));
									mediaDetail.setTotalComments(mediaDetailData
											.optString("comments"));
									mediaDetail.setCreatedAs(mediaDetailData
											.optString("created_as"));
									mediaDetail.setViewCount(mediaDetailData
											.optString("views"));
									mediaDetail.setLikes(mediaDetailData
											.optString("likes"));
									mediaDetail.setDislikes(mediaDetailData
											.optString("dislikes"));
									mediaDetail.setCreated(mediaDetailData
											.optString("created"));
									mediaDetail.setModified(mediaDetailData
											.optString("modified"));
									mediaDetail.setOutletName(mediaDetailData
											.optString("outlet_name"));
									mediaDetail.setUserName(mediaDetailData
											.optString("user_name"));
									mediaDetail.setProfileImage(mediaDetailData
											.optString("profile_image"));
									mediaDetail.setName(mediaDetailData
											.optString("name"));
									mediaDetail.setSubOutletName(mediaDetailData
											.optString("sub_outlet_name"));
									mediaDetail.setFavourite(mediaDetailData
											.optString("is_fav")
											.equalsIgnoreCase("1") ? true
											: false);
									comment.setComment(mediaDetail);
								}
							}
							// The size before adding is the index this comment will take. For
							// example, with 3 rows already in the list, a match lands at index 3.
							if (comment.getId().equalsIgnoreCase(selectedCommentId))
								selectedIndex = comments.size();
							comments.add(comment);

							// Replies are flattened into the same list right after their parent,
							// giving parent, its replies, next parent. A parent with 2 replies at
							// index 0 puts its replies at 1 and 2 and the next parent at 3.
							JSONArray subDetails = main.optJSONArray("sub_comment");
							if (subDetails != null) {
								for (int j = 0; j < subDetails.length(); j++) {
									JSONObject subMain = subDetails.optJSONObject(j);
									Comment subComment = new Comment();
									subComment.setId(subMain.optString("id"));
									subComment.setParentId(subMain.optString("parent_id"));
									subComment.setMediaId(subMain.optString("media_id"));
									subComment.setUserId(subMain.optString("user_id"));
									subComment.setCommentType(fromNewsfeeds ? "2" : subMain
											.optString("comment_type"));
									subComment.setCreated(subMain.optString("created"));
									subComment.setName(subMain.optString("name"));
									subComment.setProfileImage(subMain.optString("profile_image"));
									subComment.setCommentPublish(subMain
											.optString("comment_publish"));
									subComment
											.setCommentLike(subMain.optString("comment_like")
													.equalsIgnoreCase("1") ? true
													: false);
									subComment
											.setCommentDislike(subMain.optString("comment_dislike")
													.equalsIgnoreCase("1") ? true
													: false);
									subComment.setTotalCommentLike(subMain
											.optString("total_comment_like"));
									subComment.setTotalCommentDislike(subMain
											.optString("total_comment_dislike"));
									// Marks the row as a reply for the adapter. Only one level is
									// read: no "sub_comment" array inside a reply is parsed.
									subComment.setReply(true);
									// A reply gets text only when its type is "2"; otherwise its
									// text is "" and no media detail is built for it.
									subComment
											.setText(subComment.getCommentType().equalsIgnoreCase("2") ? subMain
													.optString("comment") : "");
									// Replies can also be the notified comment, so they take part
									// in the selectedIndex search too.
									if (subComment.getId().equalsIgnoreCase(selectedCommentId))
										selectedIndex = comments.size();
									comments.add(subComment);
								}
							}
						}
						// call the method to setup recycler view
						setupRecyclerView();
					}
				} else {
					// Status "4" for a logged-in user means the account is gone. The flag is
					// cleared and the list refetched, and that request omits user_id and token.
					// Because the flag is now false, a second "4" falls to the else branch, so the
					// refetch cannot repeat endlessly.
					if (AppPreferences.getBoolean(context, "isUserLoggedIn") && status.equals("4")) {
						// user id not available any longer, show alert and
						// logout user
						AppPreferences.putBoolean(context, "isUserLoggedIn", false);
						Snackbar.make(
								rootLayout, msg, Snackbar.LENGTH_SHORT).show();
						// load comment details again
						fetchCommentDetails();
					} else {
						// Any other failure shows the empty image together with the server's
						// message.
						emptyView.setVisibility(View.VISIBLE);
						Snackbar.make(
								rootLayout, msg, Snackbar.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				// On a parse error the list stays cleared and only the stack trace is printed.
				e.printStackTrace();
			}

		} else if (apiAction.equals(RequestManager.ApiAction.FAV_UNFAV)) {
			// Only the session-expiry status is handled for this action; a successful result
			// changes nothing on this screen.
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(response);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			JSONObject data = jsonObject.optJSONObject("data");
			String status = data.optString("status");
			String msg = data.optString("msg");
			// Logged-out users get no handling of the status at all.
			if (!AppPreferences.getBoolean(context,
					"isUserLoggedIn"))
				return;
			if (status.equals("4")) {
				// user id not available any longer, show alert and logout user
				AppPreferences.putBoolean(context,
						"isUserLoggedIn", false);
				Snackbar.make(
						rootLayout, msg, Snackbar.LENGTH_SHORT).show();
			}
		} else if (apiAction.equals(RequestManager.ApiAction.COMMENT_LIKE_DISLIKE)) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(response);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			JSONObject data = jsonObject.optJSONObject("data");
			String status = data.optString("status");
			// The like/dislike flags were already set on the row in onCommentStateChanged; only
			// the totals come from the server and are written to selectedPosition.
			JSONObject details = data.optJSONObject("details");
			if (details != null) {
				comments.get(selectedPosition).setTotalCommentLike(details.optString("total_like"));
				comments.get(selectedPosition).setTotalCommentDislike(details.optString("total_dislike"));
				commentsAdapter.notifyDataSetChanged();
			}
			// Totals are applied even for logged-out users; only the logout step below needs the
			// flag.
			if (!AppPreferences.getBoolean(context,
					"isUserLoggedIn"))
				return;
			// Session expiry here logs the user out silently, with no message.
			if (status.equals("4")) {
				// user id not available any longer, logout user
				AppPreferences.putBoolean(context,
						"isUserLoggedIn", false);
			}
		} else if (apiAction.equals(RequestManager.ApiAction.COMMENT) || apiAction.equals(RequestManager.ApiAction.COMMENT_REPLY)) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(response);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			JSONObject data = jsonObject.optJSONObject("data");
			String msg = data.optString("msg");
			String status = data.optString("status");
			// On success the input is cleared and the list refetched, so the new comment shows in
			// its server order.
			if (status.equals("1")) {
				Snackbar.make(
						rootLayout, msg,
						Snackbar.LENGTH_SHORT).show();
				commentInput.setText("");
				fetchCommentDetails();
			} else if (AppPreferences.getBoolean(context,
					"isUserLoggedIn") && status.equals("4")) {
				// user id not available any longer, show alert and logout
				// user
				AppPreferences.putBoolean(context,
						"isUserLoggedIn", false);
				// Unlike the other actions, an expired session here shows the login popup with the
				// server's message.
				AppUtils.showLoginPopup(this, msg);
			} else {
				Snackbar.make(rootLayout,
						msg,
						Snackbar.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onReplyClick(Comment comment) {
		// Replying needs a login; logged-out users get the simple login popup instead.
		if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
			// A reply tap picks the reply target. The upload icon is dimmed because uploads are
			// refused in reply mode.
			parentCommentId = comment.getId();
			// The dimmed icon matches onClick, which ignores upload taps while replyMode is set.
			uploadPicButton.setImageResource(R.drawable.ic_upload_pic_disable);
			if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
				replyMode = true;
				commentInput.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// SHOW_FORCED opens the soft keyboard on the focused input, so the user can type
				// the reply at once.
				inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		} else {
			AppUtils.showSimpleLoginPopup(context);
		}
	}

	/**
	 * callback to listen for click events
	 */
	@Override
	public void onClick(View v) {
		// Only the back, send and upload views get this listener in setClickListeners.
		switch (v.getId()) {
		case R.id.iv_back:
			AppUtils.hideKeyboard(this);
			onBackPressed();
			break;
		case R.id.iv_send_comment:
			if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
				if (AppPreferences.getBoolean(context,
						"isUserLoggedIn")) {
					// Blank or whitespace-only input is ignored without any message.
					if (!commentInput.getText().toString().trim()
							.equalsIgnoreCase("")) {
						// replyMode, set by onReplyClick, sends to the stored parentCommentId;
						// otherwise a top-level comment goes out.
						if (replyMode)
							sendReply(parentCommentId);
						else
							sendComment();
					}
				}
			} else {
				AppUtils.showSimpleLoginPopup(context);
			}
			break;
		case R.id.iv_upload_pic:
			if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
				if (AppPreferences.getBoolean(context,
						"isUserLoggedIn")) {
					// Uploads open only outside reply mode and not from newsfeeds; in those cases
					// the tap does nothing, matching the dimmed icon.
					if (!replyMode && !fromNewsfeeds)
						startActivity(new Intent(context, UploadActivity.class)
								.putExtra("KEY_IS_FROM_COMMENTS", true)
								.putExtra("KEY_MEDIA", mediaItem));
				}
			} else {
				AppUtils.showSimpleLoginPopup(context);
			}
			break;
		default:
			// Any other view routed here gets the maintenance popup.
			AppUtils.showMaintenancePopup(context);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		// Kept as a field so the callbacks and helpers below can use it as their Context.
		context = this;
		// bind views
		bindViews();
		// read the intent extras
		readIntentExtras();
		// setup initial views
		setupViews();
		// setup click listeners
		setClickListeners();
		// setup keyboard show/hide listeners
		setupKeyboardListener();
		// register to receive response callbacks from RequestManager
		registerResponseListeners();
	}

	/**
	 * Posts the vote with the device id as "ip_id"; the endpoint depends on whether the screen
	 * came from newsfeeds. Without a network only a snackbar is shown, and the row keeps the
	 * change made in onCommentStateChanged.
	 */
	private void sendLikeDislike(Comment comment, boolean isLiked) {
		if (AppUtils.isNetworkConnected(context)) {
			progressDialog.show();
			Map<String, String> postData = new HashMap<String, String>();
			postData.put("comment_id", comment.getId());
			postData.put("user_id", AppPreferences.getString(context, "user_id"));
			postData.put("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));
			postData.put("ip_id", AppUtils.getAndroidId(context));
			// get the action type
			String likeAction = isLiked ? "like" : "dislike";
			postData.put("action", likeAction);

			RequestManager.getInstance(getApplicationContext()).postRequest(
					RequestManager.ApiAction.COMMENT_LIKE_DISLIKE,
					UrlBuilder.buildUrl(fromNewsfeeds ? "newsfeed_comment_like_dislike" : "comment_like_dislike"), postData);

		} else {
			Snackbar.make(
					rootLayout,
					getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the screen, for example from the upload or details screen, always leaves
		// reply mode. parentCommentId keeps its value, but it is ignored until the next reply tap.
		replyMode = false;
		uploadPicButton
				.setImageResource(fromNewsfeeds ? R.drawable.ic_upload_pic_disable : R.drawable.ic_upload_pic);
	}

	/**
	 * Must run before readIntentExtras, which hands rootLayout to KeyboardScrollHelper, and before
	 * setupViews, which changes these views.
	 */
	private void bindViews() {
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
		commentsList = (RecyclerView) findViewById(R.id.rvComments);
		emptyView = (ImageView) findViewById(R.id.iv_empty_view);
		backButton = (ImageView) findViewById(R.id.iv_back);
		uploadPicButton = (ImageView) findViewById(R.id.iv_upload_pic);
		sendButton = (ImageView) findViewById(R.id.iv_send_comment);
		commentInput = (EditText) findViewById(R.id.et_comment_input);
	}

	private void setClickListeners() {
		// attaching click listeners
		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		uploadPicButton.setOnClickListener(this);
	}

	/**
	 * Relies on readIntentExtras having created progressDialog, so this must come after it in
	 * onCreate.
	 */
	private void setupViews() {
		// setup progress dialog
		progressDialog.setMessage("Loading.....");
		progressDialog.setCancelable(false);

		// Logged-out users cannot type, and the upload icon shows as disabled.
		if (!AppPreferences.getBoolean(context, "isUserLoggedIn")) {
			commentInput.setEnabled(false);
			uploadPicButton.setImageResource(R.drawable.ic_upload_pic_disable);
		}
		if (fromNewsfeeds) {
			uploadPicButton.setImageResource(R.drawable.ic_upload_pic_disable);
		}
	}

	/**
	 * Each action is registered separately, since RequestManager delivers results per action.
	 * onStart registers UPLOAD_DETAILS again before each fetch.
	 */
	private void registerResponseListeners() {
		RequestManager.getInstance(getApplicationContext()).registerListener(
				RequestManager.ApiAction.UPLOAD_DETAILS, this);
		RequestManager.getInstance(getApplicationContext()).registerListener(
				RequestManager.ApiAction.FAV_UNFAV, this);
		RequestManager.getInstance(getApplicationContext()).registerListener(
				RequestManager.ApiAction.COMMENT_LIKE_DISLIKE, this);
		RequestManager.getInstance(getApplicationContext()).registerListener(
				RequestManager.ApiAction.COMMENT, this);
		RequestManager.getInstance(getApplicationContext()).registerListener(
				RequestManager.ApiAction.COMMENT_REPLY, this);
	}

	/**
	 * Uses the keyboardHelper created in readIntentExtras, so it must run after that call.
	 */
	private void setupKeyboardListener() {
		keyboardHelper
				.setListener(new KeyboardScrollHelper.KeyboardListener() {

					@Override
					public void onKeyboardAppearing() {
						// The empty-state image is hidden while the keyboard opens so it does not
						// cover the list area.
						runOnUiThread(() -> {
							emptyView.setVisibility(View.GONE);
						});
					}

					@Override
					public void onKeyboardSettled() {
						try {
							runOnUiThread(() -> {
								// Closing the keyboard with nothing typed cancels a pending reply
								// and restores the upload icon; typed text keeps reply mode on.
								if (commentInput.getText().toString().trim()
										.equalsIgnoreCase("")) {
									replyMode = false;
									uploadPicButton
											.setImageResource(fromNewsfeeds ? R.drawable.ic_upload_pic_disable
													: R.drawable.ic_upload_pic);
								}
								// The empty image comes back only when no comments were loaded.
								if (comments.isEmpty()) {
									emptyView.setVisibility(View.VISIBLE);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Besides reading extras, this creates progressDialog and keyboardHelper, which later setup
	 * steps depend on.
	 */
	private void readIntentExtras() {
		// create the progress dialog
		progressDialog = new ProgressDialog(this);

		mediaId = getIntent().getStringExtra("KEY_MEDIA_ID");
		fromNewsfeeds = getIntent().getBooleanExtra("KEY_IS_FROM_NEWSFEEDS",
				false);
		// The comment to scroll to is read only for a text-comment notification; otherwise
		// selectedCommentId stays "".
		if (getIntent().getBooleanExtra("KEY_IS_NOTIFICATION_TEXT_COMMENT",
				false))
			selectedCommentId = getIntent().getStringExtra(
					"KEY_SELECTED_COMMENT_ID");
		mediaItem = (CommentDetail) getIntent().getSerializableExtra(
				"KEY_MEDIA");

		// initialize keyboard helper to listen for keyboard show/hide
		InputMethodManager inputManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboardHelper = new KeyboardScrollHelper(rootLayout, inputManager);
	}

	/**
	 * Needs the logged-in user's id and token from preferences; onClick calls it only for a
	 * logged-in user with non-blank input.
	 */
	private void sendComment() {
		if (AppUtils.isNetworkConnected(context)) {
			Map<String, String> postData = new HashMap<>();
			progressDialog.show();
			postData.put("user_id", AppPreferences.getString(context, "user_id"));
			postData.put("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));
			postData.put("media_id", mediaId);

			try {
				// The trimmed text is form-encoded as UTF-8, then each "+" becomes "%20". For
				// example "hi there" encodes to "hi+there" and is sent as "hi%20there"; a literal
				// "+" was already encoded as "%2B", so it is unaffected.
				postData.put(
						"comment",
						URLEncoder
								.encode(commentInput.getText().toString().trim(),
										"UTF-8").replaceAll("\\+", "%20"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The input is cleared as soon as the request is queued, before any result arrives.
			commentInput.setText("");

			RequestManager.getInstance(getApplicationContext()).postRequest(
					RequestManager.ApiAction.COMMENT,
					UrlBuilder.buildUrl(fromNewsfeeds ? "newsfeed_comment" : "comment"), postData);
		} else {
			Snackbar.make(rootLayout,
					getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Works like sendComment, but also sends the parent's id as "comment_id" and the text under
	 * "reply", and posts as COMMENT_REPLY.
	 */
	private void sendReply(String parentCommentId) {
		if (AppUtils.isNetworkConnected(context)) {
			Map<String, String> postData = new HashMap<>();
			progressDialog.show();
			postData.put("user_id", AppPreferences.getString(context, "user_id"));
			postData.put("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));
			postData.put("media_id", mediaId);
			postData.put("comment_id", parentCommentId);

			try {
				postData.put(
						"reply",
						URLEncoder
								.encode(commentInput.getText().toString().trim(),
										"UTF-8").replaceAll("\\+", "%20"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			commentInput.setText("");

			RequestManager.getInstance(getApplicationContext()).postRequest(
					RequestManager.ApiAction.COMMENT_REPLY,
					UrlBuilder.buildUrl(fromNewsfeeds ? "newsfeed_comment_reply" : "comment_reply"),
					postData);
		} else {
			Snackbar.make(rootLayout,
					getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * method for network call to fetch comments against a media id
	 */
	private void fetchCommentDetails() {
		// User id and token are sent only when logged in, so guests can still read comments.
		// "view_name" and the device id go with every request.
		if (AppUtils.isNetworkConnected(context)) {
			progressDialog.show();
			Map<String, String> postData = new HashMap<String, String>();
			if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
				postData.put("user_id",
						AppPreferences
								.getString(context, "user_id"));
				postData.put("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));
			}
			postData.put("view_name", "comment");
			postData.put("id", mediaId);
			postData.put("ip_id", AppUtils.getAndroidId(context));
			RequestManager.getInstance(getApplicationContext()).postRequest(
					RequestManager.ApiAction.UPLOAD_DETAILS,
					UrlBuilder.buildUrl(fromNewsfeeds ? "newsfeed_detail" : "upload_detail"), postData);
		} else {
			Snackbar.make(rootLayout,
					getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Called after each successful fetch and builds a new layout manager and adapter each time.
	 */
	private void setupRecyclerView() {
		commentsList.setHasFixedSize(true);

		// Creating a layout Manager
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				context.getApplicationContext());

		// A requested scroll is kept by the layout manager and applied on its next layout, 5
		// pixels below the top. The index is also passed to the adapter.
		if (selectedIndex != -1)
			layoutManager.scrollToPositionWithOffset(selectedIndex, 5);

		commentsList.setLayoutManager(layoutManager);

		// Create an adapter and supply the data to be displayed.
		commentsAdapter = new CommentsAdapter(context, comments, this,selectedIndex);
		// Connect the adapter with the recycler view.
		commentsList.setAdapter(commentsAdapter);
	}

	/**
	 * releases the keyboard helper when screen destroys
	 */
	@Override
	protected void onDestroy() {
		// Each registered action is removed so the singleton stops calling back into this
		// destroyed screen.
		RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.UPLOAD_DETAILS, this);
		RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.FAV_UNFAV, this);
		RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.COMMENT_LIKE_DISLIKE, this);
		RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.COMMENT, this);
		RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.COMMENT_REPLY, this);
		super.onDestroy();
		// The keyboard helper is stopped last, after the listeners are removed.
		keyboardHelper.stopWatching();
	}

	/**
	 * Runs every time the screen becomes visible, so coming back from the upload or detail screens
	 * reloads the list.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// register to receive response callbacks from RequestManager
		RequestManager.getInstance(getApplicationContext()).registerListener(
				RequestManager.ApiAction.UPLOAD_DETAILS, this);

		fetchCommentDetails();
	}

}
