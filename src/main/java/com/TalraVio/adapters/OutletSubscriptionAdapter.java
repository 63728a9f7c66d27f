/*
 * Lists outlets, each with an on/off switch image, and toggles each Option's enabled flag on tap.
 * switch_a shows enabled and switch_b shows disabled. A tap flips the image and the flag on the
 * caller's Option, then hands that Option to the listener already toggled.
 */
package com.TalraVio.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalraVio.R;
import com.TalraVio.listener.OptionListener;
import com.TalraVio.model.Option;

import java.util.ArrayList;

public class OutletSubscriptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OptionListener listener;
    private ArrayList<Option> items;

    /**
     * Shows the caller's list itself, so toggles change the caller's Option objects.
     */
    public OutletSubscriptionAdapter(Context context, ArrayList<Option> items, OptionListener listener) {
        this.items = items;
        this.listener = listener;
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
        bindOutletItem((OutletSubscriptionViewHolder) holder, position);
    }

    public void bindOutletItem(final OutletSubscriptionViewHolder holder, final int position) {
        Option item = items.get(position);
        holder.outletNameText.setText(item.getValue());
        // Set on every bind, so a recycled row does not keep the previous item's switch image.
        if (item.isEnabled()) {
            holder.subscriptionSwitch.setImageResource(R.drawable.switch_a);
        } else {
            holder.subscriptionSwitch.setImageResource(R.drawable.switch_b);
        }
        // Reads the item by the position captured at bind time. For example, an enabled item gets
        // switch_b, its flag becomes false, and the listener receives it with isEnabled() false.
        holder.subscriptionSwitch.setOnClickListener(v -> {
            if (items.get(position).isEnabled()) {
                holder.subscriptionSwitch.setImageResource(R.drawable.switch_b);
            } else {
                holder.subscriptionSwitch.setImageResource(R.drawable.switch_a);
            }
            items.get(position).setEnabled(!items.get(position).isEnabled());
            listener.onOptionSelected(items.get(position));
        });
    }

    public OutletSubscriptionViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself. viewType is
        // ignored because there is one layout.
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_outlet_subscription,
                parent, false);
        return new OutletSubscriptionViewHolder(listItem);
    }

    public class OutletSubscriptionViewHolder extends RecyclerView.ViewHolder {
        private TextView outletNameText;
        private ImageView subscriptionSwitch;

        public OutletSubscriptionViewHolder(View itemView) {
            super(itemView);
            outletNameText = (TextView) itemView.findViewById(R.id.tv_outlet_name);
            subscriptionSwitch = (ImageView) itemView.findViewById(R.id.switch_outlet_subscription);
        }
    }

}
