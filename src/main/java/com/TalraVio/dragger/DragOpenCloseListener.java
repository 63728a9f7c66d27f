/*
 * Interface of two no-argument callbacks for drag opened and closed events.
 */
package com.TalraVio.dragger;

public interface DragOpenCloseListener {
    void onDragOpened();
    void onDragClosed();
}
