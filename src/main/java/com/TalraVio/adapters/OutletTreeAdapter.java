/*
 * Shows outlets as expandable groups whose children are their sub-outlets, built on the thoughtbot
 * expandable RecyclerView adapter. Group rows are GenreViewHolders bound with the whole group.
 * Child rows are ArtistViewHolders named from the Setting at that child index, and their click
 * carries the setting's key and value, the group title and the outlet id. Each child also gets a
 * timeline icon chosen by its place among its siblings.
 */
package com.TalraVio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.TalraVio.R;
import com.TalraVio.model.Outlet;
import com.TalraVio.model.Setting;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;

import java.util.List;

/**
 * Recycler Adapter for Expandable list for Outlet > Suboutlets
 */
public class OutletTreeAdapter extends ExpandableRecyclerViewAdapter {
    private Context context;

    public OutletTreeAdapter(Context context, List<? extends com.thoughtbot.expandablerecyclerview.models.ExpandableGroup> groups) {
        // The library keeps the group list and maps flat positions to a group and child index for
        // the bind calls below.
        super(groups);
        this.context = context;
    }

    public void bindOutlet(GenreViewHolder holder, int flatPosition, com.thoughtbot.expandablerecyclerview.models.ExpandableGroup group) {
        holder.bind(group);
    }

    public void bindSuboutlet(ArtistViewHolder holder, int flatPosition, com.thoughtbot.expandablerecyclerview.models.ExpandableGroup group, int childPosition) {
        // Every group must be an Outlet and every entry in its settings a Setting, or these casts
        // throw ClassCastException.
        final Outlet currentOutlet = (Outlet) group;
        final Setting currentSetting = (Setting) currentOutlet.getSettings().get(childPosition);
        holder.setName(currentSetting.getKey());
        holder.setOnArtistClick(currentSetting.getKey(), currentSetting.getValue(), group.getTitle(), currentOutlet.getOutletId());
        // Icon by place: a lone child gets timeline_d, the first gets timeline_a, the last gets
        // timeline_c and the rest get timeline_b. With three settings, indexes 0, 1 and 2 get a, b
        // and c. With one setting, index 0 gets d because the size test comes first.
        holder.setIconRes(currentOutlet.getSettings().size() == 1 ? R.drawable.timeline_d :
                (childPosition == 0 ? R.drawable.timeline_a :
                        (childPosition == currentOutlet.getSettings().size() - 1 ?
                                R.drawable.timeline_c : R.drawable.timeline_b)));
    }

    @Override
    public void onBindChildViewHolder(com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder holder, int flatPosition, com.thoughtbot.expandablerecyclerview.models.ExpandableGroup group, int childIndex) {
        // This cast holds because onCreateChildViewHolder always creates an ArtistViewHolder.
        bindSuboutlet((ArtistViewHolder) holder, flatPosition, group, childIndex);
    }

    @Override
    public void onBindGroupViewHolder(com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder holder, int flatPosition, com.thoughtbot.expandablerecyclerview.models.ExpandableGroup group) {
        // This cast holds because onCreateGroupViewHolder always creates a GenreViewHolder.
        bindOutlet((GenreViewHolder) holder, flatPosition, group);
    }

    public GenreViewHolder createOutletViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_outlet, parent, false);
        // The holder gets the adapter's context, not the parent's.
        return new GenreViewHolder(context, view);
    }

    public ArtistViewHolder createSuboutletViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_suboutlet, parent, false);
        return new ArtistViewHolder(context, view);
    }

    @Override
    public com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return createSuboutletViewHolder(parent, viewType);
    }

    @Override
    public com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return createOutletViewHolder(parent, viewType);
    }

}
