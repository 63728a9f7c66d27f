/*
 * Calls the DraggerCallback methods directly, without touch events, on a DraggerView laid out at
 * 300 by 500 px. The tests check how drag positions are clamped for the top and left drag
 * positions, when the drag limit counts as reached, and that a drag over the whole range that then
 * settles reports a close.
 */
package com.TalraVio.dragger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.ViewDragHelper;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DraggerCallbackTest {

    /**
     * Builds the view with a single plain child and the given drag position, sized 300 by 500 so
     * that the expected limits below are its own width and height.
     */
    private DraggerView layout(DraggerView.DragPosition position) {
        DraggerView dragger = new DraggerView(RuntimeEnvironment.getApplication());
        dragger.addView(new View(dragger.getContext()));
        dragger.setDragPosition(position);
        dragger.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        dragger.layout(0, 0, 300, 500);
        return dragger;
    }

    @Test
    public void dragFromTopIsKeptInTheVerticalRangeAndReportsProgress() {
        DraggerView dragger = layout(DraggerView.DragPosition.TOP);
        View child = dragger.getDragView();
        DraggerCallback callback = new DraggerCallback(dragger, child, dragger);

        assertTrue(callback.tryCaptureView(child, 0));
        // From the top, the vertical position is held between 0 and the height of 500: 620 falls
        // back to 500, -40 rises to 0, and any horizontal move stays at 0.
        assertEquals(500, callback.clampViewPositionVertical(child, 620, 0));
        assertEquals(0, callback.clampViewPositionVertical(child, -40, 0));
        assertEquals(0, callback.clampViewPositionHorizontal(child, 120, 0));

        // The arguments are left, top, dx and dy: a top of 100 out of 500 leaves the limit
        // unreached, while a top of 400 reaches it.
        callback.onViewPositionChanged(child, 0, 100, 0, 100);
        assertFalse(dragger.isDragLimitReached());
        callback.onViewPositionChanged(child, 0, 400, 0, 300);
        assertTrue(dragger.isDragLimitReached());
    }

    @Test
    public void dragFromLeftIsKeptInTheHorizontalRange() {
        DraggerView dragger = layout(DraggerView.DragPosition.LEFT);
        View child = dragger.getDragView();
        DraggerCallback callback = new DraggerCallback(dragger, child, dragger);

        // From the left, the range lies below zero: -400 is held at -300 (minus the width), 50 at
        // 0, and vertical moves stay at 0.
        assertEquals(-300, callback.clampViewPositionHorizontal(child, -400, 0));
        assertEquals(0, callback.clampViewPositionHorizontal(child, 50, 0));
        assertEquals(0, callback.clampViewPositionVertical(child, 200, 0));
    }

    @Test
    public void dragOverTheWholeRangeClosesWhenItSettles() {
        DraggerView dragger = layout(DraggerView.DragPosition.TOP);
        // A one-element array lets the anonymous listener set a flag that the test can read
        // afterwards.
        final boolean[] closed = {false};
        dragger.setDragListener(new DragOpenCloseListener() {
            @Override
            public void onDragOpened() {
            }

            @Override
            public void onDragClosed() {
                closed[0] = true;
            }
        });
        View child = dragger.getDragView();
        DraggerCallback callback = new DraggerCallback(dragger, child, dragger);
        // The sequence is dragging, then a move to top 500 (the whole height), then idle; the test
        // expects onDragClosed to be called once the state turns idle.
        callback.onViewDragStateChanged(ViewDragHelper.STATE_DRAGGING);
        callback.onViewPositionChanged(child, 0, 500, 0, 500);
        callback.onViewDragStateChanged(ViewDragHelper.STATE_IDLE);
        assertTrue(closed[0]);
    }
}
