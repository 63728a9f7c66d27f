/*
 * Lists a sub-outlet's top-trending media, one CommentDetail per row, and can add a "view more"
 * row after the last item. That row exists only when there are at least 10 items and the host
 * activity's hasMoreAllContent is true. The activity must therefore be a SuboutletRecordsActivity,
 * or getItemCount and showLoadMoreIndicator fail their casts. Tapping view more, or calling
 * showLoadMoreIndicator, shows a spinner and asks the RefreshListener for more content. Item rows
 * toggle favourites for logged-in users, and a thumbnail tap opens MediaDetailsActivity for a
 * result on the host fragment.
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
import com.TalraVio.listener.DetailDismissListener;
import com.TalraVio.listener.IndexedDetailListener;
import com.TalraVio.listener.RefreshListener;
import com.TalraVio.model.CommentDetail;
import com.TalraVio.network.UrlBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TopTrendingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<CommentDetail> items;
    private Activity activity;
    private Fragment host;
    private IndexedDetailListener itemClickListener;
    private DetailDismissListener favoriteListener;
    private RefreshListener loadMoreListener;
    /**
     * Set by the constructor of each new ViewMoreHolder, so it holds the spinner of the one
     * created last. It is null until such a holder exists.
     */
    private ProgressBar loadMoreProgress;

    /**
     * The two view-type values; only their difference matters to RecyclerView.
     */
    private final int loadMoreViewType = 2;
    private final int itemViewType = 1;

    public TopTrendingAdapter(Fragment host, Activity activity, ArrayList<CommentDetail> items,RefreshListener loadMoreListener,DetailDismissListener
            favoriteListener, IndexedDetailListener itemClickListener) {
        this.items = items;
        this.activity = activity;
        this.host = host;
        this.loadMoreListener = loadMoreListener;
        this.favoriteListener = favoriteListener;
        this.itemClickListener = itemClickListener;
    }

    /**
     * The extra row, when present, is always at index items.size(), one past the last item.
     */
    private boolean isLoadMorePosition(int position) {
        return position == items.size();
    }

    @Override
    public int getItemCount() {

        // one extra row for the view-more button when more content can be loaded
        boolean hasMore = ((SuboutletRecordsActivity) activity).hasMoreAllContent;
        // Example: with 10 items and hasMore true the count is 11 and index 10 is the view-more
        // row. With 9 items, or hasMore false, the count equals the item count.
        return ((items.size() < 10 || !hasMore)) ? items.size() : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Relies on getItemCount adding the view-more row only after all items.
        if (isLoadMorePosition(position))
            return loadMoreViewType;
        else
            return itemViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Each view type gets its own layout, so RecyclerView recycles view-more rows and item
        // rows separately.
        if (viewType == loadMoreViewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_view_more_btn, viewGroup, false);
            return new ViewMoreHolder(view);
        } else if (viewType == itemViewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_top_trending, viewGroup, false);
            return new TrendingHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ViewMoreHolder) {
            final ViewMoreHolder vh = (ViewMoreHolder) holder;
            // Every bind shows the text and hides the spinner. A click hides the text, shows the
            // spinner and asks the listener for more.
            vh.viewMoreText.setVisibility(View.VISIBLE);
            vh.viewMoreProgress.setVisibility(View.GONE);
            vh.viewMoreText.setOnClickListener((v) -> {
                vh.viewMoreText.setVisibility(View.GONE);
                vh.viewMoreProgress.setVisibility(View.VISIBLE);
                loadMoreListener.onRefresh();
            });

        } else if (holder instanceof TrendingHolder) {
            TrendingHolder trendingHolder = (TrendingHolder) holder;
            // The view-more index was handled in the branch above, so position here is always
            // below items.size().
            final CommentDetail item = items.get(position);
            // The item's own thumbnail loads only for media type "1" with a non-blank URL. Type
            // "2" gets a fixed image, and other types get the placeholder, so a recycled view does
            // not keep its previous image. getThumbnailUrl() and getMediaType() must not be null.
            if (items.get(position).getThumbnailUrl().trim().equalsIgnoreCase("") || !items.get(position).getMediaType().equalsIgnoreCase("1")) {
                if (items.get(position).getMediaType().equalsIgnoreCase("2")) {
                    Picasso.with(activity).load(UrlBuilder.buildFileUrl("assets/images/slider_images/img7.jpg")).fit().centerCrop().placeholder(R.drawable.img_placeholder).into(trendingHolder.thumbnail);
                } else {
                    Picasso.with(activity).cancelRequest(trendingHolder.thumbnail);
                    trendingHolder.thumbnail.setImageResource(R.drawable.img_placeholder);
                }
            } else {
                Picasso.with(activity).load(items.get(position).getThumbnailUrl()).fit().centerCrop().placeholder(R.drawable.img_placeholder).into(trendingHolder.thumbnail);
            }
            trendingHolder.suboutletName.setText(items.get(position).getSubOutletName());
            trendingHolder.duration.setText(item.getDuration());
            trendingHolder.views.setText(item.getViewCount());
            trendingHolder.title.setText(item.getTitle());

            trendingHolder.favoriteIcon.setImageResource(item.isFavourite() ? R.drawable.ic_rate_yellow : R.drawable.ic_rate_white);

            // Logged in, the flag and icon flip first and then the item goes to onDetailDismissed.
            // Logged out, only the login popup appears.
            trendingHolder.favoriteIcon.setOnClickListener((v) -> {
                if (AppPreferences.getBoolean(activity, "isUserLoggedIn")) {
                    if (item.isFavourite()) {
                        item.setFavourite(false);
                        trendingHolder.favoriteIcon.setImageResource(R.drawable.ic_rate_white);
                    } else {
                        item.setFavourite(true);
                        trendingHolder.favoriteIcon.setImageResource(R.drawable.ic_rate_yellow);
                    }
                    favoriteListener.onDetailDismissed(item);
                } else
                    AppUtils.showSimpleLoginPopup(activity);
            });

            // Reports the tap, then has the host fragment start MediaDetailsActivity with request
            // code 9, passing the item as KEY_MEDIA.
            trendingHolder.thumbnail.setOnClickListener((v) -> {
                itemClickListener.onDetailAt(position, item);
                host.startActivityForResult(new Intent(activity, MediaDetailsActivity.class).putExtra("KEY_MEDIA", item), 9);
            });

        }

    }

    /**
     * Repeats the count rule of getItemCount, so it asks for more only when the view-more row
     * would be shown. A ViewMoreHolder must have been created before this runs, because
     * loadMoreProgress is set in its constructor.
     */
    public void showLoadMoreIndicator() {
        boolean hasMore = ((SuboutletRecordsActivity) activity).hasMoreAllContent;
        if ((items.size() >= 10 && hasMore)) {
            // Unlike a click on view more, this leaves the "view more" text visible beside the
            // spinner.
            loadMoreProgress.setVisibility(View.VISIBLE);
            loadMoreListener.onRefresh();
        }
    }
    public class TrendingHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private ImageView favoriteIcon;
        private ImageView playIcon;
        private TextView title;
        private TextView duration;
        private TextView views;
        private TextView suboutletName;

        public TrendingHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_toptrending_thumb);
            favoriteIcon = (ImageView) itemView.findViewById(R.id.iv_fav);
            playIcon = (ImageView) itemView.findViewById(R.id.iv_play);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            duration = (TextView) itemView.findViewById(R.id.tv_duration);
            views = (TextView) itemView.findViewById(R.id.tv_no_of_views);
            suboutletName = (TextView) itemView.findViewById(R.id.tv_suboutlet_name);
        }
    }

    public class ViewMoreHolder extends RecyclerView.ViewHolder {

        private TextView viewMoreText;
        private ProgressBar viewMoreProgress;

        public ViewMoreHolder(View itemView) {
            super(itemView);
            viewMoreText = (TextView) itemView.findViewById(R.id.tv_view_more);
            viewMoreProgress = (ProgressBar) itemView.findViewById(R.id.pb_view_more);
            // Shares this holder's spinner with the adapter so showLoadMoreIndicator can show it
            // without a holder reference.
            loadMoreProgress = viewMoreProgress;
        }
    }


}
