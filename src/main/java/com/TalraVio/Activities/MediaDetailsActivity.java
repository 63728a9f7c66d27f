/*
 * Shows one media post's details and lets the user like, dislike, favourite, comment on, play,
 * report or block it. The screen fills itself from the CommentDetail passed in the intent, then
 * refetches the full record every time it starts and overwrites the shared media object from the
 * response. Requests go through the RequestManager singleton, and replies come back to onResponse
 * keyed by ApiAction, so the listeners registered in onCreate and onStart must stay in place until
 * onDestroy unregisters them. An options card slides open from the bottom and leads to dialogs
 * that end in block or report requests. Back navigation returns the possibly updated media object
 * as the activity result.
 */
package com.TalraVio.Activities;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalraVio.R;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.Utilities.MessageDisplay;
import com.TalraVio.model.CommentDetail;
import com.TalraVio.network.RequestManager;
import com.TalraVio.network.ResponseListener;
import com.TalraVio.network.UrlBuilder;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaDetailsActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    /**
     * Set to this activity in readIntentExtras, which runs before every other setup step, so later
     * methods can pass it to preferences, Picasso and intents.
     */
    private Context context;
    private Toolbar toolbar;
    private RelativeLayout rootLayout;
    private ProgressDialog progressDialog;
    /**
     * The single record that every screen method reads and writes. It may come from the intent, be
     * created empty in setupScreen, be overwritten field by field from the details response, and
     * finally be sent back in the result intent.
     */
    private CommentDetail media;
    private ImageView backImage, optionsImage, playImage, thumbImage;
    private Button commentButton;
    private ImageView thumbnail;
    private TextView titleView;
    private LinearLayout linkLayout;
    private ImageView favImage;
    private TextView tvCommentCount, tvDislikeCount, tvLikeCount, tvPublishedDate, tvStance, tvUsername, tvViewCount, tvMediaTitle, tvDescription, tvLinkMainMedia;
    private ImageView profileImage;
    /**
     * Id sent to the details endpoint and to the player and comments screens. It comes from the
     * intent's media object when present, otherwise from the KEY_MEDIA_ID extra.
     */
    private String mediaId = "";
    /**
     * Read only when the screen was opened for a notification comment; it is forwarded to
     * CommentsActivity once the details arrive.
     */
    private String selectedCommentId = "";

    /**
     * Switches the like, favourite and details endpoints to their newsfeed variants, sets the
     * toolbar title to "Discussion", and hides the stance line and the options icon.
     */
    private boolean fromNewsfeeds = false;
    /**
     * Set from the intent and cleared after the first successful details response, so the comments
     * screen is opened automatically only once even though onStart refetches.
     */
    private boolean isNotificationComment = false;
    /**
     * Free-text reason copied from the report dialog when Report is pressed; sendReportRequest
     * sends it only when reportReasonId is "0".
     */
    private String otherReportReason = "";
    /**
     * Reason code chosen in the report dialog and sent as report_id. It survives between dialogs
     * on this screen, so with no radio selection the last value is sent, which starts as "-1".
     */
    private String reportReasonId = "-1";
    private int selectedReasonIndex = -1;


    ImageView closeImage;
    CardView bottomBlockCard;
    Button reportButton, blockUserButton, blockPostButton;
    /**
     * Built once in the card's first pre-draw pass from the card's measured height, so
     * expandBlockLayout depends on the screen having drawn at least once.
     */
    ValueAnimator blockAnimator;

    /**
     * Returns an animator that drives the options card's height between the two values by
     * rewriting its layout params on every frame. For 0 to 300 the card grows from zero to 300
     * pixels. Below Honeycomb no animator is created and null is returned, and both callers check
     * the same SDK level before they use it.
     */
    private ValueAnimator createHeightAnimator(int startHeight, int endHeight) {
        ValueAnimator animator;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            animator = ValueAnimator.ofInt(startHeight, endHeight);
        } else {
            animator = null;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        value = (Integer) valueAnimator.getAnimatedValue();
                    } else {
                        value = 0;
                    }
                    // Setting the height and then reassigning the params makes the card lay itself
                    // out again at the animated height on each update.
                    ViewGroup.LayoutParams layoutParams = bottomBlockCard.getLayoutParams();
                    layoutParams.height = value;
                    bottomBlockCard.setLayoutParams(layoutParams);
                }
            });
        }
        return animator;
    }

    /**
     * Asks the user to confirm blocking this post; Yes closes the dialog and sends a block request
     * of type "media", and No only closes it.
     */
    private void showBlockPostDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_confirmation);

        Button btnYes = (Button) dialog.findViewById(R.id.btn_yes);
        Button btnNo = (Button) dialog.findViewById(R.id.btn_no);
        TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_msg);
        String message = getResources().getString(R.string.confirmation_msg_block_post);
        tvMsg.setText(message);


        // The dialog is dismissed before the request so the progress dialog shown by
        // sendBlockRequest is not left behind it.
        btnYes.setOnClickListener(view -> {
            dialog.dismiss();
            sendBlockRequest("media");
        });

        btnNo.setOnClickListener(v -> dialog.dismiss());
        dialog.show();

        // After show(), the dialog window's attributes are copied and widened to the full screen
        // width, while the height still wraps the content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }


    /**
     * Copies the media fields into the views, using an empty string for any null text so no view
     * shows "null". It is called with the intent's copy during setup and again after each
     * successful details response, so it must be able to overwrite earlier values.
     */
    private void populateMedia(CommentDetail media) {
        titleView.setText(media.getSubOutletName() == null ? "" : media.getSubOutletName());

        // The newsfeed title replaces the sub-outlet name set just above.
        if (fromNewsfeeds) {
            titleView.setText("Discussion");
        }
        tvMediaTitle.setText(media.getTitle() == null ? "" : media.getTitle());
        tvUsername.setText(media.getName() == null ? "" : media.getName());
        tvViewCount.setText(media.getViewCount() == null ? "" : media.getViewCount());
        tvPublishedDate.setText(media.getPublishedDate() == null ? "" : ("Published - " + media.getPublishedDate()));
        // The stance line is filled only for a non-blank stance; otherwise it keeps earlier text,
        // and the visibility check further down hides it while that text is empty.
        if (media.getStance() != null && !media.getStance().trim().equalsIgnoreCase("")) {
            String stanceText = media.getStance() == null ? "Stance: Not Applicable" : ("Stance: " + media.getStance());
            tvStance.setText(stanceText);

        }
        tvDescription.setText(media.getDescription() == null ? "" : media.getDescription());

        if (media.isFavourite()) {
            favImage.setImageResource(R.drawable.ic_rate_yellow);
        } else {
            favImage.setImageResource(R.drawable.ic_rate_white);
        }

        // The link to the main media is shown only when createdAs equals "2", ignoring case; a
        // null value or any other value hides it.
        if (media.getCreatedAs() == null) {
            linkLayout.setVisibility(View.GONE);
        } else {
            linkLayout.setVisibility(media.getCreatedAs().equalsIgnoreCase("2") ? View.VISIBLE : View.GONE);
        }

        tvLikeCount.setText(media.getLikes() == null ? "" : media.getLikes());
        tvDislikeCount.setText(media.getDislikes() == null ? "" : media.getDislikes());

        // The icons follow the liked and disliked flags, so an active like shows the filled icon
        // and an inactive one the plain icon.
        tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(media.isLiked() ? R.drawable.ic_liked : R.drawable.ic_like, 0, 0, 0);
        tvDislikeCount.setCompoundDrawablesWithIntrinsicBounds(media.isDisliked() ? R.drawable.ic_disliked : R.drawable.ic_dislike, 0, 0, 0);

        tvCommentCount.setText(media.getTotalComments() == null ? "" : media.getTotalComments());

        // Visibility is decided from the text actually shown, so a stance that was never set
        // leaves the view hidden.
        tvStance.setVisibility(tvStance.getText().toString().equalsIgnoreCase("") ? View.GONE : View.VISIBLE);
        if (fromNewsfeeds) {
            tvStance.setVisibility(View.GONE);
        }


        // Media type "1" with a non-blank thumbnail URL loads that URL. Type "2" loads a fixed
        // slider image built from the file URL base. Any other type, or type "1" with a blank URL,
        // leaves the thumbnail as it was.
        if (media.getMediaType() != null) {
            if (!media.getThumbnailUrl().trim().equalsIgnoreCase("") && media.getMediaType().equalsIgnoreCase("1")) {
                Picasso.with(context).load(media.getThumbnailUrl())
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.img_placeholder)
                        .into(thumbImage);
            } else if (media.getMediaType().equalsIgnoreCase("2")) {
                Picasso.with(context).load(UrlBuilder.buildFileUrl("assets/images/slider_images/img7.jpg"))
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.img_placeholder)
                        .into(thumbImage);
            }
        }

        // Profile image paths are relative, so they are turned into full URLs with buildFileUrl
        // before loading.
        if (media.getProfileImage() != null && !media.getProfileImage().trim().equalsIgnoreCase("")) {
            Picasso.with(context).load(UrlBuilder.buildFileUrl(media.getProfileImage()))
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.profile_placeholder)
                    .into(profileImage);
        }
    }

    /**
     * Posts a block request with the stored user id and token; the reply arrives in onResponse
     * under BLOCK. With no network it only shows a snackbar.
     */
    private void sendBlockRequest(String type) {
        if (AppUtils.isNetworkConnected(context)) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            final Map<String, String> params = new HashMap<>();
            params.put("user_id", AppPreferences.getString(context, "user_id"));
            params.put("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));
            params.put("block_type", type);

            String key;
            String value;
            // Type "user" blocks the post's owner through block_user_id; any other type blocks
            // this post through media_id.
            if (type.equalsIgnoreCase("user")) {
                key = "block_user_id";
                value = media.getUserId();
            } else {
                key = "media_id";
                value = media.getMediaId();
            }
            params.put(key, value);
            RequestManager.getInstance(getApplicationContext()).postRequest(RequestManager.ApiAction.BLOCK, UrlBuilder.buildUrl("block"), params);
        } else {
            Snackbar.make(rootLayout, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the like or dislike for this media. The screen has already switched its icons and
     * flags before this call, and the new counts are taken from the reply's details.
     */
    private void sendLikeDislike(boolean like) {
        if (AppUtils.isNetworkConnected(context)) {
            progressDialog.show();
            Map<String, String> params = new HashMap<>();
            params.put("media_id", media.getMediaId());
            // Credentials are added only for a logged-in user, so guests vote with just the device
            // id.
            if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
                params.put("user_id", AppPreferences.getString(context, "user_id"));
                params.put("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));

            }
            // The device's Android id is always sent as ip_id, whether the user is logged in or
            // not.
            params.put("ip_id", AppUtils.getAndroidId(context));
            params.put("action", like ? "like" : "dislike");
            // The newsfeed and regular media likes use different endpoints but the same ApiAction,
            // so both replies are handled by the same branch of onResponse.
            if (fromNewsfeeds) {
                RequestManager.getInstance(getApplicationContext()).postRequest(RequestManager.ApiAction.LIKE_DISLIKE, UrlBuilder.buildUrl("newsfeed_likes_dislike"), params);
            } else {
                RequestManager.getInstance(getApplicationContext()).postRequest(RequestManager.ApiAction.LIKE_DISLIKE, UrlBuilder.buildUrl("media_likes_and_dislike"), params);
            }
        } else {
            Snackbar.make(rootLayout, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Final confirmation before the report goes out; Yes closes the dialog and calls
     * sendReportRequest, which reads the reason fields set by the report dialog.
     */
    private void showReportConfirmDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_confirmation);

        Button btnYes = (Button) dialog.findViewById(R.id.btn_yes);
        Button btnNo = (Button) dialog.findViewById(R.id.btn_no);
        TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_msg);
        String message = getResources().getString(R.string.confirmation_report_post);
        tvMsg.setText(message);


        // The reason code and text were stored in fields when Report was pressed, so this dialog
        // does not need them passed in.
        btnYes.setOnClickListener(view -> {
            dialog.dismiss();
            sendReportRequest();
        });

        btnNo.setOnClickListener(v -> dialog.dismiss());
        dialog.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Lets the user pick a report reason and, for the "other" choice, type their own text.
     * Pressing Report either rejects a blank "other" reason or moves on to the confirmation
     * dialog.
     */
    private void showReportDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_report_content);

        LinearLayout layoutOtherReason = (LinearLayout) dialog.findViewById(R.id.ll_report_other_reason_input);
        final EditText etOtherReason = (EditText) dialog.findViewById(R.id.et_other_reason);
        TextView tvOtherReasonCount = (TextView) dialog.findViewById(R.id.tv_other_report_reason_count);
        ImageView ivCross = (ImageView) dialog.findViewById(R.id.ib_cross);
        Button btnReport = (Button) dialog.findViewById(R.id.btn_report);
        RadioGroup rgReportReasons = (RadioGroup) dialog.findViewById(R.id.rg_report_reasons);
        etOtherReason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against 150, for example "12/150" after twelve
                // characters; the counter only displays the length.
                tvOtherReasonCount.setText(etOtherReason.getText().toString().length() + "/150");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Each change of choice clears any typed reason, so text entered under "other" is not sent
        // with a different reason.
        rgReportReasons.setOnCheckedChangeListener((group, checkedId) -> {
            //2-Adult Violent Content
            //1-Inappropriate content
            //0-Other

            etOtherReason.setText("");
            // Choosing "other" shows the input box and sets code "0", which makes
            // sendReportRequest include the typed text.
            if (checkedId == R.id.rb_other) {
                layoutOtherReason.setVisibility(View.VISIBLE);
                reportReasonId = "0";
            } else {
                AppUtils.hideKeyboardForView(MediaDetailsActivity.this, etOtherReason);
                layoutOtherReason.setVisibility(View.GONE);
                // Any radio button other than the inappropriate and the adult or violent ones maps
                // to code "3".
                reportReasonId = checkedId == R.id.rb_report_reason_inappropriate_content ? "1" : (checkedId == R.id.rb_report_reason_adult_violent_content ? "2" : "3");
            }
        });
        // The dialog closes before validation, so a blank "other" reason brings up a snackbar and
        // the user must open the report dialog again.
        btnReport.setOnClickListener(view -> {
            dialog.dismiss();

            otherReportReason = etOtherReason.getText().toString();
            // A blank "other" reason is rejected; every other case, including the initial "-1"
            // code, goes on to confirmation.
            if (reportReasonId.equalsIgnoreCase("0") && otherReportReason.trim().equalsIgnoreCase("")) {
                Snackbar.make(rootLayout, getResources().getString(R.string.validation_enter_report_reason), Snackbar.LENGTH_SHORT).show();
            } else {
                showReportConfirmDialog(MediaDetailsActivity.this);
            }
        });
        ivCross.setOnClickListener(v -> dialog.dismiss());
        dialog.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private void showBlockUserDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_confirmation);

        Button btnYes = (Button) dialog.findViewById(R.id.btn_yes);
        Button btnNo = (Button) dialog.findViewById(R.id.btn_no);
        TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_msg);
        String message = getResources().getString(R.string.confirmation_msg_block_user);
        tvMsg.setText(message);


        btnYes.setOnClickListener(view -> {
            dialog.dismiss();
            sendBlockRequest("user");
        });

        btnNo.setOnClickListener(v -> dialog.dismiss());
        dialog.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Setup runs in a fixed order inside one try block, and any exception is only printed, which
     * leaves the screen partly set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_media_details);

            // Intent extras come first because setupScreen needs media and fromNewsfeeds, and
            // findViews must come before setupScreen because it creates progressDialog and looks
            // up the views that setupScreen fills.
            readIntentExtras();
            findViews();
            registerResponseListeners();
            setupScreen();
            setClickListeners();
            setSupportActionBar(toolbar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads what the caller passed: an optional serialized media object, the id fallback, the
     * newsfeed flag and, for notification comments, the comment to open.
     */
    private void readIntentExtras() {
        context = this;
        media = (CommentDetail) getIntent().getSerializableExtra("KEY_MEDIA");
        // When a media object is passed, its id takes priority over the KEY_MEDIA_ID extra.
        mediaId = media == null ? getIntent().getStringExtra("KEY_MEDIA_ID") : media.getMediaId();
        fromNewsfeeds = getIntent().getBooleanExtra("KEY_IS_FROM_NEWSFEEDS", false);
        isNotificationComment = getIntent().getBooleanExtra("KEY_IS_NOTIFICATION_TEXT_COMMENT", false);
        // The selected comment id is read only for notification launches, so it otherwise stays an
        // empty string.
        if (isNotificationComment) selectedCommentId = getIntent().getStringExtra("KEY_SELECTED_COMMENT_ID");
    }

    /**
     * Subscribes this activity to the replies of all five request types it sends; onDestroy
     * removes the same five.
     */
    private void registerResponseListeners() {
        RequestManager.getInstance(getApplicationContext()).registerListener(RequestManager.ApiAction.UPLOAD_DETAILS, this);
        RequestManager.getInstance(getApplicationContext()).registerListener(RequestManager.ApiAction.FAV_UNFAV, this);
        RequestManager.getInstance(getApplicationContext()).registerListener(RequestManager.ApiAction.LIKE_DISLIKE, this);
        RequestManager.getInstance(getApplicationContext()).registerListener(RequestManager.ApiAction.BLOCK, this);
        RequestManager.getInstance(getApplicationContext()).registerListener(RequestManager.ApiAction.REPORT_MEDIA, this);
    }

    /**
     * Configures the progress dialog, underlines the main-media link, shows any data already
     * passed in and decides whether the options icon is shown.
     */
    private void setupScreen() {
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        tvLinkMainMedia.setPaintFlags(tvLinkMainMedia.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Without an intent object an empty CommentDetail is created, so later code can call its
        // getters before the details response fills it.
        if (media != null) {
            populateMedia(media);
        } else {
            media = new CommentDetail();
        }

        // The options icon, which leads to report and block, is hidden for newsfeed items and for
        // posts whose owner id matches the stored user_id.
        if (fromNewsfeeds || (media.getUserId() != null && media.getUserId().equalsIgnoreCase(AppPreferences.getString(context, "user_id")))) {
            optionsImage.setVisibility(View.GONE);
        } else {
            optionsImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up every view and installs a one-time pre-draw hook on the options card; as in
     * onCreate, exceptions are printed and not rethrown.
     */
    private void findViews() {
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            commentButton = (Button) findViewById(R.id.btn_comment);
            rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
            linkLayout = (LinearLayout) findViewById(R.id.ll_link_main_media);

            // The progress dialog is created here, so every method that shows or dismisses it
            // depends on findViews having run.
            progressDialog = new ProgressDialog(this);

            titleView = (TextView) findViewById(R.id.title_toolbar);
            tvMediaTitle = (TextView) findViewById(R.id.tv_media_title);
            tvUsername = (TextView) findViewById(R.id.tv_username);
            tvViewCount = (TextView) findViewById(R.id.tv_view_count);
            tvStance = (TextView) findViewById(R.id.tv_stance);
            tvPublishedDate = (TextView) findViewById(R.id.tv_published_date);
            tvLikeCount = (TextView) findViewById(R.id.tv_like_count);
            tvDislikeCount = (TextView) findViewById(R.id.tv_dislike_count);
            tvCommentCount = (TextView) findViewById(R.id.tv_comment_count);
            tvDescription = (TextView) findViewById(R.id.tv_description);
            tvLinkMainMedia = (TextView) findViewById(R.id.tv_link_main_media);

            backImage = (ImageView) findViewById(R.id.iv_back);
            optionsImage = (ImageView) findViewById(R.id.iv_options);
            thumbImage = (ImageView) findViewById(R.id.iv_thumb);
            playImage = (ImageView) findViewById(R.id.iv_play);
            favImage = (ImageView) findViewById(R.id.iv_fav_unfav);
            profileImage = (ImageView) findViewById(R.id.iv_profile_pic);

            closeImage = (ImageView) findViewById(R.id.close_img);
            bottomBlockCard = (CardView) findViewById(R.id.bottom_block_layout);
            reportButton = (Button) findViewById(R.id.report_btn);
            blockUserButton = (Button) findViewById(R.id.block_user_btn);
            blockPostButton = (Button) findViewById(R.id.block_post_btn);

            // Hide the card on first draw and measure it to know the height to expand to.
            bottomBlockCard.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself first, so the card is hidden and measured only
                    // on the first draw.
                    bottomBlockCard.getViewTreeObserver().removeOnPreDrawListener(this);
                    bottomBlockCard.setVisibility(View.GONE);

                    // Unspecified specs let the card measure its natural height with no limit from
                    // the parent, and that height becomes the expand target.
                    final int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED);
                    final int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED);
                    bottomBlockCard.measure(widthSpec, heightSpec);

                    // Returning true lets the frame draw; the expand animator is ready only from
                    // this point.
                    blockAnimator = createHeightAnimator(0, bottomBlockCard.getMeasuredHeight());
                    return true;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every clickable view routes to the single onClick switch below, which tells them apart by
     * view id.
     */
    private void setClickListeners() {
        commentButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        optionsImage.setOnClickListener(this);
        playImage.setOnClickListener(this);
        thumbImage.setOnClickListener(this);
        favImage.setOnClickListener(this);
        tvLikeCount.setOnClickListener(this);
        tvDislikeCount.setOnClickListener(this);
        tvCommentCount.setOnClickListener(this);
        linkLayout.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        blockUserButton.setOnClickListener(this);
        blockPostButton.setOnClickListener(this);
    }

    /**
     * Posts the favourite toggle with the user's credentials; onClick has already flipped the flag
     * and the star icon. Unlike the other requests, it does not show the progress dialog.
     */
    private void sendFavRequest() {
        if (AppUtils.isNetworkConnected(context)) {
            Map<String, String> params = new HashMap<>();
            params.put("media_id", media.getMediaId());
            params.put("user_id", AppPreferences.getString(context, "user_id"));
            params.put("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));

            if (fromNewsfeeds) {
                RequestManager.getInstance(getApplicationContext()).postRequest(RequestManager.ApiAction.FAV_UNFAV, UrlBuilder.buildUrl("newsfeed_fav_unfav"), params);
            } else {
                RequestManager.getInstance(getApplicationContext()).postRequest(RequestManager.ApiAction.FAV_UNFAV, UrlBuilder.buildUrl("fav_unfav"), params);
            }
        } else {
            Snackbar.make(rootLayout, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the report using the reason fields set by the report dialog; the reply is handled in
     * onResponse under REPORT_MEDIA.
     */
    private void sendReportRequest() {
        if (AppUtils.isNetworkConnected(context)) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            final Map<String, String> params = new HashMap<>();
            params.put("user_id", AppPreferences.getString(context, "user_id"));
            params.put("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));
            params.put("media_id", media.getMediaId());
            params.put("report_id", reportReasonId);

            // The typed reason is sent only with code "0", so text left over from another choice
            // is never attached.
            if (reportReasonId.trim().equalsIgnoreCase("0")) {
                params.put("other_reason", otherReportReason);
            }
            RequestManager.getInstance(getApplicationContext()).postRequest(RequestManager.ApiAction.REPORT_MEDIA, UrlBuilder.buildUrl("reportMedia"), params);
        } else {
            Snackbar.make(rootLayout, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the full record for mediaId, showing the progress dialog unless it is already up.
     * It runs from onStart and again after a status "4" reply.
     */
    private void fetchMediaDetails() {
        if (AppUtils.isNetworkConnected(context)) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            Map<String, String> params = new HashMap<>();
            // Credentials are added only while the login flag is set, so a retry after status "4",
            // which clears that flag, goes out as a guest request.
            if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
                params.put("user_id", AppPreferences.getString(context, "user_id"));
                params.put("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));
            }
            params.put("id", mediaId);
            params.put("view_name", "detail");
            params.put("ip_id", AppUtils.getAndroidId(context));

            if (fromNewsfeeds) {
                RequestManager.getInstance(getApplicationContext()).postRequest(RequestManager.ApiAction.UPLOAD_DETAILS, UrlBuilder.buildUrl("newsfeed_detail"), params);
            } else {
                RequestManager.getInstance(getApplicationContext()).postRequest(RequestManager.ApiAction.UPLOAD_DETAILS, UrlBuilder.buildUrl("upload_detail"), params);
            }
        } else {
            Snackbar.make(rootLayout, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Plays the expand animator built in the first pre-draw pass; the caller has already made the
     * card visible.
     */
    private void expandBlockLayout() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            blockAnimator.start();
        }
    }

    /**
     * Shrinks the card from its current height to zero with a fresh animator, and hides it when
     * the animation ends.
     */
    private void collapseBlockLayout() {
        ValueAnimator collapseAnimator = createHeightAnimator(bottomBlockCard.getHeight(), 0);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            collapseAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Hiding the card at the end keeps it out of layout after it reaches zero
                    // height, and expandBlockLayout relies on the caller making it visible again.
                    bottomBlockCard.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            collapseAnimator.start();
        }
    }

    /**
     * Registers the details listener again and refetches, so each return to this screen reloads
     * counts and flags from the server.
     */
    @Override
    protected void onStart() {
        super.onStart();
        RequestManager.getInstance(getApplicationContext()).registerListener(RequestManager.ApiAction.UPLOAD_DETAILS, this);
        fetchMediaDetails();
    }

    /**
     * Single callback for every request type, told apart by apiAction. The progress dialog is
     * closed first for any reply. Replies are JSON objects with a data object that holds status
     * and msg.
     */
    @Override
    public void onResponse(RequestManager.ApiAction apiAction, String response) {
        // Dismissing before the branches means a reply of any type closes the dialog, even while
        // another request is still pending.
        if (progressDialog.isShowing()) progressDialog.dismiss();
        if (apiAction.equals(RequestManager.ApiAction.UPLOAD_DETAILS)) {
            Log.e("VolleySingleton", "Response " + response);
            try {
                JSONObject json = new JSONObject(response);
                JSONObject data = json.optJSONObject("data");
                String status = data.optString("status");
                String message = data.optString("msg");
                Log.e("VolleySingleton", "Status Message " + status);

                // Status "1" copies every field of details into the shared media object and
                // redraws the screen; any other status shows msg in a snackbar.
                if (status.trim().equalsIgnoreCase("1")) {
                    JSONObject details = data.optJSONObject("details");
                    media.setMediaId(details.optString("id"));
                    media.setUserId(details.optString("user_id"));
                    media.setOutletId(details.optString("outlet_id"));
                    media.setSubOutletId(details.optString("sub_outlet_id"));
                    media.setOtherSubOutlet(details.optString("other_sub_outlet"));
                    media.setMediaType(details.optString("media_type"));
                    media.setFormat(details.optString("format"));
                    media.setTitle(details.optString("title"));
                    media.setMediaSlug(details.optString("media_slug"));
                    media.setDescription(details.optString("description"));
                    media.setThumbnailUrl(details.optString("thumb_image"));
                    media.setLargeImage(details.optString("large_image"));
                    media.setMediaName(details.optString("media_name"));

                    // Duration is only filled when it is still null, so a value already on the
                    // media object is kept across refetches.
                    if (media.getDuration() == null) media.setDuration(details.optString("duration"));

                    media.setTags(details.optString("tags"));
                    media.setStance(details.optString("stance"));
                    media.setStatus(details.optString("status"));
                    media.setApprovedDate(details.optString("approved_date"));
                    media.setTotalComments(details.optString("total_comments"));
                    media.setCreatedAs(details.optString("created_as"));
                    media.setViewCount(details.optString("views"));
                    media.setLikes(details.optString("likes"));
                    media.setDislikes(details.optString("dislikes"));
                    media.setCreated(details.optString("created"));
                    media.setModified(details.optString("modified"));
                    media.setOutletName(details.optString("outlet_name"));
                    media.setUserName(details.optString("user_name"));
                    media.setProfileImage(details.optString("profile_image"));
                    media.setName(details.optString("name"));
                    media.setSubOutletName(details.optString("sub_outlet_name"));
                    media.setPublishedDate(details.optString("publish"));
                    // Flags arrive as strings, and only "1" counts as true; for example is_fav
                    // "0", empty or missing all mean not favourite.
                    media.setFavourite(details.optString("is_fav").equalsIgnoreCase("1"));
                    media.setParentMediaId(details.optString("parent_media_id"));
                    media.setLiked(details.optString("like").equalsIgnoreCase("1"));
                    media.setDisliked(details.optString("dislike").equalsIgnoreCase("1"));

                    // Redrawing from the updated object replaces the values shown from the intent
                    // copy.
                    populateMedia(media);

                    // The flag is cleared before the comments screen starts, so the refetch in
                    // onStart on return does not open it a second time.
                    if (isNotificationComment) {
                        isNotificationComment = false;
                        startActivity(new Intent(context, CommentsActivity.class)
                                .putExtra("KEY_MEDIA_ID", mediaId)
                                .putExtra("KEY_MEDIA", media)
                                .putExtra("KEY_IS_FROM_NEWSFEEDS", fromNewsfeeds)
                                .putExtra("KEY_SELECTED_COMMENT_ID", selectedCommentId)
                                .putExtra("KEY_IS_NOTIFICATION_TEXT_COMMENT", true));
                    }
                } else {
                    // A logged-in user who gets status "4" is marked logged out, shown the
                    // message, and the details are fetched again without credentials.
                    if (AppPreferences.getBoolean(context, "isUserLoggedIn") && status.equals("4")) {
                        AppPreferences.putBoolean(context, "isUserLoggedIn", false);
                        Snackbar.make(rootLayout, message, Snackbar.LENGTH_SHORT).show();
                        fetchMediaDetails();
                    } else {
                        Snackbar.make(rootLayout, message, Snackbar.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (apiAction.equals(RequestManager.ApiAction.FAV_UNFAV)) {
            // The favourite reply only matters for status "4"; on success the flag and icon set
            // before the request stay as they are.
            JSONObject json = null;
            try {
                json = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            JSONObject data = json.optJSONObject("data");
            String status = data.optString("status");
            String message = data.optString("msg");

            // Status "4" clears the login flag and refetches, which also resets the favourite flag
            // to whatever the server returns for a guest.
            if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
                if (status.equals("4")) {
                    AppPreferences.putBoolean(context, "isUserLoggedIn", false);
                    Snackbar.make(rootLayout, message, Snackbar.LENGTH_SHORT).show();
                    fetchMediaDetails();
                }
            }
        } else if (apiAction.equals(RequestManager.ApiAction.LIKE_DISLIKE)) {
            // Counts are taken from the reply's details when present, replacing the numbers shown;
            // the icons were already switched in onClick.
            JSONObject json = null;
            try {
                json = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            JSONObject data = json.optJSONObject("data");
            String status = data.optString("status");
            JSONObject details = data.optJSONObject("details");
            // Without details the counts on screen stay unchanged, even though the liked and
            // disliked flags were flipped locally.
            if (details != null) {
                media.setLikes(details.optString("likes"));
                media.setDislikes(details.optString("dislikes"));
                tvLikeCount.setText(media.getLikes());
                tvDislikeCount.setText(media.getDislikes());
            }
            // As for favourites, status "4" silently logs the user out and reloads the details.
            if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
                if (status.equals("4")) {
                    AppPreferences.putBoolean(context, "isUserLoggedIn", false);
                    fetchMediaDetails();
                }
            }
        } else if (apiAction.equals(RequestManager.ApiAction.BLOCK)) {
            // A successful block shows the message, marks the media for refresh and leaves the
            // screen, returning the media through onBackPressed.
            JSONObject json = null;
            try {
                json = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            JSONObject data = json.optJSONObject("data");
            String status = data.optString("status");
            String message = data.optString("msg");
            // With status "4" for a logged-in user only the login flag is cleared, and no message
            // is shown.
            if (AppPreferences.getBoolean(context, "isUserLoggedIn") && status.equals("4")) {
                AppPreferences.putBoolean(context, "isUserLoggedIn", false);
            } else if (status.equals("1")) {
                MessageDisplay.showMessage(MediaDetailsActivity.this, rootLayout, message, 1, true);
                // The refresh flag travels back in the result intent built by onBackPressed, so
                // the caller can see that the post was blocked.
                media.setRefreshRequired(true);
                onBackPressed();
            } else {
                Snackbar.make(rootLayout, message, Snackbar.LENGTH_SHORT).show();
            }
        } else if (apiAction.equals(RequestManager.ApiAction.REPORT_MEDIA)) {
            // A report reply shows the server's msg whatever the status, except for status "4" for
            // a logged-in user, which only clears the login flag.
            JSONObject json = null;
            try {
                json = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            JSONObject data = json.optJSONObject("data");
            String status = data.optString("status");
            String message = data.optString("msg");
            if (AppPreferences.getBoolean(context, "isUserLoggedIn") && status.equals("4")) {
                AppPreferences.putBoolean(context, "isUserLoggedIn", false);
            } else {
                Snackbar.make(rootLayout, message, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Network failures only close the progress dialog and log the error; flags changed locally
     * before the request are not rolled back.
     */
    @Override
    public void onError(RequestManager.ApiAction apiAction, VolleyError error) {
        if (progressDialog.isShowing()) progressDialog.dismiss();
        Log.e("VolleySingleton", "VolleyError==> " + error.toString());
    }

    /**
     * Every exit, including the toolbar back icon and a successful block, returns the current
     * media object with RESULT_OK so the caller gets any changes.
     */
    @Override
    public void onBackPressed() {
        AppUtils.hideKeyboard(MediaDetailsActivity.this);
        Intent intent = new Intent();
        intent.putExtra("KEY_MEDIA", media);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Handles all clicks. Most actions first check connectivity and stop with a snackbar when
     * offline, and any exception is printed without reaching the user.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.iv_back:
                    onBackPressed();
                    break;

                case R.id.iv_play:
                    if (!AppUtils.isNetworkConnected(MediaDetailsActivity.this)) {
                        Snackbar.make(rootLayout, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                    // Media type "1" opens the video player; every other type opens the audio
                    // player. Both get the media name as the URL to play.
                    if (media.getMediaType().equalsIgnoreCase("1")) {
                        startActivity(new Intent(context, VideoActivity.class).putExtra("KEY_IS_FROM_NEWSFEEDS", fromNewsfeeds).putExtra("KEY_MEDIA_ID", mediaId).putExtra("KEY_MEDIA_URL", media.getMediaName()));
                    } else {
                        startActivity(new Intent(context, AudioPlayerActivity.class).putExtra("KEY_IS_FROM_NEWSFEEDS", fromNewsfeeds).putExtra("KEY_MEDIA_ID", mediaId).putExtra("KEY_MEDIA_URL", media.getMediaName()));
                    }
                    break;

                case R.id.iv_thumb:
                    if (!AppUtils.isNetworkConnected(MediaDetailsActivity.this)) {
                        Snackbar.make(rootLayout, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                    if (media.getMediaType().equalsIgnoreCase("1")) {
                        startActivity(new Intent(context, VideoActivity.class).putExtra("KEY_IS_FROM_NEWSFEEDS", fromNewsfeeds).putExtra("KEY_MEDIA_ID", mediaId).putExtra("KEY_MEDIA_URL", media.getMediaName()));
                    } else {
                        startActivity(new Intent(context, AudioPlayerActivity.class).putExtra("KEY_IS_FROM_NEWSFEEDS", fromNewsfeeds).putExtra("KEY_MEDIA_ID", mediaId).putExtra("KEY_MEDIA_URL", media.getMediaName()));
                    }
                    break;

                case R.id.tv_like_count:
                    if (!AppUtils.isNetworkConnected(MediaDetailsActivity.this)) {
                        Snackbar.make(rootLayout, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                    // The like is applied locally before the request: for liked false and disliked
                    // true, one tap shows the filled like icon and the plain dislike icon, sets
                    // liked true and disliked false, and sends "like".
                    tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(!media.isLiked() ? R.drawable.ic_liked : R.drawable.ic_like, 0, 0, 0);
                    tvDislikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dislike, 0, 0, 0);
                    media.setLiked(!media.isLiked());
                    media.setDisliked(false);
                    sendLikeDislike(true);
                    break;

                case R.id.tv_dislike_count:
                    if (!AppUtils.isNetworkConnected(MediaDetailsActivity.this)) {
                        Snackbar.make(rootLayout, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                    // Mirror of the like case: the like is always cleared, the dislike flag flips,
                    // and "dislike" is sent.
                    tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like, 0, 0, 0);
                    tvDislikeCount.setCompoundDrawablesWithIntrinsicBounds(!media.isDisliked() ? R.drawable.ic_disliked : R.drawable.ic_dislike, 0, 0, 0);
                    media.setLiked(false);
                    media.setDisliked(!media.isDisliked());
                    sendLikeDislike(false);
                    break;

                case R.id.tv_comment_count:
                case R.id.btn_comment:
                    if (!AppUtils.isNetworkConnected(MediaDetailsActivity.this)) {
                        Snackbar.make(rootLayout, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                    startActivity(new Intent(context, CommentsActivity.class)
                            .putExtra("KEY_MEDIA_ID", mediaId)
                            .putExtra("KEY_MEDIA", media)
                            .putExtra("KEY_IS_FROM_NEWSFEEDS", fromNewsfeeds));
                    break;

                case R.id.iv_fav_unfav:
                    if (!AppUtils.isNetworkConnected(MediaDetailsActivity.this)) {
                        Snackbar.make(rootLayout, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                    // Guests get the login popup and nothing is sent; logged-in users see the star
                    // change at once, before the request goes out.
                    if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
                        if (media.isFavourite()) {
                            media.setFavourite(false);
                            favImage.setImageResource(R.drawable.ic_rate_white);
                        } else {
                            media.setFavourite(true);
                            favImage.setImageResource(R.drawable.ic_rate_yellow);
                        }
                        sendFavRequest();
                    } else {
                        AppUtils.showSimpleLoginPopup(context);
                    }
                    break;

                case R.id.ll_link_main_media:
                    if (!AppUtils.isNetworkConnected(MediaDetailsActivity.this)) {
                        Snackbar.make(rootLayout, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                    // Opens this same screen for the parent post, passing only its id, so the new
                    // screen fetches everything else on start. This screen finishes and returns no
                    // result.
                    CommentDetail parentMedia = new CommentDetail();
                    parentMedia.setMediaId(media.getParentMediaId());
                    startActivity(new Intent(MediaDetailsActivity.this, MediaDetailsActivity.class).putExtra("KEY_MEDIA", parentMedia));
                    finish();
                    break;

                case R.id.iv_options:
                    // The card must be visible before the animator grows its height from zero.
                    bottomBlockCard.setVisibility(View.VISIBLE);
                    expandBlockLayout();
                    break;

                // Closing the options card also needs a connection, like most other actions here.
                case R.id.close_img:
                    if (!AppUtils.isNetworkConnected(MediaDetailsActivity.this)) {
                        Snackbar.make(rootLayout, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                    collapseBlockLayout();
                    break;

                // Report and both block buttons need a logged-in user; guests get the login popup
                // instead of a dialog.
                case R.id.report_btn:
                    if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
                        showReportDialog(this);
                    } else {
                        AppUtils.showSimpleLoginPopup(this);
                    }
                    break;

                case R.id.block_post_btn:
                    if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
                        showBlockPostDialog(this);
                    } else {
                        AppUtils.showSimpleLoginPopup(this);
                    }
                    break;

                case R.id.block_user_btn:
                    if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
                        showBlockUserDialog(this);
                    } else {
                        AppUtils.showSimpleLoginPopup(this);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes this activity from all five ApiAction listener lists before the activity is torn
     * down.
     */
    @Override
    protected void onDestroy() {
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.UPLOAD_DETAILS, this);
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.FAV_UNFAV, this);
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.LIKE_DISLIKE, this);
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.BLOCK, this);
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.REPORT_MEDIA, this);
        super.onDestroy();
    }
}
