/*
 * Shows comments in a RecyclerView and forwards like, dislike, reply, detail and expand taps to a
 * CommentListener. onCreateViewHolder inflates a CommentViewHolder, and onBindViewHolder casts to
 * it and calls bindComment. bindComment fills the row from the Comment at that position and
 * attaches fresh click listeners on every bind. The row at highlightPosition flashes a fading
 * background on its first bind, and then the field becomes -1 so no row matches again. Like and
 * dislike taps change the Comment object in place before the listener is told.
 */
package com.TalraVio.adapters;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalraVio.R;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.listener.CommentListener;
import com.TalraVio.model.Comment;
import com.TalraVio.network.UrlBuilder;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor replaces this with the caller's list, so the adapter shows and mutates that
     * same list object, not a copy.
     */
    private List<Comment> comments = new ArrayList<>();
    private CommentListener actionListener;
    private Context context;
    /**
     * Row to flash once. The constructor overwrites the initial 3, and bindComment sets it to -1
     * after the flash so a re-bind does not replay it. A value outside 0..size-1 means no row
     * flashes.
     */
    private int highlightPosition = 3;

    /**
     * The listener must be non-null, since the click handlers call it without a check.
     */
    public CommentsAdapter(Context context, ArrayList<Comment> comments, CommentListener actionListener, int
            highlightPosition) {
        this.context = context;
        this.comments = comments;
        this.actionListener = actionListener;
        this.highlightPosition = highlightPosition;
    }

    @Override
    public int getItemCount() {
        // One row per comment, with no header or footer rows.
        return comments.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because inflateViewHolder returns a CommentViewHolder for every viewType.
        bindComment((CommentViewHolder) holder, position);
    }

    /**
     * Resets background, padding, visibility, icons and listeners on each bind, so nothing from a
     * recycled holder's previous comment is left behind. The lambdas capture this call's comment
     * and position.
     */
    public void bindComment(final CommentViewHolder holder, final int position) {
        Comment comment = comments.get(position);
        if (position == highlightPosition) {
            // Highlight this row once, fading to transparent
            highlightPosition = -1;
            // Runs from colorPrimaryLight to transparent over 2000 ms, setting each interpolated
            // ARGB value on commentLayout. At the midpoint, 1000 ms, the default interpolator
            // gives fraction 0.5, so every channel sits halfway between the two colours.
            int colorFrom = ContextCompat.getColor(context, R.color.colorPrimaryLight);
            int colorTo = ContextCompat.getColor(context, android.R.color.transparent);
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            colorAnimation.setDuration(2000);
            colorAnimation.addUpdateListener(animator -> {
                holder.commentLayout.setBackgroundColor((Integer) animator.getAnimatedValue());
            });
            colorAnimation.start();
        } else {
            // Clears any colour left on a recycled holder by an earlier flash.
            holder.commentLayout.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        }
        // Loads only when the path is non-null and non-blank, else shows the placeholder. The path
        // is appended to a fixed base URL.
        if (comment.getProfileImage() != null && !comment.getProfileImage().trim().equalsIgnoreCase(""))
            Picasso.with(context).load(UrlBuilder.buildFileUrl(comment.getProfileImage())).fit().centerCrop().placeholder
                    (R.drawable.profile_placeholder).into(holder.profileImage);
        else
            Picasso.with(context).load((String) null).placeholder(R.drawable.profile_placeholder).into(holder.profileImage);
        // Type "1" shows a media card (thumbnail and title) in place of the text, and any other
        // type shows the comment text. getCommentType must be non-null. For type "1", getComment()
        // and its thumbnail URL, media type and title must also be non-null, because they are
        // trimmed or compared directly.
        if (comment.getCommentType().equalsIgnoreCase("1")) {
            holder.thumbLayout.setVisibility(View.VISIBLE);
            // A non-blank URL with media type "1" loads the thumbnail, type "2" loads a fixed
            // image, and otherwise the placeholder is shown.
            if (!(comment.getComment().getThumbnailUrl().trim().equalsIgnoreCase("")) && (comment.getComment().getMediaType()
                    .equalsIgnoreCase("1"))) {
                Picasso.with(context).load(comment.getComment().getThumbnailUrl()).fit().centerCrop().placeholder(R
                        .drawable.img_placeholder).into(holder.thumbImage);
            } else if ((comment.getComment().getMediaType().equalsIgnoreCase("2"))) {
                Picasso.with(context).load(UrlBuilder.buildFileUrl("assets/images/slider_images/img7.jpg")).fit()
                        .centerCrop().placeholder(R.drawable.img_placeholder).into(holder.thumbImage);
            } else {
                // Loading a null String starts no request and only sets the placeholder, and
                // into() drops any earlier request still tied to this recycled ImageView.
                Picasso.with(context).load((String) null).placeholder(R.drawable.img_placeholder).into(holder.thumbImage);
            }
            // Hidden for media cards, so the text tap handler below cannot fire on them.
            holder.commentText.setVisibility(View.GONE);
            holder.titleText.setText(comment.getComment().getTitle().trim());
            holder.titleLayout.setVisibility(View.VISIBLE);
        } else {
            holder.thumbLayout.setVisibility(View.GONE);
            holder.commentText.setVisibility(View.VISIBLE);
            holder.commentText.setText(comment.getText());
            holder.titleLayout.setVisibility(View.GONE);
        }
        holder.userNameText.setText(comment.getName());
        // The fixed English prefix is joined to the publish string exactly as the Comment returns
        // it.
        holder.timeText.setText("Published On " + comment.getCommentPublish());
        // Icons follow the Comment's current flags. The tap handlers below always leave at most
        // one of the two flags true.
        holder.likeCountText.setCompoundDrawablesWithIntrinsicBounds(comment.isCommentLike() ? R.drawable.ic_liked :
                R.drawable.ic_like, 0, 0, 0);
        holder.dislikeCountText.setCompoundDrawablesWithIntrinsicBounds(comment.isCommentDislike() ? R.drawable
                .ic_disliked : R.drawable.ic_dislike, 0, 0, 0);
        holder.likeCountText.setText(comment.getTotalCommentLike());
        holder.dislikeCountText.setText(comment.getTotalCommentDislike());
        Resources r = context.getResources();
        // Each side is 10dp converted to pixels for this screen and truncated to int, for example
        // 30 px at density 3.0.
        int pLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
        int pRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
        int pBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
        int pTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());

        // Replies are indented further to the right
        if (comment.isReply())
            pLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());

        // Padding is applied on every bind so a recycled holder loses the 50dp indent when it
        // shows a comment that is not a reply. At density 3.0 that indent is 150 px.
        holder.commentLayout.setPadding(pLeft, pTop, pRight, pBottom);
        // Needs a network and the isUserLoggedIn preference. Otherwise it shows the network
        // Snackbar or the login popup and changes nothing. The icon is chosen from the old flag
        // before the flag is toggled, so a liked comment switches to ic_like. Dislike is cleared
        // in the same step, and the listener gets true to mark a like tap, with the position
        // captured at bind time.
        holder.likeCountText.setOnClickListener(view -> {
            if (AppUtils.isNetworkConnected(context)) {
                if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
                    holder.likeCountText.setCompoundDrawablesWithIntrinsicBounds(comment.isCommentLike() ? R.drawable
                            .ic_like : R.drawable.ic_liked, 0, 0, 0);
                    holder.dislikeCountText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dislike, 0, 0, 0);
                    comment.setCommentLike(!comment.isCommentLike());
                    comment.setCommentDislike(false);
                    actionListener.onCommentStateChanged(comment, position, true);
                } else
                    AppUtils.showSimpleLoginPopup(context);
            } else
                Snackbar.make(holder.itemView, context.getResources().getString(R.string.network_message), Snackbar
                        .LENGTH_SHORT).show();
        });
        // Mirrors the like handler: it clears the like, toggles the dislike and reports false. For
        // example, a liked comment tapped here ends with like false, dislike true, and the icons
        // ic_like and ic_disliked.
        holder.dislikeCountText.setOnClickListener(view -> {
            if (AppUtils.isNetworkConnected(context)) {
                if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
                    holder.likeCountText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like, 0, 0, 0);
                    holder.dislikeCountText.setCompoundDrawablesWithIntrinsicBounds(comment.isCommentDislike() ? R
                            .drawable.ic_dislike : R.drawable.ic_disliked, 0, 0, 0);
                    comment.setCommentLike(false);
                    comment.setCommentDislike(!comment.isCommentDislike());
                    actionListener.onCommentStateChanged(comment, position, false);
                } else
                    AppUtils.showSimpleLoginPopup(context);
            } else
                Snackbar.make(holder.itemView, context.getResources().getString(R.string.network_message), Snackbar
                        .LENGTH_SHORT).show();
        });
        // Reply taps reach the listener with no network or login check.
        holder.replyText.setOnClickListener(view -> {
            actionListener.onReplyClick(comment);
        });
        // Passes the nested detail object, not the Comment. thumbLayout is visible only on media
        // rows.
        holder.thumbLayout.setOnClickListener(view -> {
            actionListener.onDetailClick(comment.getComment());
        });
        holder.commentText.setOnClickListener(view -> {
            // Only open the full comment when its text is ellipsized
            final Layout layout = holder.commentText.getLayout();
            // getLayout() is null until the text has been laid out, so a tap before then does
            // nothing.
            if (layout != null) {
                int lines = layout.getLineCount();
                // Only the last line is checked. An ellipsis count above zero there means the text
                // was cut short.
                if (lines > 0)
                    if (layout.getEllipsisCount(lines - 1) > 0)
                        actionListener.onCommentClick(comment);
            }
        });
    }

    /**
     * viewType is ignored because there is a single row layout. attachToRoot is false because the
     * RecyclerView adds the row itself.
     */
    public CommentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_item_comments_subcomments, parent, false);
        return new CommentViewHolder(v);
    }

    /**
     * Looks up each child view once per inflated row, so binding does not search the view tree
     * again. The outer class reads the private fields directly, which Java allows for inner
     * classes.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView profileImage;
        private TextView userNameText;
        private TextView commentText;
        private TextView timeText;
        private TextView likeCountText;
        private TextView dislikeCountText;
        private TextView replyText;
        private TextView titleText;
        private ImageView thumbImage;
        private ImageView commentVideoThumb;
        private LinearLayout rootLayout;
        private RelativeLayout thumbLayout;
        private LinearLayout commentLayout;
        private RelativeLayout titleLayout;

        /**
         * Every id must exist in list_item_comments_subcomments with the cast type, or the cast
         * fails or a later bind meets null.
         */
        public CommentViewHolder(View itemView) {
            super(itemView);
            profileImage = (CircleImageView) itemView.findViewById(R.id.civProfilePic);
            userNameText = (TextView) itemView.findViewById(R.id.tvName);
            commentText = (TextView) itemView.findViewById(R.id.tvComment);
            timeText = (TextView) itemView.findViewById(R.id.tvTime);
            likeCountText = (TextView) itemView.findViewById(R.id.tv_like_count);
            dislikeCountText = (TextView) itemView.findViewById(R.id.tv_dislike_count);
            replyText = (TextView) itemView.findViewById(R.id.tv_reply);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            thumbImage = (ImageView) itemView.findViewById(R.id.iv_thumb);
            commentVideoThumb = (ImageView) itemView.findViewById(R.id.ivCommentVideo);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.layout_root_view);
            thumbLayout = (RelativeLayout) itemView.findViewById(R.id.layout_thumb);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.rl_comment);
            titleLayout = (RelativeLayout) itemView.findViewById(R.id.rl_title);
        }
    }
}
