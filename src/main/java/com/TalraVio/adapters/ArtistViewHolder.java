/*
 * Child row of an expandable list that shows one name. The owner sets its text and left icon, then
 * calls setOnArtistClick so that a tap on the name opens SuboutletRecordsActivity for that
 * sub-outlet and its parent outlet.
 */
package com.TalraVio.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.TalraVio.Activities.SuboutletRecordsActivity;
import com.TalraVio.R;

public class ArtistViewHolder extends com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder {
    private TextView nameView;

    private Context context;

    public ArtistViewHolder(Context context, View v) {
        super(v);
        nameView = (TextView) v.findViewById(R.id.list_item_artist_name);
        this.context = context;
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    /**
     * The listener captures the four values and sends them as extras under the KEY_* names.
     * Calling this again on a recycled row replaces the earlier listener, so the tap follows the
     * row's current data.
     */
    public void setOnArtistClick(String subOutletName, String subOutletId, String outletName, String outletId) {
        nameView.setOnClickListener(view -> {
            Intent intent = new Intent(context, SuboutletRecordsActivity.class);
            intent.putExtra("KEY_OUTLET_ID", outletId);
            intent.putExtra("KEY_OUTLET_NAME", outletName);
            intent.putExtra("KEY_SUBOUTLET_ID", subOutletId);
            intent.putExtra("KEY_SUBOUTLET_NAME", subOutletName);
            context.startActivity(intent);
        });
    }

    public void setIconRes(int resId) {
        // Puts the drawable to the left of the name at its own size; passing 0 for the other three
        // sides leaves them empty.
        nameView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }
}
