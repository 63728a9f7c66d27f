/*
 * Dragging is handed to a ViewDragHelper built around the first child and a DraggerCallback that
 * gets this view as controller. Touch events go to the helper, which decides whether to take the
 * gesture from the children. Through the controller methods the callback reads the slide ranges,
 * stores the progress and reports resets. Programmatic slides run through slideTo, and
 * computeScroll keeps them animating.
 */
package com.TalraVio.dragger;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Container whose first child is the drag view: it can be dragged away from the side given by the
 * drag position, within the slide range (the container's size). Released past the drag limit it
 * closes in that direction, otherwise it slides back.
 */
public class DraggerView extends FrameLayout implements DraggerController {

    public enum DragPosition { TOP, LEFT, BOTTOM, RIGHT }

    /**
     * Half the slide range: a progress of 0.6 counts as reached, 0.4 does not.
     */
    private static final float DRAG_LIMIT = 0.5f;

    private DragPosition dragPosition = DragPosition.TOP;
    private DragOpenCloseListener dragListener;
    private ViewDragHelper dragHelper;
    /**
     * Starts at 0, so the limit is not reached before any drag.
     */
    private float dragProgress;

    public DraggerView(Context context) {
        super(context);
    }

    public DraggerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getDragView() {
        return getChildAt(0);
    }

    public DragPosition getDragPosition() {
        return dragPosition;
    }

    public void setDragPosition(DragPosition dragPosition) {
        this.dragPosition = dragPosition;
    }

    public void setDragListener(DragOpenCloseListener dragListener) {
        this.dragListener = dragListener;
    }

    public boolean isDragLimitReached() {
        return dragProgress >= DRAG_LIMIT;
    }

    public void closeFromTop() {
        // Moves the drag view down by the full height, ending below the container.
        slideTo(getPaddingLeft(), (int) getVerticalSlideRange());
    }

    public void closeFromBottom() {
        slideTo(getPaddingLeft(), (int) -getVerticalSlideRange());
    }

    public void closeFromLeft() {
        slideTo((int) -getHorizontalSlideRange(), getPaddingTop());
    }

    public void closeFromRight() {
        slideTo((int) getHorizontalSlideRange(), getPaddingTop());
    }

    public void resetDragView() {
        // onDragOpened is reported at once, before the slide finishes.
        slideTo(getPaddingLeft(), getPaddingTop());
        if (dragListener != null) {
            dragListener.onDragOpened();
        }
    }

    @Override
    public void onDragReset() {
        if (dragListener != null) {
            dragListener.onDragClosed();
        }
    }

    @Override
    public void setDragProgress(float slideOffset) {
        dragProgress = slideOffset;
    }

    @Override
    public float getVerticalSlideRange() {
        return getHeight();
    }

    @Override
    public float getHorizontalSlideRange() {
        return getWidth();
    }

    private ViewDragHelper getDragHelper() {
        if (dragHelper == null) {
            // Built on first use rather than in the constructor, so the first child exists by
            // then; the drag view is captured once.
            dragHelper = ViewDragHelper.create(this, new DraggerCallback(this, getDragView(), this));
        }
        return dragHelper;
    }

    private void slideTo(int left, int top) {
        // smoothSlideViewTo returns false when the view is already in place, and then no frame is
        // requested.
        if (getDragHelper().smoothSlideViewTo(getDragView(), left, top)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return getDragHelper().shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        getDragHelper().processTouchEvent(event);
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each frame advances the settle animation and schedules the next frame until it finishes.
        if (getDragHelper().continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
