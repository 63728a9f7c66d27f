/*
 * Adapter for a sub-outlet's records page. It shows CommentDetail records as media cards and, when
 * the host reports more records, adds a footer slot after them that loads the next page through
 * the RefreshListener. The host activity must be a SuboutletRecordsActivity, because both the row
 * count and showFooterProgress cast to it to read hasMoreRecentlyUploaded. Cards show the
 * thumbnail, text fields and favourite star, toggle favourites for logged-in users, and open media
 * details through the fragment with request code 9.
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

import com.TalraVio.Activities.MediaDetailsActivity;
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

public class SuboutletRecordsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes. The footer type is returned only for index items.size().
     */
    final private int ITEM_TYPE_ITEM = 1;
    final private int ITEM_TYPE_FOOTER = 2;

    /**
     * Told about each favourite toggle and receives the changed record.
     */
    private DetailChangeListener viewListener;
    private IndexedDetailListener mediaClickListener;

    private ArrayList<CommentDetail> items;
    private Fragment fragment;
    private Activity activity;
    private RefreshListener loadMoreListener;
    /**
     * Each footer holder's constructor assigns its progress bar here, so showFooterProgress needs
     * at least one footer holder to have been created.
     */
    private ProgressBar footerProgress;


    public SuboutletRecordsAdapter(Fragment fragment, Activity activity, ArrayList<CommentDetail> items, DetailChangeListener listener, IndexedDetailListener mediaClickListener, RefreshListener loadMoreListener) {

        this.items = items;
        this.activity = activity;
        this.viewListener = listener;
        this.fragment = fragment;
        this.mediaClickListener = mediaClickListener;
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * True only for the slot one past the last record, which exists only when getItemCount adds
     * it.
     */
    private boolean isFooterPosition(int position) {
        return position == items.size();
    }


    @Override
    public int getItemCount() {
        // The cast throws ClassCastException if the adapter was given any other activity type.
        boolean hasMoreItems = ((SuboutletRecordsActivity) activity).hasMoreRecentlyUploaded;
        // Example: 15 records with more available give 16 rows, the last being the footer. 8
        // records give 8 rows whatever the flag says.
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
            return new SuboutletFooterHolder(view);
        } else if (viewType == ITEM_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_recently_uploaded, parent, false);
            return new SuboutletItemHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SuboutletFooterHolder) {
            final SuboutletFooterHolder footerHolder = (SuboutletFooterHolder) holder;
            footerHolder.viewMoreText.setVisibility(View.GONE);
            footerHolder.viewMoreProgress.setVisibility(View.GONE);

            footerHolder.viewMoreText.setOnClickListener((View view) -> {
                footerHolder.viewMoreText.setVisibility(View.GONE);
                footerHolder.viewMoreProgress.setVisibility(View.VISIBLE);
                loadMoreListener.onRefresh();
            });
        } else if (holder instanceof SuboutletItemHolder) {
            final SuboutletItemHolder itemHolder = (SuboutletItemHolder) holder;
            // Item holders are bound only at positions below items.size(), so this read stays in
            // range.
            final CommentDetail item = items.get(position);

            // Type "1" with a non-blank URL loads that URL, and type "2" loads the fixed stock
            // image from the server. Both show img_placeholder while loading.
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
            }

            itemHolder.suboutletName.setText(item.getSubOutletName());
            itemHolder.duration.setText(item.getDuration());
            itemHolder.viewCount.setText(item.getViewCount());
            itemHolder.title.setText(item.getTitle());

            // The star is set from the record's flag on each bind, so a recycled card shows its
            // own state.
            if (item.isFavourite()) {
                //favorite
                itemHolder.favIcon.setImageResource(R.drawable.ic_rate_yellow);
            } else {
                //not favorite
                itemHolder.favIcon.setImageResource(R.drawable.ic_rate_white);
            }
            itemHolder.favIcon.setOnClickListener((View view) -> {

                // Only a user whose isUserLoggedIn preference is set may toggle. Anyone else gets
                // the login popup, and the record keeps its flag.
                if (AppPreferences.getBoolean(activity, "isUserLoggedIn")) {
                    if (item.isFavourite()) {
                        //Unmark favorite
                        item.setFavourite(false);
                        itemHolder.favIcon.setImageResource(R.drawable.ic_rate_white);
                    } else {
                        //Mark favorite
                        item.setFavourite(true);
                        itemHolder.favIcon.setImageResource(R.drawable.ic_rate_yellow);
                    }
                    // The listener runs after the record and star are updated, so it receives the
                    // new favourite value.
                    viewListener.onDetailChanged(item);
                } else {
                    AppUtils.showSimpleLoginPopup(activity);
                }
            });

            itemHolder.thumb.setOnClickListener(view -> {
                // The listener hears the bound position and record before the details screen
                // opens.
                mediaClickListener.onDetailAt(position, item);
                Intent intent = new Intent(activity, MediaDetailsActivity.class);
                intent.putExtra("KEY_MEDIA", item);
                // Started from the fragment, so the result for request code 9 reaches the
                // fragment's onActivityResult.
                fragment.startActivityForResult(intent, 9);
            });
        }
    }


    public class SuboutletItemHolder extends RecyclerView.ViewHolder {
        private ImageView thumb;
        private ImageView favIcon;
        private TextView title;
        private TextView duration;
        private TextView viewCount;
        private TextView suboutletName;

        public SuboutletItemHolder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.iv_recentlyuploaded_thumb);
            favIcon = (ImageView) view.findViewById(R.id.iv_fav);
            title = (TextView) view.findViewById(R.id.tv_title);
            duration = (TextView) view.findViewById(R.id.tv_duration);
            viewCount = (TextView) view.findViewById(R.id.tv_no_of_views);
            suboutletName = (TextView) view.findViewById(R.id.tv_suboutlet_name);
        }
    }

    public class SuboutletFooterHolder extends RecyclerView.ViewHolder {
        private TextView viewMoreText;
        private ProgressBar viewMoreProgress;

        public SuboutletFooterHolder(View view) {
            super(view);
            viewMoreText = (TextView) view.findViewById(R.id.tv_view_more);
            viewMoreProgress = (ProgressBar) view.findViewById(R.id.pb_view_more);
            // Each newly created footer overwrites footerProgress, so showFooterProgress shows the
            // latest footer's spinner.
            footerProgress = viewMoreProgress;
        }

    }

    /**
     * Begins loading the next page without a tap, under the same test getItemCount uses for the
     * footer: ten or more records and hasMoreRecentlyUploaded true. Otherwise it does nothing.
     */
    public void showFooterProgress() {
        boolean hasMoreItems = ((SuboutletRecordsActivity) activity).hasMoreRecentlyUploaded;
        if(items.size() >= 10 && hasMoreItems) {
            footerProgress.setVisibility(View.VISIBLE);
            loadMoreListener.onRefresh();
        }
    }

}
