package com.TalraVio.dragger;

/**
 * Gives the slide ranges of a dragger view and receives the progress of its drag.
 */

public interface DraggerController {
    /**
     * Called when a drag has settled after the drag view moved over its whole slide range.
     */
    void onDragReset();

    /**
     * Receives the drag progress calculated by the {@link DraggerCallback}.
     *
     * @param slideOffset the progress of the drag, at most 1
     */
    void setDragProgress(float slideOffset);

    /**
     * The slide range of the dragger view vertically
     *
     * @return retrieves the vertical slide range
     */
    float getVerticalSlideRange();

    /**
     * The slide range of the dragger view horizontally
     *
     * @return retrieves the horizontal slide range
     */
    float getHorizontalSlideRange();

}
