/*
 * Group row of the expandable outlet list. bind fills the row from an Outlet group and makes the
 * name open that outlet's details, while the library's expand and collapse calls turn the arrow
 * with a 300 ms animation. Groups that are not Outlet instances leave the row's views as they
 * were.
 */
package com.TalraVio.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalraVio.Activities.OutletDetailsActivity;
import com.TalraVio.R;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.model.Outlet;
import com.TalraVio.network.UrlBuilder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

/**
 * Expandable group row with a name, an icon and an arrow that turns in expand() and collapse().
 */
public class GenreViewHolder extends GroupViewHolder {
    private TextView name;

    private ImageView arrow;
    private ImageView icon;
    private Context context;

    public GenreViewHolder(final Context context, View itemView) {
        super(itemView);

        this.context = context;

        name = (TextView) itemView.findViewById(R.id.list_item_genre_name);
        arrow = (ImageView) itemView.findViewById(R.id.list_item_genre_arrow);
        icon = (ImageView) itemView.findViewById(R.id.list_item_genre_icon);

    }


    /**
     * Turns the arrow from 360 to 180 degrees around its centre, the 0.5 pivot of its own width
     * and height. Fill-after keeps the arrow at 180 once the animation ends, instead of letting it
     * snap back.
     */
    private void rotateArrowToClosed() {
        RotateAnimation rotate = new RotateAnimation(360, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        arrow.setAnimation(rotate);
    }

    /**
     * Reverse of the other turn: it goes from 180 back to 360, which leaves the arrow at its
     * starting orientation.
     */
    private void rotateArrowToOpen() {
        RotateAnimation rotate = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        arrow.setAnimation(rotate);
    }

    /**
     * Expanding runs the 360 to 180 turn and collapsing runs the 180 to 360 turn, so an expand
     * followed by a collapse returns the arrow to where it began.
     */
    @Override
    public void expand() {
        rotateArrowToClosed();
    }

    @Override
    public void collapse() {
        rotateArrowToOpen();
    }

    public void bind(final com.thoughtbot.expandablerecyclerview.models.ExpandableGroup group) {
        if (group instanceof Outlet) {
            name.setText(group.getTitle());
            // The icon path becomes a full file URL, and the image loader receives that URL
            // together with the menu_default drawable.
            final String imageUrl = UrlBuilder.buildFileUrl(((Outlet) group).getIconPath());

            AppUtils.displayImage(context, imageUrl, icon, R.drawable.menu_default);

            // The listener opens the details screen with the outlet's id and the group title as
            // its name.
            name.setOnClickListener(view -> {
                Intent intent = new Intent(context, OutletDetailsActivity.class);
                intent.putExtra("KEY_OUTLET_ID", ((Outlet) group).getOutletId());
                intent.putExtra("KEY_OUTLET_NAME", group.getTitle());
                context.startActivity(intent);
            });
        }

    }
}
