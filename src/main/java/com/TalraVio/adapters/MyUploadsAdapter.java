/*
 * Shows the user's uploads as rows of list_item_my_uploads, one row per CommentDetail in the list
 * passed in. Binding fills the thumbnail, the approval status and date, and the text fields. It
 * also attaches click handlers that send each action out through one of three listener interfaces.
 * The favourite toggle works only when the "isUserLoggedIn" preference is true, and otherwise
 * shows the login popup. A tap on the sub-outlet name opens SuboutletRecordsActivity for that
 * item's outlet and sub-outlet.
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

import com.TalraVio.Activities.SuboutletRecordsActivity;
import com.TalraVio.R;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.listener.DetailListener;
import com.TalraVio.listener.IndexedDetailListener;
import com.TalraVio.listener.PositionActionListener;
import com.TalraVio.model.CommentDetail;
import com.TalraVio.network.UrlBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyUploadsAdapter extends RecyclerView.Adapter{

    /**
     * The caller's list itself, not a copy, so the caller must notify the adapter after changing
     * it.
     */
    private ArrayList<CommentDetail> items;
    private Activity activity;
    private IndexedDetailListener itemClickListener;
    private DetailListener favoriteListener;
    private PositionActionListener actionListener;

    public MyUploadsAdapter(Activity activity, ArrayList<CommentDetail> items, IndexedDetailListener itemClickListener, DetailListener favoriteListener, PositionActionListener actionListener){
        this.items=items;
        this.activity = activity;
        this.itemClickListener = itemClickListener;
        this.favoriteListener = favoriteListener;
        this.actionListener = actionListener;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createUploadHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only builds UploadHolder.
        bindUploadHolder((UploadHolder)holder, position);
    }

    public void bindUploadHolder(UploadHolder holder, final int position){
        // The click lambdas below capture this item and the position of this bind, so each handler
        // reports the values from the row's latest bind.
        final CommentDetail item = items.get(position);
        // The item's thumbnail loads only for media type "1" with a non-blank URL. Type "2" gets a
        // fixed image, and others the placeholder, so a recycled view drops its old image.
        if(items.get(position).getThumbnailUrl().trim().equalsIgnoreCase("") || !items.get(position).getMediaType().equalsIgnoreCase("1") ){
            if(items.get(position).getMediaType().equalsIgnoreCase("2")){
                Picasso.with(activity).load(UrlBuilder.buildFileUrl("assets/images/slider_images/img7.jpg")).fit().centerCrop().placeholder(R.drawable.img_placeholder).into(holder.thumbnail);
            }else{
                // Loading a resource through Picasso also replaces any request still pending for
                // this view.
                Picasso.with(activity).load(R.drawable.img_placeholder).into(holder.thumbnail);
            }
        }else{
            Picasso.with(activity).load(items.get(position).getThumbnailUrl()).fit().centerCrop().placeholder(R.drawable.img_placeholder).into(holder.thumbnail);
        }
        // Status "1" means approved; any other value shows the rejected label and orange
        // background. getStatus() must not be null.
        holder.approvedRejectedStatus.setText(item.getStatus().equalsIgnoreCase("1") ? activity.getResources().getString(R.string.label_status_approved) : activity.getResources().getString(R.string.label_status_rejected));
        holder.approvedRejectedStatus.setBackgroundResource(item.getStatus().equalsIgnoreCase("1") ? R.drawable.background_rounded_green_approved : R.drawable.background_rounded_orange_rejected);
        // The date shows only for approved items, but its text is set either way, so a recycled
        // row never keeps an old date.
        holder.approvedDate.setVisibility(item.getStatus().equalsIgnoreCase("1") ?  View.VISIBLE : View.GONE);
        holder.approvedDate.setText(item.getApprovedDate() == null ? "" : AppUtils.formatRelativeDate(item.getApprovedDate(),"MMM dd, yyyy"));
        holder.suboutletName.setText(item.getSubOutletName());
        holder.duration.setText(item.getDuration());
        holder.views.setText(item.getViewCount());
        holder.title.setText(item.getTitle());

        holder.favoriteIcon.setImageResource(item.isFavourite()? R.drawable.ic_rate_yellow:R.drawable.ic_rate_white);

        // The login preference is read on each click, not at bind time.
        holder.favoriteIcon.setOnClickListener((v)->{
            if(AppPreferences.getBoolean(activity,"isUserLoggedIn")) {
                // The flag and icon flip before the listener is called, so the listener receives
                // the item with its new favourite state.
                if (item.isFavourite()) {
                    item.setFavourite(false);
                    holder.favoriteIcon.setImageResource(R.drawable.ic_rate_white);
                } else {
                    item.setFavourite(true);
                    holder.favoriteIcon.setImageResource(R.drawable.ic_rate_yellow);
                }
                favoriteListener.onDetail(item);
            }else
                AppUtils.showSimpleLoginPopup(activity);
        });

        // Only reports the tap; this adapter opens no screen for it.
        holder.thumbnail.setOnClickListener((v)->{
            itemClickListener.onDetailAt(position, item);
        });

        // Sends both the ids and the names of the outlet and sub-outlet, under the keys
        // SuboutletRecordsActivity reads.
        holder.suboutletName.setOnClickListener((v) -> {
            Intent intent = new Intent(activity, SuboutletRecordsActivity.class);
            intent.putExtra("KEY_OUTLET_ID", item.getOutletId());
            intent.putExtra("KEY_OUTLET_NAME", item.getOutletName());
            intent.putExtra("KEY_SUBOUTLET_ID", item.getSubOutletId());
            intent.putExtra("KEY_SUBOUTLET_NAME", item.getSubOutletName());
            activity.startActivity(intent);
        });

        // Edit goes to onPositionLongAction and delete goes to onPositionAction, each with the
        // item and its position.
        holder.editIcon.setOnClickListener((v)->{
            actionListener.onPositionLongAction(item, position);
        });

        holder.deleteIcon.setOnClickListener((v)->{
            actionListener.onPositionAction(item,position);
        });
    }

    public UploadHolder createUploadHolder(ViewGroup viewGroup, int viewType){
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // so the row's layout params are resolved against it.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_my_uploads, viewGroup, false);
        return new UploadHolder(view);
    }
    /**
     * Looks up the row's views once, when the holder is created, so each later bind reuses them.
     */
    public class UploadHolder extends RecyclerView.ViewHolder{
        private ImageView thumbnail;
        private ImageView favoriteIcon;
        private ImageView playIcon;
        private ImageView editIcon;
        private ImageView deleteIcon;
        private TextView title;
        private TextView duration;
        private TextView views;
        private TextView suboutletName;
        private TextView approvedRejectedStatus;
        private TextView approvedDate;

        public UploadHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView)itemView.findViewById(R.id.iv_recentlyuploaded_thumb);
            favoriteIcon = (ImageView)itemView.findViewById(R.id.iv_fav);
            playIcon = (ImageView)itemView.findViewById(R.id.iv_play);
            editIcon = (ImageView)itemView.findViewById(R.id.iv_edit);
            deleteIcon = (ImageView)itemView.findViewById(R.id.iv_delete);
            title = (TextView)itemView.findViewById(R.id.tv_title);
            duration = (TextView)itemView.findViewById(R.id.tv_duration);
            views = (TextView)itemView.findViewById(R.id.tv_no_of_views);
            suboutletName = (TextView)itemView.findViewById(R.id.tv_suboutlet_name);
            approvedRejectedStatus = (TextView) itemView.findViewById(R.id.tv_approved_rejected);
            approvedDate = (TextView)itemView.findViewById(R.id.tv_approved_date);

        }
    }
}
