/*
 * Shows search results, a list of CommentDetail records, as media cards with no footer, so the row
 * count equals the list size. Each card picks its thumbnail by media type, shows and toggles the
 * favourite star for logged-in users, and links to the media details and to the sub-outlet's
 * records. Details open from the activity with request code 9 and carry a flag that says whether
 * the record came from the news feed.
 */
package com.TalraVio.adapters;

import android.app.Activity;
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
import com.TalraVio.listener.DetailChangeListener;
import com.TalraVio.listener.IndexedDetailListener;
import com.TalraVio.model.CommentDetail;
import com.TalraVio.network.UrlBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter {
    private ArrayList<CommentDetail> items;
    private Activity activity;
    /**
     * DetailChangeListener hears favourite toggles, and IndexedDetailListener hears which card was
     * opened along with its position.
     */
    DetailChangeListener clickListener;
    IndexedDetailListener detailListener;

    public SearchAdapter(Activity activity, ArrayList<CommentDetail> items, DetailChangeListener clickListener, IndexedDetailListener detailListener) {
        this.items = items;
        this.activity = activity;
        this.clickListener = clickListener;
        this.detailListener = detailListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSearchItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder creates only SearchItemHolder instances, so this cast holds for each
        // holder.
        bindSearchItem((SearchItemHolder) holder, position);
    }

    public void bindSearchItem(SearchItemHolder holder, final int position) {
        final CommentDetail item = items.get(position);

        // Type "1" with a non-blank URL loads the thumbnail, and type "2" gets the fixed stock
        // image. Otherwise the placeholder shows, not a recycled row's image.
        if (!items.get(position).getThumbnailUrl().trim().equalsIgnoreCase("") && items.get(position).getMediaType().equalsIgnoreCase("1")) {
            Picasso.with(activity).load(items.get(position).getThumbnailUrl())
                    .fit().centerCrop()
                    .placeholder(R.drawable.img_placeholder)
                    .into(holder.thumb);
        } else  if(items.get(position).getMediaType().equalsIgnoreCase("2")){
            Picasso.with(activity).load(UrlBuilder.buildFileUrl("assets/images/slider_images/img7.jpg"))
                    .fit().centerCrop()
                    .placeholder(R.drawable.img_placeholder)
                    .into(holder.thumb);
        } else {
            // Cancelling keeps a pending load for this recycled view from landing over the
            // placeholder.
            Picasso.with(activity).cancelRequest(holder.thumb);
            holder.thumb.setImageResource(R.drawable.img_placeholder);
        }

        // The star is set from the record on every bind, so recycled cards show their own state.
        if (item.isFavourite()) {
            //favorite
            holder.favIcon.setImageResource(R.drawable.ic_rate_yellow);
        } else {
            //not favorite
            holder.favIcon.setImageResource(R.drawable.ic_rate_white);
        }
        holder.favIcon.setOnClickListener((View view) -> {

            // Toggling requires the isUserLoggedIn preference to be set. Otherwise the login popup
            // shows and nothing changes.
            if (AppPreferences.getBoolean(activity, "isUserLoggedIn")) {
                if (item.isFavourite()) {
                    //Unmark favorite
                    item.setFavourite(false);
                    holder.favIcon.setImageResource(R.drawable.ic_rate_white);
                } else {
                    //Mark favorite
                    item.setFavourite(true);
                    holder.favIcon.setImageResource(R.drawable.ic_rate_yellow);
                }
                // Called after the flag flips and the star is redrawn, so the listener gets the
                // updated record.
                clickListener.onDetailChanged(item);
            } else {
                AppUtils.showSimpleLoginPopup(activity);
            }
        });
        holder.suboutletName.setText(item.getSubOutletName());
        holder.duration.setText(item.getDuration());
        holder.viewCount.setText(item.getViewCount());
        holder.title.setText(item.getTitle());

        holder.thumb.setOnClickListener((View view) -> {
            // The position passed is the one captured at bind time, together with its record.
            detailListener.onDetailAt(position, item);
            Intent intent = new Intent(activity, MediaDetailsActivity.class);
            intent.putExtra("KEY_MEDIA", item);
            // True when the record's source type is "newsfeed" in any letter case, and false for
            // any other value.
            intent.putExtra("KEY_IS_FROM_NEWSFEEDS", item.getSourceType().equalsIgnoreCase("newsfeed"));
            // Launched from the activity, so the result for request code 9 returns to the
            // activity's onActivityResult.
            activity.startActivityForResult(intent, 9);
        });

        holder.suboutletName.setOnClickListener((View view) -> {
            // Uses the same four extras the other adapters send to open a sub-outlet's records.
            Intent intent = new Intent(activity, SuboutletRecordsActivity.class);
            intent.putExtra("KEY_OUTLET_ID", item.getOutletId());
            intent.putExtra("KEY_OUTLET_NAME", item.getOutletName());
            intent.putExtra("KEY_SUBOUTLET_ID", item.getSubOutletId());
            intent.putExtra("KEY_SUBOUTLET_NAME", item.getSubOutletName());

            activity.startActivity(intent);
        });
    }

    public SearchItemHolder createSearchItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_search, parent, false);
        return new SearchItemHolder(view);
    }

    public class SearchItemHolder extends RecyclerView.ViewHolder {
        private ImageView thumb;
        private ImageView favIcon;
        private TextView title;
        private TextView duration;
        private TextView viewCount;
        private TextView suboutletName;

        public SearchItemHolder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.iv_recentlyuploaded_thumb);
            favIcon = (ImageView) view.findViewById(R.id.iv_fav);
            title = (TextView) view.findViewById(R.id.tv_title);
            duration = (TextView) view.findViewById(R.id.tv_duration);
            viewCount = (TextView) view.findViewById(R.id.tv_no_of_views);
            suboutletName = (TextView) view.findViewById(R.id.tv_suboutlet_name);
        }
    }
}
