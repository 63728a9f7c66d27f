/*
 * Binds a list of MediaItem notifications to rows that show a round profile picture, the message
 * and a relative time. The adapter keeps the list reference it was given, so the count and rows
 * follow whatever the caller changes before notifying. A tap on a row hands that row's MediaItem
 * to the MediaListener.
 */
package com.TalraVio.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalraVio.R;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.listener.MediaListener;
import com.TalraVio.model.MediaItem;
import com.TalraVio.network.UrlBuilder;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter {

    private Context context;
    private MediaListener listener;
    private ArrayList<MediaItem> items;

    public NotificationAdapter(Context context, ArrayList<MediaItem> notifications, MediaListener listener) {
        this.items = notifications;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNotificationHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only NotificationHolder instances are created here, so this cast holds for every holder.
        bindNotification((NotificationHolder) holder, position);
    }

    public void bindNotification(NotificationHolder holder, final int position) {

        final MediaItem item = items.get(position);


        // A blank or whitespace-only image path shows the system_notification drawable directly.
        // Otherwise the path becomes a file URL and Picasso loads it cropped to fit, with the same
        // drawable shown until the image arrives.
        if(!items.get(position).getProfileImage().trim().equalsIgnoreCase("")) {
            Picasso.with(context).load(UrlBuilder.buildFileUrl(items.get(position).getProfileImage()))
                    .fit().centerCrop()
                    .placeholder(R.drawable.system_notification)
                    .into(holder.profilePic);
        } else {
            holder.profilePic.setImageResource(R.drawable.system_notification);

        }
        holder.message.setText(item.getMessage());
        // The created time goes through AppUtils.formatTimeAgo, and its result is the text shown.
        holder.time.setText(AppUtils.formatTimeAgo(item.getCreatedDatetime()));

        // The listener receives the item captured at bind time, which is the one this row shows.
        holder.rootView.setOnClickListener(view -> listener.onMediaSelected(item));

    }



    public NotificationHolder createNotificationHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row to the parent
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_notifications, parent, false);
        return new NotificationHolder(view);
    }

    public class NotificationHolder extends RecyclerView.ViewHolder {
        private CircleImageView profilePic;
        private TextView message;
        private TextView time;
        private RelativeLayout rootView;

        public NotificationHolder(View view) {
            super(view);

            profilePic = view.findViewById(R.id.civProfilePic);
            message = view.findViewById(R.id.tvNotificationMsg);
            time = view.findViewById(R.id.tvTime);
            rootView = view.findViewById(R.id.layout_root_view);
        }
    }
}
