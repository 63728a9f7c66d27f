/*
 * Stand-in for the thoughtbot expandable-recycler-view library, which no registry serves: only
 * what the app calls. The view holder of a group row: a tap on the row asks the adapter to toggle
 * the group, and the adapter then calls expand() or collapse().
 */
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public interface OnGroupClickListener {
        /** Toggles the group at that position; returns true when it is now expanded. */
        boolean onGroupClick(int flatPosition);
    }

    private OnGroupClickListener listener;

    public GroupViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
            if (listener.onGroupClick(getAdapterPosition())) {
                expand();
            } else {
                collapse();
            }
        }
    }

    public void expand() {
    }

    public void collapse() {
    }
}
