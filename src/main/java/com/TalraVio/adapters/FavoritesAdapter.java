/*
 * Shows media records as RecyclerView rows, each with a thumbnail, favourite star, title,
 * duration, view count and sub-outlet name. onCreateViewHolder and onBindViewHolder hand off to
 * createFavoriteViewHolder and bindFavoriteViewHolder, which inflate the row and fill a
 * FavoriteViewHolder from the item at that position. When the user is logged in, tapping the star
 * flips the item's favourite flag in place and reports the item and its position to the listener;
 * otherwise a login popup appears. Tapping the thumbnail opens the media details screen, and
 * tapping the sub-outlet name opens that sub-outlet's records.
 */
package com.TalraVio.adapters;

import android.content.Context;
import android.content.Intent;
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
import com.TalraVio.listener.PositionListener;
import com.TalraVio.model.CommentDetail;
import com.TalraVio.network.UrlBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FavoritesAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list is held by reference, so changes the caller makes to it are what
     * getItemCount and binding read.
     */
    private ArrayList<CommentDetail> items;
    private PositionListener favoriteListener;
    private Context context;

    public FavoritesAdapter(Context context, ArrayList<CommentDetail> items, PositionListener favoriteListener) {
        this.items = items;
        this.context = context;
        this.favoriteListener = favoriteListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFavoriteViewHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createFavoriteViewHolder creates every holder this adapter uses.
        bindFavoriteViewHolder((FavoriteViewHolder) holder, position);
    }

    /**
     * Favorite media List
     */

    public class FavoriteViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnailView, favoriteButton;
        private TextView titleView, durationView, viewCountView, suboutletNameView;

        public FavoriteViewHolder(View itemView) {
            super(itemView);
            thumbnailView = (ImageView) itemView.findViewById(R.id.iv_recentlyuploaded_thumb);
            favoriteButton = (ImageView) itemView.findViewById(R.id.iv_fav);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            durationView = (TextView) itemView.findViewById(R.id.tv_duration);
            viewCountView = (TextView) itemView.findViewById(R.id.tv_no_of_views);
            suboutletNameView = (TextView) itemView.findViewById(R.id.tv_suboutlet_name);
        }
    }

    public void bindFavoriteViewHolder(FavoriteViewHolder holder, int position) {
        final CommentDetail item = items.get(position);
        // Thumbnail choice: type "1" with a URL that is not blank after trimming loads that URL.
        // Type "2" loads one fixed server image whatever its own URL is. Anything else, including
        // type "1" with a blank or all-space URL, falls through to the placeholder branch.
        if (!items.get(position).getThumbnailUrl().trim().equalsIgnoreCase("") && items.get(position).getMediaType().equalsIgnoreCase("1")) {
            Picasso.with(context)
                    .load(items.get(position).getThumbnailUrl())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.img_placeholder)
                    .into(holder.thumbnailView);
        } else if (items.get(position).getMediaType().equalsIgnoreCase("2")) {
            Picasso.with(context)
                    .load(UrlBuilder.buildFileUrl("assets/images/slider_images/img7.jpg"))
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.img_placeholder)
                    .into(holder.thumbnailView);
        } else {
            // Anything else shows the placeholder, not a recycled row's thumbnail.
            Picasso.with(context).cancelRequest(holder.thumbnailView);
            holder.thumbnailView.setImageResource(R.drawable.img_placeholder);
        }

        // The star is set on every bind because holders are recycled and would otherwise keep
        // another row's state.
        holder.favoriteButton.setImageResource(item.isFavourite() ? R.drawable.ic_rate_yellow : R.drawable.ic_rate_white);
        holder.favoriteButton.setOnClickListener(v -> {
            if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
                // The icon is flipped before the flag, so isFavourite() here still holds the old
                // value. For example, a favourite turns white, then the flag becomes false.
                holder.favoriteButton.setImageResource(item.isFavourite() ? R.drawable.ic_rate_white : R.drawable.ic_rate_yellow);
                item.setFavourite(!item.isFavourite());
                // The listener gets the item already carrying its new flag, together with the
                // position captured when this row was bound.
                favoriteListener.onPositionSelected(item, position);
            } else {
                AppUtils.showSimpleLoginPopup(context);
            }
        });

        holder.suboutletNameView.setText(item.getSubOutletName());
        holder.durationView.setText(item.getDuration());
        holder.viewCountView.setText(item.getViewCount());
        holder.titleView.setText(item.getTitle());

        holder.thumbnailView.setOnClickListener(v -> {
            // The item goes into the intent as an extra, so CommentDetail must be Serializable or
            // Parcelable. The boolean extra is true only when the source type equals "newsfeed",
            // ignoring case.
            context.startActivity(new Intent(context, MediaDetailsActivity.class)
                    .putExtra("KEY_MEDIA", item)
                    .putExtra("KEY_IS_FROM_NEWSFEEDS", item.getSourceType().equalsIgnoreCase("newsfeed")));
        });

        // The sub-outlet screen receives both the outlet and the sub-outlet, each as an id and a
        // name.
        holder.suboutletNameView.setOnClickListener(v -> {
            Intent i = new Intent(context, SuboutletRecordsActivity.class);
            i.putExtra("KEY_OUTLET_ID", item.getOutletId());
            i.putExtra("KEY_OUTLET_NAME", item.getOutletName());
            i.putExtra("KEY_SUBOUTLET_ID", item.getSubOutletId());
            i.putExtra("KEY_SUBOUTLET_NAME", item.getSubOutletName());
            context.startActivity(i);
        });
    }

    public FavoriteViewHolder createFavoriteViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the layout's params are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_myfavorites, parent, false);
        return new FavoriteViewHolder(view);
    }

}
