/*
 * Stand-in for the thoughtbot expandable-recycler-view library, which no registry serves: only
 * what the app calls. Shows the groups as one flat list: each group row, followed by its child
 * rows while the group is expanded. A tap on a group row expands or collapses it.
 */
package com.thoughtbot.expandablerecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

/**
 * Maps flat positions to rows by walking the groups: each group takes one position plus one per
 * child while its expanded flag is set, so with groups of 2 and 3 children and only the first
 * expanded, position 3 is the second group's row. A group tap flips the flag and reports the
 * children inserted or removed below that row.
 */
public abstract class ExpandableRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements GroupViewHolder.OnGroupClickListener {

    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;

    private final List<? extends ExpandableGroup> groups;
    private final boolean[] expanded;

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        this.expanded = new boolean[groups.size()];
    }

    public abstract GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GroupViewHolder holder, int flatPosition, ExpandableGroup group);

    public abstract void onBindChildViewHolder(ChildViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex);

    private int visibleChildren(int groupIndex) {
        return expanded[groupIndex] ? groups.get(groupIndex).getItems().size() : 0;
    }

    /** Returns {group index, child index}; the child index is -1 for a group row. */
    private int[] unflatten(int flatPosition) {
        int position = flatPosition;
        for (int i = 0; i < groups.size(); i++) {
            if (position == 0) {
                return new int[]{i, -1};
            }
            position--;
            if (position < visibleChildren(i)) {
                return new int[]{i, position};
            }
            position -= visibleChildren(i);
        }
        throw new IndexOutOfBoundsException("flat position " + flatPosition);
    }

    @Override
    public int getItemCount() {
        int count = groups.size();
        for (int i = 0; i < groups.size(); i++) {
            count += visibleChildren(i);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return unflatten(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP) {
            GroupViewHolder holder = onCreateGroupViewHolder(parent, viewType);
            holder.setOnGroupClickListener(this);
            return holder;
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] index = unflatten(position);
        if (index[1] < 0) {
            onBindGroupViewHolder((GroupViewHolder) holder, position, groups.get(index[0]));
        } else {
            onBindChildViewHolder((ChildViewHolder) holder, position, groups.get(index[0]), index[1]);
        }
    }

    @Override
    public boolean onGroupClick(int flatPosition) {
        int groupIndex = unflatten(flatPosition)[0];
        int childCount = groups.get(groupIndex).getItems().size();
        expanded[groupIndex] = !expanded[groupIndex];
        if (expanded[groupIndex]) {
            notifyItemRangeInserted(flatPosition + 1, childCount);
        } else {
            notifyItemRangeRemoved(flatPosition + 1, childCount);
        }
        return expanded[groupIndex];
    }
}
