/*
 * Feeds a list of CommentDetail records into a RecyclerView as media cards, with an optional
 * trailing "view more" footer that asks the RefreshListener for the next page. The footer exists
 * only when at least ten items are present and the host activity's more-records flag is true; that
 * flag is read only from MainActivity or OutletDetailsActivity. Each card shows a thumbnail,
 * title, duration, view count and sub-outlet name, and toggles a favourite for logged-in users. A
 * card opens either the media details, through the fragment with request code 9, or the
 * sub-outlet's records.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.TalraVio.Activities.MainActivity;
import com.TalraVio.Activities.MediaDetailsActivity;
import com.TalraVio.Activities.OutletDetailsActivity;
import com.TalraVio.Activities.SuboutletRecordsActivity;
import com.TalraVio.R;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.listener.DetailChangeListener;
import com.TalraVio.listener.IndexedDetailListener;
import com.TalraVio.listener.RefreshListener;
import com.TalraVio.model.CommentDetail;
import com.TalraVio.network.UrlBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RecentlyUploadedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes. Type 2 is returned only for the position just past the last item.
     */
    final private int ITEM_TYPE_ITEM = 1;
    final private int ITEM_TYPE_FOOTER = 2;

    private DetailChangeListener favoriteListener;
    private IndexedDetailListener mediaClickListener;
    private ArrayList<CommentDetail> items;
    private Fragment fragment;
    private Activity activity;
    private RefreshListener loadMoreListener;
    /**
     * Progress bar of the most recently created footer holder, assigned in that holder's
     * constructor and shown by showFooterProgress. It stays unset until a footer holder has been
     * created.
     */
    private ProgressBar footerProgress;

    public RecentlyUploadedAdapter(Fragment fragment, Activity activity, ArrayList<CommentDetail> items, DetailChangeListener favoriteListener, IndexedDetailListener mediaClickListener, RefreshListener loadMoreListener) {
        this.items = items;
        this.activity = activity;
        this.favoriteListener = favoriteListener;
        this.fragment = fragment;
        this.mediaClickListener = mediaClickListener;
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * The footer sits at index items.size(), one past the last record, so it appears only when
     * getItemCount adds the extra slot.
     */
    private boolean isFooterPosition(int position) {
        return position == items.size();
    }

    @Override
    public int getItemCount() {
        // Any other host activity leaves the flag false, so the list shows no footer.
        boolean hasMoreItems = false;
        if(activity instanceof MainActivity) {
            hasMoreItems = ((MainActivity) activity).hasMoreItems;
        } else if(activity instanceof OutletDetailsActivity) {
            hasMoreItems = ((OutletDetailsActivity) activity).hasMoreRecords;
        }

        // Example: 12 items with the flag true give 13 rows, and position 12 is the footer. 9
        // items give 9 rows even when more exist, and 12 items with the flag false give 12 rows.
        return (items.size() >= 10 && hasMoreItems) ? items.size()+1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isFooterPosition(position) ? ITEM_TYPE_FOOTER : ITEM_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_view_more_btn, parent, false);
            return new RecentlyUploadedFooterHolder(view);
        } else if (viewType == ITEM_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_recently_uploaded, parent, false);
            return new RecentlyUploadedItemHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RecentlyUploadedFooterHolder) {
            final RecentlyUploadedFooterHolder footerHolder = (RecentlyUploadedFooterHolder) holder;
            // Every bind resets the footer to its tappable text, so a recycled footer does not
            // keep showing an old spinner.
            footerHolder.viewMoreText.setVisibility(View.VISIBLE);
            footerHolder.viewMoreProgress.setVisibility(View.GONE);

            // A tap swaps the text for the spinner and starts the load. The spinner stays until
            // this footer is bound again.
            footerHolder.viewMoreText.setOnClickListener(view -> {
                footerHolder.viewMoreText.setVisibility(View.GONE);
                footerHolder.viewMoreProgress.setVisibility(View.VISIBLE);
                loadMoreListener.onRefresh();
            });
        } else if (holder instanceof RecentlyUploadedItemHolder) {
            final RecentlyUploadedItemHolder itemHolder = (RecentlyUploadedItemHolder) holder;
            // Item holders are bound only at positions below items.size(), so this read stays in
            // range.
            final CommentDetail commentDetail = items.get(position);


            // A record of type "1" with a non-blank URL loads that thumbnail. A record of type "2"
            // always gets the fixed stock image. In all other cases the placeholder replaces
            // whatever image a recycled view had.
            if (!items.get(position).getThumbnailUrl().trim().equalsIgnoreCase("") && items.get(position).getMediaType().equalsIgnoreCase("1")) {
                Picasso.with(activity).load(items.get(position).getThumbnailUrl())
                        .fit().centerCrop()
                        .placeholder(R.drawable.img_placeholder)
                        .into(itemHolder.thumb);
            } else  if(items.get(position).getMediaType().equalsIgnoreCase("2")){
                Picasso.with(activity).load(UrlBuilder.buildFileUrl("assets/images/slider_images/img7.jpg"))
                        .fit().centerCrop()
                        .placeholder(R.drawable.img_placeholder)
                        .into(itemHolder.thumb);
            } else {
                // Cancelling first keeps an earlier Picasso load for this recycled view from
                // replacing the placeholder when it finishes.
                Picasso.with(activity).cancelRequest(itemHolder.thumb);
                itemHolder.thumb.setImageResource(R.drawable.img_placeholder);
            }

            itemHolder.suboutletName.setText(commentDetail.getSubOutletName());
            itemHolder.duration.setText(commentDetail.getDuration());
            itemHolder.viewCount.setText(commentDetail.getViewCount());
            itemHolder.title.setText(commentDetail.getTitle());

            // The star follows the record's stored flag on every bind, so a recycled card never
            // keeps another record's star.
            if (commentDetail.isFavourite()) {
                //favorite
                itemHolder.favIcon.setImageResource(R.drawable.ic_rate_yellow);
            } else {
                //not favorite
                itemHolder.favIcon.setImageResource(R.drawable.ic_rate_white);
            }
            itemHolder.favIcon.setOnClickListener(view -> {

                // Only a user whose isUserLoggedIn preference is set can toggle. Anyone else gets
                // the login popup, and the record is left unchanged.
                if (AppPreferences.getBoolean(activity, "isUserLoggedIn")) {
                    if (commentDetail.isFavourite()) {
                        //Unmark favorite
                        commentDetail.setFavourite(false);
                        itemHolder.favIcon.setImageResource(R.drawable.ic_rate_white);
                    } else {
                        //Mark favorite
                        commentDetail.setFavourite(true);
                        itemHolder.favIcon.setImageResource(R.drawable.ic_rate_yellow);
                    }
                    // The record is flipped in place and the star redrawn before this call, so the
                    // listener receives the record with its new flag.
                    favoriteListener.onDetailChanged(commentDetail);
                } else {
                    AppUtils.showSimpleLoginPopup(activity);
                }
            });

            itemHolder.thumb.setOnClickListener(view -> {
                // The listener first hears the bound position and record, and then
                // MediaDetailsActivity opens with the record as the KEY_MEDIA extra.
                mediaClickListener.onDetailAt(position, commentDetail);
                Intent intent = new Intent(activity, MediaDetailsActivity.class);
                intent.putExtra("KEY_MEDIA", commentDetail);
                // Started from the fragment, so the result for request code 9 comes back to the
                // fragment's onActivityResult.
                fragment.startActivityForResult(intent, 9);
            });

            itemHolder.suboutletName.setOnClickListener(view -> {
                // Opens the sub-outlet's records page with the same four KEY_* extras that the
                // expandable list's child rows send.
                Intent intent = new Intent(activity, SuboutletRecordsActivity.class);
                intent.putExtra("KEY_OUTLET_ID", commentDetail.getOutletId());
                intent.putExtra("KEY_OUTLET_NAME", commentDetail.getOutletName());
                intent.putExtra("KEY_SUBOUTLET_ID", commentDetail.getSubOutletId());
                intent.putExtra("KEY_SUBOUTLET_NAME", commentDetail.getSubOutletName());
                activity.startActivity(intent);
            });

        }

    }


    public class RecentlyUploadedItemHolder extends RecyclerView.ViewHolder {
        private ImageView thumb;
        private ImageView favIcon;
        private TextView title;
        private TextView duration;
        private TextView viewCount;
        private TextView suboutletName;

        public RecentlyUploadedItemHolder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.iv_recentlyuploaded_thumb);
            favIcon = (ImageView) view.findViewById(R.id.iv_fav);
            title = (TextView) view.findViewById(R.id.tv_title);
            duration = (TextView) view.findViewById(R.id.tv_duration);
            viewCount = (TextView) view.findViewById(R.id.tv_no_of_views);
            suboutletName = (TextView) view.findViewById(R.id.tv_suboutlet_name);
        }
    }

    public class RecentlyUploadedFooterHolder extends RecyclerView.ViewHolder {
        private TextView viewMoreText;
        private ProgressBar viewMoreProgress;

        public RecentlyUploadedFooterHolder(View view) {
            super(view);
            viewMoreText = (TextView) view.findViewById(R.id.tv_view_more);
            viewMoreProgress = (ProgressBar) view.findViewById(R.id.pb_view_more);
            // Each new footer holder overwrites the adapter's shared footerProgress, so
            // showFooterProgress drives the spinner of the latest footer.
            footerProgress = viewMoreProgress;
        }

    }

    /**
     * Starts a load without a tap, using the same ten-item and flag test as getItemCount. It
     * therefore does nothing when getItemCount would add no footer.
     */
    public void showFooterProgress() {
        boolean hasMoreItems = false;
        if(activity instanceof MainActivity) {
            hasMoreItems = ((MainActivity) activity).hasMoreItems;
        } else if(activity instanceof OutletDetailsActivity) {
            hasMoreItems = ((OutletDetailsActivity) activity).hasMoreRecords;
        }
        if(items.size() >= 10 && hasMoreItems) {
            footerProgress.setVisibility(View.VISIBLE);
            loadMoreListener.onRefresh();
        }
    }

}
