/*
 * Shows a list of Option entries as rows with a name and a check box, and keeps each entry's
 * enabled flag in step with its box. A box change writes the new state into the Option held in the
 * caller's own list, then hands that Option to the OptionListener, so the listener already sees
 * the updated flag.
 */
package com.TalraVio.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.TalraVio.R;
import com.TalraVio.listener.OptionListener;
import com.TalraVio.model.Option;

import java.util.ArrayList;

public class OutletSelectionAdapter extends RecyclerView.Adapter {

    private ArrayList<Option> outlets;
    private OptionListener listener;

    public OutletSelectionAdapter(Context context, ArrayList<Option> items, OptionListener optionListener) {
        this.outlets = items;
        this.listener = optionListener;
    }

    @Override
    public int getItemCount() {
        return outlets.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOutletHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindOutlet((OutletSelectionHolder) holder, position);
    }

    public void bindOutlet(OutletSelectionHolder holder, final int position) {
        final Option option = outlets.get(position);
        // The option's value is the text shown for the row.
        holder.name.setText(option.getValue());
        // The checked state comes from the model each bind, so a recycled row shows its own
        // outlet's state; the row's earlier listener is taken off first, so it is not told.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(option.isEnabled());

        // The flag is set before the listener is notified, so onOptionSelected receives an Option
        // that already holds isChecked.
        holder.checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            outlets.get(position).setEnabled(isChecked);
            listener.onOptionSelected(outlets.get(position));
        });
    }




    public OutletSelectionHolder createOutletHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_outlet_selection, parent, false);
        return new OutletSelectionHolder(view);
    }

    public class OutletSelectionHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private CheckBox checkBox;

        public OutletSelectionHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.tv_outlet_name);
            checkBox = (CheckBox) view.findViewById(R.id.cb_outlet_selection);
        }
    }
}
