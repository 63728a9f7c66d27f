/*
 * Shows trending media cards, plus a button row whose click calls viewMoreListener.onRefresh so
 * the caller can load more. Row type comes from position alone: the index equal to items.size() is
 * the button row, and every smaller index is a card bound from items. Card taps toggle favourites
 * through favoriteListener, open media details through the fragment, or open sub-outlet records.
 * The button row is recomputed from items.size() each time the count is asked, so after the caller
 * grows its list and notifies the adapter, the button moves down or disappears.
 */
package com.TalraVio.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalraVio.Activities.MediaDetailsActivity;
import com.TalraVio.Activities.SuboutletRecordsActivity;
import com.TalraVio.R;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.listener.DetailDismissListener;
import com.TalraVio.listener.IndexedDetailListener;
import com.TalraVio.listener.RefreshListener;
import com.TalraVio.model.CommentDetail;
import com.TalraVio.network.UrlBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Same trending rows as HomeTopTrendingAdapter, plus an optional trailing "view more" row while fewer
 * items are loaded than exist in total.
 */
public class TopTrendingMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set in the constructor and compared with items.size() to decide whether the button row
     * exists.
     */
    int totalCount = 0;
    private IndexedDetailListener mediaListener;
    private ArrayList<CommentDetail> items;
    private Activity activity;
    private RefreshListener viewMoreListener;
    private DetailDismissListener favoriteListener;
    private Fragment fragment;

    public TopTrendingMoreAdapter(Fragment fragment, Activity activity, ArrayList<CommentDetail> items, RefreshListener viewMoreListener, DetailDismissListener favoriteListener, IndexedDetailListener mediaListener, int totalCount) {
        this.items = items;
        this.activity = activity;
        this.viewMoreListener = viewMoreListener;
        this.favoriteListener = favoriteListener;
        this.fragment = fragment;
        this.mediaListener = mediaListener;
        this.totalCount = totalCount;
    }

    /**
     * True for exactly one index, the one just past the last item, for example position 10 with 10
     * items.
     */
    private boolean isViewMoreItem(int position) {
        return position == items.size();
    }

    // One extra row for the "view more" button while more items are available
    @Override
    public int getItemCount() {
        // With 10 loaded and totalCount 25 there are 11 rows, and with 25 loaded there are 25 and
        // no button. A totalCount of 0 never adds the button.
        if (totalCount > items.size()) {
            return items.size() + 1;
        } else {
            return items.size();
        }
    }

    // 2 = "view more" row, 1 = trending item
    @Override
    public int getItemViewType(int position) {
        if (isViewMoreItem(position))
            return 2;
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than 1 or 2, but getItemViewType returns only those
        // two.
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_view_more_btn, parent, false);
            viewHolder = new ViewMoreViewHolder(view);
        } else if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_top_trending, parent, false);
            viewHolder = new TrendingViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The button row shows no item data, so binding it only attaches the click listener.
        if (holder instanceof ViewMoreViewHolder) {
            ((ViewMoreViewHolder) holder).viewMoreButton.setOnClickListener(v -> viewMoreListener.onRefresh());
        } else if (holder instanceof TrendingViewHolder) {
            final TrendingViewHolder trendingHolder = (TrendingViewHolder) holder;
            // Here position is below items.size(), since only the button row uses that index.
            final CommentDetail detail = items.get(position);

            // A non-blank URL with media type "1" loads the thumbnail, type "2" loads a fixed
            // image, and otherwise the placeholder is shown. URL and media type must be non-null.
            if (!(items.get(position).getThumbnailUrl().trim().equalsIgnoreCase("")) && (items.get(position).getMediaType().equalsIgnoreCase("1"))) {
                Picasso.with(activity).load(items.get(position).getThumbnailUrl()).fit().centerCrop().placeholder(R.drawable.img_placeholder).into(trendingHolder.thumb);
            } else if ((items.get(position).getMediaType().equalsIgnoreCase("2"))) {
                Picasso.with(activity).load(UrlBuilder.buildFileUrl("assets/images/slider_images/img7.jpg")).fit().centerCrop().placeholder(R.drawable.img_placeholder).into(trendingHolder.thumb);
            } else {
                // Cancels any load still tied to this recycled ImageView, so a late image from an
                // earlier row cannot replace the placeholder.
                Picasso.with(activity).cancelRequest(trendingHolder.thumb);
                trendingHolder.thumb.setImageResource(R.drawable.img_placeholder);
            }
            trendingHolder.suboutletNameText.setText(detail.getSubOutletName());
            trendingHolder.durationText.setText(detail.getDuration());
            trendingHolder.viewCountText.setText(detail.getViewCount());
            trendingHolder.titleText.setText(detail.getTitle());

            // Set on every bind, so a recycled star does not keep the previous item's state.
            if (detail.isFavourite()) {
                trendingHolder.favIcon.setImageResource(R.drawable.ic_rate_yellow);
            } else {
                trendingHolder.favIcon.setImageResource(R.drawable.ic_rate_white);
            }

            // Flips the flag and icon together, then reports the item either way, so the listener
            // reads isFavourite() to tell which. A logged-out user only sees the login popup.
            trendingHolder.favIcon.setOnClickListener(view -> {
                if (AppPreferences.getBoolean(activity, "isUserLoggedIn")) {
                    if (detail.isFavourite()) {
                        detail.setFavourite(false);
                        trendingHolder.favIcon.setImageResource(R.drawable.ic_rate_white);
                    } else {
                        detail.setFavourite(true);
                        trendingHolder.favIcon.setImageResource(R.drawable.ic_rate_yellow);
                    }

                    favoriteListener.onDetailDismissed(detail);
                } else {
                    AppUtils.showSimpleLoginPopup(activity);
                }
            });

            // mediaListener is told first. Then the details screen starts with the detail as the
            // KEY_MEDIA extra and request code 9, which returns to the fragment's
            // onActivityResult.
            trendingHolder.thumb.setOnClickListener(view -> {
                mediaListener.onDetailAt(position, detail);
                fragment.startActivityForResult(new Intent(activity, MediaDetailsActivity.class).putExtra("KEY_MEDIA", detail), 9);
            });
            // Sends both outlet and sub-outlet ids and names. It uses plain startActivity, so no
            // result comes back.
            trendingHolder.suboutletNameText.setOnClickListener(v -> {
                Intent intent = new Intent(activity, SuboutletRecordsActivity.class);
                intent.putExtra("KEY_OUTLET_ID", detail.getOutletId());
                intent.putExtra("KEY_OUTLET_NAME", detail.getOutletName());
                intent.putExtra("KEY_SUBOUTLET_ID", detail.getSubOutletId());
                intent.putExtra("KEY_SUBOUTLET_NAME", detail.getSubOutletName());
                activity.startActivity(intent);
            });
        }
    }

    /**
     * Same view ids as the home trending card, because both inflate list_item_top_trending.
     */
    public class TrendingViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumb;
        private ImageView favIcon;
        private TextView titleText;
        private TextView durationText;
        private TextView viewCountText;
        private TextView suboutletNameText;

        public TrendingViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.iv_toptrending_thumb);
            favIcon = (ImageView) itemView.findViewById(R.id.iv_fav);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            durationText = (TextView) itemView.findViewById(R.id.tv_duration);
            viewCountText = (TextView) itemView.findViewById(R.id.tv_no_of_views);
            suboutletNameText = (TextView) itemView.findViewById(R.id.tv_suboutlet_name);
        }
    }

    public class ViewMoreViewHolder extends RecyclerView.ViewHolder {
        private TextView viewMoreButton;

        /**
         * tv_view_more must exist in layout_view_more_btn as a TextView, or the button row's bind
         * meets null.
         */
        public ViewMoreViewHolder(View itemView) {
            super(itemView);
            viewMoreButton = (TextView) itemView.findViewById(R.id.tv_view_more);
        }
    }
}
