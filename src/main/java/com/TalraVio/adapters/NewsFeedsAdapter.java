/*
 * Shows news-feed rows of list_item_news_feeds, one per CommentDetail, with thumbnail, duration,
 * view count, title and a favourite toggle. The favourite toggle acts only for a logged-in user.
 * It flips the item's flag and icon, then passes the item to the DetailActionListener. A thumbnail
 * tap first reports the position and item to the IndexedDetailListener. It then has the host
 * fragment start MediaDetailsActivity for a result, so the result comes back to that fragment and
 * not to an activity.
 */
package com.TalraVio.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalraVio.Activities.MediaDetailsActivity;
import com.TalraVio.R;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.listener.DetailActionListener;
import com.TalraVio.listener.IndexedDetailListener;
import com.TalraVio.model.CommentDetail;
import com.TalraVio.network.UrlBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NewsFeedsAdapter extends RecyclerView.Adapter {

    private ArrayList<CommentDetail> items;
    private Context context;
    /**
     * Starts the details screen, so onActivityResult runs on this fragment.
     */
    private Fragment host;
    private IndexedDetailListener itemClickListener;
    private DetailActionListener favoriteListener;

    public NewsFeedsAdapter(Fragment host, Context context, ArrayList<CommentDetail> items, DetailActionListener favoriteListener,
                            IndexedDetailListener itemClickListener) {
        this.items = items;
        this.context = context;
        this.host = host;
        this.favoriteListener = favoriteListener;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createNewsFeedHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only builds NewsFeedHolder.
        bindNewsFeedHolder((NewsFeedHolder) holder, position);
    }

    public void bindNewsFeedHolder(NewsFeedHolder holder, final int position){
        final CommentDetail item = items.get(position);

        // The item's thumbnail loads only for media type "1" with a non-blank URL. Type "2" gets a
        // fixed image, and other types get the placeholder, so a recycled view drops its old image.
        if(items.get(position).getThumbnailUrl().trim().equalsIgnoreCase("") || !items.get(position).getMediaType().equalsIgnoreCase("1") ){
            if(items.get(position).getMediaType().equalsIgnoreCase("2")){
                Picasso.with(context).load(UrlBuilder.buildFileUrl("assets/images/slider_images/img7.jpg")).fit().centerCrop().placeholder(R.drawable.img_placeholder).into(holder.thumbnail);
            }else{
                // The pending request is cancelled first, so a slower load started for this view's
                // earlier item cannot replace the placeholder set next.
                Picasso.with(context).cancelRequest(holder.thumbnail);
                holder.thumbnail.setImageResource(R.drawable.img_placeholder);
            }
        }else{
            Picasso.with(context).load(items.get(position).getThumbnailUrl()).fit().centerCrop().placeholder(R.drawable.img_placeholder).into(holder.thumbnail);
        }
        holder.duration.setText(item.getDuration());
        holder.views.setText(item.getViewCount());
        holder.title.setText(item.getTitle());

        holder.favoriteIcon.setImageResource(item.isFavourite()? R.drawable.ic_rate_yellow:R.drawable.ic_rate_white);

        // The "isUserLoggedIn" preference is checked on each click. Logged out, the flag stays as
        // it is and only the login popup appears.
        holder.favoriteIcon.setOnClickListener((v)->{
            if(AppPreferences.getBoolean(context,"isUserLoggedIn")) {
                if (item.isFavourite()) {
                    item.setFavourite(false);
                    holder.favoriteIcon.setImageResource(R.drawable.ic_rate_white);
                } else {
                    item.setFavourite(true);
                    holder.favoriteIcon.setImageResource(R.drawable.ic_rate_yellow);
                }
                favoriteListener.onDetailAction(item);
            }else
                AppUtils.showSimpleLoginPopup(context);
        });

        // position and item are the ones captured at this bind.
        holder.thumbnail.setOnClickListener((v)->{
            itemClickListener.onDetailAt(position, item);
            // Request code 9 marks this result. KEY_IS_FROM_NEWSFEEDS tells MediaDetailsActivity
            // that it was opened from this list.
            host.startActivityForResult(new Intent(context, MediaDetailsActivity.class)
                    .putExtra("KEY_MEDIA", item)
                    .putExtra("KEY_IS_FROM_NEWSFEEDS", true)
                    , 9);
        });
    }

    public NewsFeedHolder createNewsFeedHolder(ViewGroup viewGroup , int viewType){
        // attachToRoot is false because RecyclerView adds the row to the list itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_news_feeds, viewGroup, false);
        return new NewsFeedHolder(view);
    }

    public class NewsFeedHolder extends RecyclerView.ViewHolder{
        private ImageView thumbnail;
        private ImageView favoriteIcon;
        private TextView duration;
        private TextView views;
        private TextView title;

        public NewsFeedHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_newsfeeds_thumb);
            favoriteIcon = (ImageView) itemView.findViewById(R.id.iv_fav);
            duration = (TextView) itemView.findViewById(R.id.tv_duration);
            views = (TextView) itemView.findViewById(R.id.tv_no_of_views);
            title = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
