/*
 * Lists sub-outlet media records in the same row layout as favourites, with an optional footer row
 * that requests the next page. A footer is counted only when at least ten items are loaded and the
 * hosting AllSuboutletActivity reports hasMore, and getItemViewType marks the slot just past the
 * last item as that footer. A favourite tap flips the item's flag and reports the item. A
 * thumbnail tap reports the index and starts the details screen for a result. A footer tap or
 * showLoadingProgress shows the spinner and calls the load-more listener, which reaches the
 * footer's spinner through a field set when the footer holder is built.
 */
package com.TalraVio.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.TalraVio.Activities.AllSuboutletActivity;
import com.TalraVio.Activities.MediaDetailsActivity;
import com.TalraVio.Activities.SuboutletRecordsActivity;
import com.TalraVio.R;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.listener.DetailListener;
import com.TalraVio.listener.IndexedDetailListener;
import com.TalraVio.listener.RefreshListener;
import com.TalraVio.model.CommentDetail;
import com.TalraVio.network.UrlBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SuboutletMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder.
     */
    private final int TYPE_ITEM = 1;
    private final int TYPE_VIEW_MORE = 2;
    private ArrayList<CommentDetail> items;
    private Activity activity;
    private DetailListener favoriteListener;
    private IndexedDetailListener mediaClickListener;
    private RefreshListener loadMoreListener;
    /**
     * Written by each LoadMoreViewHolder constructor, so it points at the latest footer spinner
     * and stays null until a footer has been created.
     */
    private ProgressBar viewMoreProgress;

    public SuboutletMediaAdapter(Activity activity, ArrayList<CommentDetail> items, DetailListener favoriteListener, IndexedDetailListener mediaClickListener, RefreshListener moreListener) {
        this.items = items;
        this.activity = activity;
        this.favoriteListener = favoriteListener;
        this.mediaClickListener = mediaClickListener;
        this.loadMoreListener = moreListener;
    }

    /**
     * Index items.size() is the slot after the last item, which exists only when getItemCount has
     * added the footer.
     */
    private boolean isViewMorePosition(int position) {
        return position == items.size();
    }

    @Override
    public int getItemCount() {
        // One extra row for the "view more" footer once a full page is shown and more can be loaded
        boolean hasMore = ((AllSuboutletActivity) activity).hasMore;
        // The activity must be an AllSuboutletActivity or the cast throws. For example, 9 items
        // give a count of 9 with no footer, while 10 items with hasMore give 11, with the footer
        // at position 10.
        return ((items.size() < 10) || (!hasMore)) ? items.size() : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isViewMorePosition(position) ? TYPE_VIEW_MORE : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_VIEW_MORE) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_view_more_btn, parent, false);
            return new LoadMoreViewHolder(itemView);
        } else if (viewType == TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_myfavorites, parent, false);
            return new MediaViewHolder(itemView);
        } else {
            // getItemViewType yields only the two known types, so this branch is not reached from
            // it.
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadMoreViewHolder) {
            final LoadMoreViewHolder viewHolder = (LoadMoreViewHolder) holder;
            // Each bind resets the footer so that both the text and the spinner start hidden.
            viewHolder.viewMoreText.setVisibility(View.GONE);
            viewHolder.viewMoreProgressBar.setVisibility(View.GONE);
            // The click swaps the text for the spinner before asking the listener for more.
            viewHolder.viewMoreText.setOnClickListener(view -> {
                viewHolder.viewMoreText.setVisibility(View.GONE);
                viewHolder.viewMoreProgressBar.setVisibility(View.VISIBLE);
                loadMoreListener.onRefresh();
            });
        } else if (holder instanceof MediaViewHolder) {
            // Item rows map position straight to the list index, since the footer sits only at
            // items.size().
            final CommentDetail item = items.get(position);
            final MediaViewHolder viewHolder = (MediaViewHolder) holder;
            // Same thumbnail rule as the favourites list, except that no placeholder branch exists
            // here, so any other case leaves the image view unchanged.
            if (!items.get(position).getThumbnailUrl().trim().equalsIgnoreCase("") && items.get(position).getMediaType().equalsIgnoreCase("1")) {
                Picasso.with(activity)
                        .load(items.get(position).getThumbnailUrl())
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.img_placeholder)
                        .into(viewHolder.thumbnailView);
            } else if (items.get(position).getMediaType().equalsIgnoreCase("2")) {
                Picasso.with(activity)
                        .load(UrlBuilder.buildFileUrl("assets/images/slider_images/img7.jpg"))
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.img_placeholder)
                        .into(viewHolder.thumbnailView);
            }

            viewHolder.favoriteButton.setImageResource(item.isFavourite() ? R.drawable.ic_rate_yellow : R.drawable.ic_rate_white);
            viewHolder.favoriteButton.setOnClickListener(v -> {
                if (AppPreferences.getBoolean(activity, "isUserLoggedIn")) {
                    // The icon is flipped before the flag, so isFavourite() still reads the old
                    // value here.
                    viewHolder.favoriteButton.setImageResource(item.isFavourite() ? R.drawable.ic_rate_white : R.drawable.ic_rate_yellow);
                    item.setFavourite(!item.isFavourite());
                    // This listener gets only the item, already carrying its new flag, with no
                    // position.
                    favoriteListener.onDetail(item);
                } else {
                    AppUtils.showSimpleLoginPopup(activity);
                }
            });

            viewHolder.suboutletNameView.setText(item.getSubOutletName());
            viewHolder.durationView.setText(item.getDuration());
            viewHolder.viewCountView.setText(item.getViewCount());
            viewHolder.titleView.setText(item.getTitle());

            viewHolder.thumbnailView.setOnClickListener(v -> {
                // The listener hears the index and item before the details screen starts. Request
                // code 9 comes back to the activity's onActivityResult.
                mediaClickListener.onDetailAt(position, item);
                activity.startActivityForResult(new Intent(activity, MediaDetailsActivity.class)
                        .putExtra("KEY_MEDIA", item), 9);
            });

            viewHolder.suboutletNameView.setOnClickListener(v -> {
                Intent i = new Intent(activity, SuboutletRecordsActivity.class);
                i.putExtra("KEY_OUTLET_ID", item.getOutletId());
                i.putExtra("KEY_OUTLET_NAME", item.getOutletName());
                i.putExtra("KEY_SUBOUTLET_ID", item.getSubOutletId());
                i.putExtra("KEY_SUBOUTLET_NAME", item.getSubOutletName());
                activity.startActivity(i);
            });
        }
    }

    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private TextView viewMoreText;
        private ProgressBar viewMoreProgressBar;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            viewMoreText = (TextView) itemView.findViewById(R.id.tv_view_more);
            viewMoreProgressBar = (ProgressBar) itemView.findViewById(R.id.pb_view_more);
            // Exposing the spinner in the adapter lets showLoadingProgress show it without a
            // holder reference.
            viewMoreProgress = viewMoreProgressBar;
        }
    }

    public class MediaViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnailView, favoriteButton;
        private TextView titleView, durationView, viewCountView, suboutletNameView;

        public MediaViewHolder(View itemView) {
            super(itemView);
            thumbnailView = (ImageView) itemView.findViewById(R.id.iv_recentlyuploaded_thumb);
            favoriteButton = (ImageView) itemView.findViewById(R.id.iv_fav);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            durationView = (TextView) itemView.findViewById(R.id.tv_duration);
            viewCountView = (TextView) itemView.findViewById(R.id.tv_no_of_views);
            suboutletNameView = (TextView) itemView.findViewById(R.id.tv_suboutlet_name);
        }
    }

    /**
     * Uses the same test as getItemCount, so the spinner is shown only when a footer row is
     * counted. For example, 12 items with hasMore show it and call onRefresh, while 8 items do
     * nothing. It relies on viewMoreProgress, which is set only once a footer holder exists.
     */
    public void showLoadingProgress() {
        boolean hasMore = ((AllSuboutletActivity) activity).hasMore;
        if ((items.size() >= 10) && (hasMore)) {
            viewMoreProgress.setVisibility(View.VISIBLE);
            loadMoreListener.onRefresh();
        }
    }
}
