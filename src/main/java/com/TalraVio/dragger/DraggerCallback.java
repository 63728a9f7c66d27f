/*
 * Lets a ViewDragHelper move only the drag view, on the axis its drag position picks, and turns
 * each move into progress for the controller. onViewPositionChanged stores the absolute offset in
 * dragOffset, and onViewDragStateChanged reads it when the helper turns idle. On release the view
 * either closes toward its drag position or resets.
 */
package com.TalraVio.dragger;

import android.support.v4.widget.ViewDragHelper;
import android.view.View;

/**
 * Drag callback that keeps the drag view of a {@link DraggerView} inside the slide ranges given by
 * a {@link DraggerController} and reports the drag progress back to that controller.
 */

public class DraggerCallback extends ViewDragHelper.Callback {

    private DraggerView draggerView;
    private DraggerController controller;

    /**
     * A move from dragging or settling back to idle is treated as a drag coming to rest.
     */
    private int dragState = ViewDragHelper.STATE_IDLE;
    /**
     * Absolute pixel offset of the drag view on the active axis.
     */
    private int dragOffset = 0;

    public DraggerCallback(DraggerView callerView, View firstChild, DraggerController draggerController) {
        this.draggerView = callerView;
        this.controller = draggerController;

    }

    @Override
    public int getViewHorizontalDragRange(View child) {
        return (int) controller.getHorizontalSlideRange();
    }

    @Override
    public boolean tryCaptureView(View child, int pointerId) {
        // Any child other than the drag view is refused, so the helper never moves it.
        return child.equals(draggerView.getDragView());
    }

    @Override
    public int clampViewPositionHorizontal(View child, int left, int dx) {
        // Both limits start at 0, so a move to the wrong side, or any position other than LEFT or
        // RIGHT, pins left to 0. With LEFT, range 300 and padding 0: -120 stays -120, -400 becomes
        // -300, and +50 becomes 0.
        int horizontalRange = 0;
        int horizontalBounds = 0;

        switch (draggerView.getDragPosition()) {
            case LEFT: {
                if (left < 0) {
                    horizontalRange = (int) -controller.getHorizontalSlideRange();
                    horizontalBounds = draggerView.getPaddingLeft();
                }
                break;
            }
            case RIGHT: {
                if (left > 0) {
                    horizontalRange = draggerView.getPaddingLeft();
                    horizontalBounds = (int) controller.getHorizontalSlideRange();
                }
                break;
            }
        }

        // clamp the view to the defined return range
        return Math.min(Math.max(left, horizontalRange), horizontalBounds);
    }

    @Override
    public int getViewVerticalDragRange(View child) {
        return (int) controller.getVerticalSlideRange();
    }

    @Override
    public int clampViewPositionVertical(View child, int top, int dy) {
        // TOP allows top from the top padding up to the range, and BOTTOM from minus the range up
        // to the padding. Other positions give 0.
        int verticalRange = 0;
        int verticalBounds = 0;

        switch (draggerView.getDragPosition()) {
            case TOP: {
                if (top > 0) {
                    verticalRange = draggerView.getPaddingTop();
                    verticalBounds = (int) controller.getVerticalSlideRange();
                }
                break;
            }
            case BOTTOM: {
                if (top < 0) {
                    verticalRange = (int) -controller.getVerticalSlideRange();
                    verticalBounds = draggerView.getPaddingTop();
                }
                break;
            }
        }

        // clamp the view to the defined bounds
        return Math.min(Math.max(top, verticalRange), verticalBounds);
    }

    @Override
    public void onViewDragStateChanged(int state) {

        // Repeated reports of the same state are ignored, so dragState always holds the previous
        // distinct state.
        if (state == dragState) {
            return;
        }

        // Only a move from dragging or settling to idle counts. onDragReset runs when dragOffset
        // equals either slide range, whatever the drag position. Since dragOffset is whole, a
        // range of 300.0 can match but 300.5 cannot.
        if ((dragState == ViewDragHelper.STATE_DRAGGING || dragState == ViewDragHelper.STATE_SETTLING)
                && state == ViewDragHelper.STATE_IDLE) {
            // calculate if the drag is complete
            if (dragOffset == controller.getHorizontalSlideRange() || dragOffset == controller.getVerticalSlideRange()) {
                controller.onDragReset();
            }

        }

        // Updated after the check, so the check compares against the state before this one.
        dragState = state;

    }

    @Override
    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        super.onViewPositionChanged(changedView, left, top, dx, dy);

        float offset;
        float range;

        switch (draggerView.getDragPosition()) {
            case TOP:
            case BOTTOM: {
                // TOP and BOTTOM measure top, and LEFT, RIGHT or any other position measure left.
                // The absolute value makes BOTTOM and LEFT drags, which move negative, count as
                // positive.
                dragOffset = Math.abs(top);
                offset = dragOffset;
                range = controller.getVerticalSlideRange();
                break;
            }
            default: {
                dragOffset = Math.abs(left);
                offset = dragOffset;
                range = controller.getHorizontalSlideRange();
                break;
            }
        }

        float slideOffset = offset / range;

        if (controller != null) {
            // Progress is offset over range, capped at 1: 150 over 300 gives 0.5, and 360 over 300
            // gives 1.2, which is sent as 1.
            slideOffset = slideOffset >= 1 ? 1f : slideOffset;
            controller.setDragProgress(slideOffset);
        }
    }

    @Override
    public void onViewReleased(View releasedChild, float xvel, float yvel) {
        super.onViewReleased(releasedChild, xvel, yvel);

        // Velocities play no part. Past the limit the view closes toward its drag position, with
        // BOTTOM and any other position closing from the bottom; otherwise it is reset.
        if (draggerView.isDragLimitReached()) {
            switch (draggerView.getDragPosition()) {
                case RIGHT: {
                    draggerView.closeFromRight();
                    break;
                }
                case LEFT: {
                    draggerView.closeFromLeft();
                    break;
                }
                case TOP: {
                    draggerView.closeFromTop();
                    break;
                }
                default: {
                    draggerView.closeFromBottom();
                    break;
                }
            }

        } else {
            draggerView.resetDragView();
        }

    }
}
