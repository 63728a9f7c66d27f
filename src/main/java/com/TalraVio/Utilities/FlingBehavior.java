/*
 * AppBarLayout behaviour that rewrites the consumed flag passed to the base fling handling when
 * the fling comes from a scrolling view. It keeps both the no-argument and the (Context,
 * AttributeSet) constructors, so it can be created in code or from a layout attribute.
 */
package com.TalraVio.Utilities;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ScrollingView;
import android.util.AttributeSet;
import android.view.View;

public final class FlingBehavior extends AppBarLayout.Behavior {

    public FlingBehavior() {
        super();
    }

    public FlingBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, View target, float velocityX, float velocityY, boolean consumed) {

        if (target instanceof ScrollingView) {

            ScrollingView scrollView = (ScrollingView) target;

            // For scrolling targets, the fling is reported as consumed when velocityY is positive
            // or the content is scrolled away from offset 0. Only a fling with velocityY of zero
            // or less starting at offset 0 is passed on as unconsumed.
            return super.onNestedFling(coordinatorLayout, appBarLayout, target, velocityX, velocityY, velocityY > 0 || scrollView.computeVerticalScrollOffset() > 0);
        }
        // Other targets keep the consumed value they reported.
        return super.onNestedFling(coordinatorLayout, appBarLayout, target, velocityX, velocityY, consumed);
    }
}
