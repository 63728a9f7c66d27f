/*
 * ViewPager transformer that draws every page at the pager's current scroll position and turns it
 * about the Y axis as it moves off centre. Each page is shrunk by its distance from centre. Only
 * the page within half a page of centre is visible, so paging looks like a single card turning
 * over.
 */
package com.TalraVio.Utilities;

import android.support.v4.view.ViewPager;
import android.view.View;

public class RotatingPageTransformer implements ViewPager.PageTransformer {

    private void applyTranslation(View view) {
        // Subtracting the page's left edge from the pager's scrollX cancels the normal
        // side-by-side layout. For example, scrollX 1080 and left 2160 give a translation of
        // -1080.
        view.setTranslationX(((ViewPager) view.getParent()).getScrollX() - view.getLeft());
    }

    private void applyScale(View view, float position, float closeness) {
        // Scale follows closeness, except at positions exactly 0 or 1, where it is forced to 1. So
        // a page at 0.5 is drawn at half size.
        view.setScaleX(position == 0f || position == 1f ? 1f : closeness);
        view.setScaleY( position == 0f || position == 1f ? 1f : closeness);
    }

    private void applyVisibility(View view, float position) {
        // The page is visible only for positions strictly between -0.5 and 0.5. At the exact
        // halfway point both pages are hidden.
        view.setVisibility(position < .5 && position > -.5  ? View.VISIBLE : View.INVISIBLE);
    }

    private void applyRotation(View view, float position, float closeness) {
        // For example, position 0.25 gives closeness 0.75 and rotation -315; -0.25 gives +315; position
        // 0 gives 360.
        float rotation = (position > 0 ? -1 : 1) * 180f * (closeness + 1);
        view.setRotationY(rotation);
    }

    @Override
    public void transformPage(View view, float position) {
        // For example, position -0.3 gives closeness 0.7, and position 1 gives 0.
        float closeness = 1 - Math.abs(position);
        // A large camera distance flattens the perspective of the Y rotation.
        view.setCameraDistance(12000);

        applyVisibility(view, position);
        applyTranslation(view);
        applyScale(view, position, closeness);
        applyRotation(view, position, closeness);

    }
}
