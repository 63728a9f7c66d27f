/*
 * Shows one comment passed in as a serializable intent extra: the author's picture, their name,
 * the publish time and either the comment text or, for comment type "1", the linked media's
 * description and a thumbnail. Tapping the thumbnail goes up to the media details screen with the
 * media and flags, and the back icon behaves like the back button. The activity registers for
 * EDIT_UPLOAD results in onCreate and unregisters in onDestroy. For those results, status "4" for
 * a logged-in user logs them out, and status "2" shows the server message.
 */
package com.TalraVio.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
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
import com.TalraVio.model.Comment;
import com.TalraVio.network.RequestManager;
import com.TalraVio.network.ResponseListener;
import com.TalraVio.network.UrlBuilder;
import com.android.volley.VolleyError;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONObject;

public class CommentDetailsActivity extends BaseActivity implements View.OnClickListener, ResponseListener {
	private Comment comment;
	private Toolbar toolbar;
	private RelativeLayout rootLayout;
	private Context context;
	private ProgressDialog progressDialog;
	private ImageView backButton, thumbView;
	private TextView nameView, commentView, timeView;
	private CircleImageView profileImage;
	private RelativeLayout thumbLayout;
	/**
	 * This value is read from the intent and passed on to the media details screen.
	 */
	private boolean fromNewsfeeds = false;

	private void initFromIntent() {
		this.context = this;
		comment = (Comment) getIntent().getSerializableExtra("KEY_COMMENT");
		fromNewsfeeds = getIntent().getBooleanExtra("KEY_IS_FROM_NEWSFEEDS", false);
	}

	private void registerListener() {
		RequestManager.getInstance(this.getApplicationContext()).registerListener(RequestManager.ApiAction.EDIT_UPLOAD, this);
	}

	private void setClickListeners() {
		backButton.setOnClickListener(this);
		thumbLayout.setOnClickListener(this);
	}

	private void bindComment() {
		progressDialog.setMessage("Loading.....");
		progressDialog.setCancelable(false);

		String url = comment.getProfileImage();

		// When the profile image URL is null or blank, the layout's default image stays.
		if (url != null && ! url.trim().equalsIgnoreCase("")) {
			String imageUrl = UrlBuilder.buildFileUrl(url);

			Picasso.with(context).load(imageUrl).fit().centerCrop().placeholder(R.drawable.profile_placeholder).into(profileImage, new Callback() {

				@Override
				public void onError() {
				}

				@Override
				public void onSuccess() {
				}
			});
		}

		// Comment type "1" carries a media item whose thumbnail is shown
		if (comment.getCommentType().equalsIgnoreCase("1")) {
			thumbLayout.setVisibility(View.VISIBLE);

			// Media type "1" loads its own thumbnail URL as given, without buildFileUrl, and only
			// when it is not blank. Type "2" loads a fixed server image. Any other case leaves
			// thumbView as the layout set it.
			if (! comment.getComment().getThumbnailUrl().trim().equalsIgnoreCase("")  && comment.getComment().getMediaType().equalsIgnoreCase("1")) {
				Picasso.with(context).load(comment.getComment().getThumbnailUrl()).fit().centerCrop().placeholder(R.drawable.img_placeholder).into(thumbView, new Callback() {

					@Override
					public void onError() {
					}

					@Override
					public void onSuccess() {
					}
				});
			}
			else if (comment.getComment().getMediaType().equalsIgnoreCase("2")){
				Picasso.with(context).load(UrlBuilder.buildFileUrl("assets/images/slider_images/img7.jpg")).fit().centerCrop().placeholder(R.drawable.img_placeholder).into(thumbView, new Callback() {

					@Override
					public void onError() {
					}

					@Override
					public void onSuccess() {
					}
				});
			}

			commentView.setText(comment.getComment().getDescription());
		}
		else {
			thumbLayout.setVisibility(View.GONE);
			// For any other comment type the thumbnail area is removed from the layout and the
			// comment's own text is shown.
			commentView.setText(comment.getText());
		}
		nameView.setText(comment.getName());
		timeView.setText("Published On " + comment.getCommentPublish());
	}


	private void findViews() {
		try {
			toolbar = (Toolbar) findViewById(R.id.toolbar);
			rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
			progressDialog = new ProgressDialog(this);

			backButton = (ImageView) findViewById(R.id.iv_back);
			profileImage = (CircleImageView) findViewById(R.id.civProfilePic);
			nameView = (TextView) findViewById(R.id.tvName);
			commentView = (TextView) findViewById(R.id.tvComment);
			timeView = (TextView) findViewById(R.id.tvTime);
			thumbView = (ImageView) findViewById(R.id.iv_thumb);
			thumbLayout = (RelativeLayout) findViewById(R.id.layout_thumb);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(RequestManager.ApiAction api, VolleyError error) {
		if (api.equals(RequestManager.ApiAction.EDIT_UPLOAD)) {
			progressDialog.dismiss();
			Log.e("VolleySingleton", "VolleyError==> " + error.toString());
		}
	}

	@Override
	public void onResponse(RequestManager.ApiAction api, String response) {
		// The dialog is dismissed for every action. Statuses other than "4" and "2" produce no
		// visible result.
		progressDialog.dismiss();
		if (api.equals(RequestManager.ApiAction.EDIT_UPLOAD)) {
			Log.e("VolleySingleton", "Response " + response);

			try {
				JSONObject jsonObj = new JSONObject(response);
				JSONObject data = jsonObj.optJSONObject("data");

				String status = data.optString("status");
				String message = data.optString("msg");

				Log.e("VolleySingleton", "Status Message " + status);

				// The logout check comes first, so status "4" for a logged-in user never shows a
				// plain message.
				if (AppPreferences.getBoolean(context, "isUserLoggedIn") && status.equals("4")) {
					AppPreferences.putBoolean(context, "isUserLoggedIn", false);
					AppUtils.showLoginPopup(this, message);
				}
				else if (status.trim().equalsIgnoreCase("2")) {
					MessageDisplay.showMessage(context, rootLayout, message, 2, false);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.layout_thumb:
				Intent intent = new Intent(this, MediaDetailsActivity.class);
				intent.putExtra("KEY_MEDIA", comment.getComment())
						.putExtra("KEY_IS_FROM_NEWSFEEDS", fromNewsfeeds)
                        .putExtra("KEY_IS_FROM_COMMENTS", true);
				// navigateUpTo finishes this activity and starts the intent with
				// FLAG_ACTIVITY_CLEAR_TOP, which returns to an existing media details screen in
				// the task if there is one.
				NavUtils.navigateUpTo(this, intent);
				break;

			case R.id.iv_back:
				onBackPressed();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.activity_comment_details);

			// initFromIntent and findViews must both run before bindComment, which reads the
			// comment and fills the views.
			initFromIntent();
			findViews();
			registerListener();
			bindComment();
			setClickListeners();

			setSupportActionBar(toolbar);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		RequestManager.getInstance(this.getApplicationContext()).unregisterListener(RequestManager.ApiAction.EDIT_UPLOAD, this);
		super.onDestroy();
	}
}
