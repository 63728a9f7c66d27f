/*
 * Shows trending media items as cards with a thumbnail, title, duration, view count, sub-outlet
 * name and a favourite star. onBindViewHolder casts to TopTrendingViewHolder, and bindTrendingItem
 * fills the card from the CommentDetail at that position and attaches click listeners. A logged-in
 * star tap toggles the favourite flag on the caller's CommentDetail object and passes it to
 * favoriteListener. A thumbnail tap reports the position to mediaListener and opens the details
 * screen through the fragment, and a sub-outlet tap opens the sub-outlet records screen.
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
import com.TalraVio.model.CommentDetail;
import com.TalraVio.network.UrlBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeTopTrendingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private IndexedDetailListener mediaListener;
    private ArrayList<CommentDetail> items;
    private Activity activity;
    private DetailDismissListener favoriteListener;
    private Fragment fragment;

    /**
     * The activity serves Picasso, the login check and the sub-outlet screen launch. The fragment
     * launches the details screen, so that result returns to the fragment.
     */
    public HomeTopTrendingAdapter(Fragment fragment, Activity activity, ArrayList<CommentDetail> items, DetailDismissListener favoriteListener, IndexedDetailListener mediaListener) {
        this.items = items;
        this.activity = activity;
        this.favoriteListener = favoriteListener;
        this.fragment = fragment;
        this.mediaListener = mediaListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // There is a single view type, so every holder is a TopTrendingViewHolder.
        bindTrendingItem((TopTrendingViewHolder) holder, position);
    }

    public void bindTrendingItem(final TopTrendingViewHolder holder, final int position) {
        final CommentDetail detail = items.get(position);
        // A non-blank thumbnail URL with media type "1" loads that thumbnail, and type "2" loads a
        // fixed image. Any other combination shows the placeholder. Thumbnail URL and media type
        // must be non-null, because trim and equalsIgnoreCase are called on them.
        if (!(items.get(position).getThumbnailUrl().trim().equalsIgnoreCase("")) && (items.get(position).getMediaType().equalsIgnoreCase("1"))) {
            Picasso.with(activity).load(items.get(position).getThumbnailUrl()).fit().centerCrop().placeholder(R.drawable.img_placeholder).into(holder.thumb);
        } else if ((items.get(position).getMediaType().equalsIgnoreCase("2"))) {
            Picasso.with(activity).load(UrlBuilder.buildFileUrl("assets/images/slider_images/img7.jpg")).fit().centerCrop().placeholder(R.drawable.img_placeholder).into(holder.thumb);
        } else {
            // Cancels any load still tied to this recycled ImageView, so a late image from an
            // earlier row cannot replace the placeholder.
            Picasso.with(activity).cancelRequest(holder.thumb);
            holder.thumb.setImageResource(R.drawable.img_placeholder);
        }
        holder.suboutletNameText.setText(detail.getSubOutletName());
        holder.durationText.setText(detail.getDuration());
        // Duration and view count are shown as the detail returns them.
        holder.viewCountText.setText(detail.getViewCount());
        holder.titleText.setText(detail.getTitle());

        // Set on every bind, so a recycled star does not keep the previous item's state.
        if (detail.isFavourite()) {
            holder.favIcon.setImageResource(R.drawable.ic_rate_yellow);
        } else {
            holder.favIcon.setImageResource(R.drawable.ic_rate_white);
        }

        // Flips the flag and icon together, then reports the item whether it was added or removed,
        // so the listener reads isFavourite() to tell which. A logged-out user only sees the login
        // popup, and the flag stays unchanged.
        holder.favIcon.setOnClickListener(view -> {
            if (AppPreferences.getBoolean(activity, "isUserLoggedIn")) {
                if (detail.isFavourite()) {
                    detail.setFavourite(false);
                    holder.favIcon.setImageResource(R.drawable.ic_rate_white);
                } else {
                    detail.setFavourite(true);
                    holder.favIcon.setImageResource(R.drawable.ic_rate_yellow);
                }
                favoriteListener.onDetailDismissed(detail);
            } else {
                AppUtils.showSimpleLoginPopup(activity);
            }
        });


        holder.thumb.setOnClickListener(view -> {
            mediaListener.onDetailAt(position, detail);
            // CommentDetail travels as the KEY_MEDIA extra, so it must be Serializable or
            // Parcelable. Request code 9 comes back in the fragment's onActivityResult.
            // mediaListener is told before the screen starts.
            fragment.startActivityForResult(new Intent(activity, MediaDetailsActivity.class).putExtra("KEY_MEDIA", detail), 9);
        });
        // Sends both outlet and sub-outlet ids and names. It uses plain startActivity, so no
        // result comes back.
        holder.suboutletNameText.setOnClickListener(v -> {
            Intent intent = new Intent(activity, SuboutletRecordsActivity.class);
            intent.putExtra("KEY_OUTLET_ID", detail.getOutletId());
            intent.putExtra("KEY_OUTLET_NAME", detail.getOutletName());
            intent.putExtra("KEY_SUBOUTLET_ID", detail.getSubOutletId());
            intent.putExtra("KEY_SUBOUTLET_NAME", detail.getSubOutletName());
            activity.startActivity(intent);
        });
    }

    public TopTrendingViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Uses the parent's context, and attachToRoot is false because the RecyclerView attaches
        // rows itself.
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_top_trending, parent, false);
        return new TopTrendingViewHolder(listItem);
    }

    public class TopTrendingViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumb;
        private ImageView favIcon;
        private TextView titleText;
        private TextView durationText;
        private TextView viewCountText;
        private TextView suboutletNameText;

        /**
         * Each id must exist in list_item_top_trending with the cast type.
         */
        public TopTrendingViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.iv_toptrending_thumb);
            favIcon = (ImageView) itemView.findViewById(R.id.iv_fav);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            durationText = (TextView) itemView.findViewById(R.id.tv_duration);
            viewCountText = (TextView) itemView.findViewById(R.id.tv_no_of_views);
            suboutletNameText = (TextView) itemView.findViewById(R.id.tv_suboutlet_name);
        }
    }
}
