/*
 * Stand-in for the thoughtbot expandable-recycler-view library, which no registry serves: only
 * what the app calls. The view holder of a child row.
 */
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ChildViewHolder extends RecyclerView.ViewHolder {

    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
