package com.manager.explorer.ui.drag;

import android.graphics.Rect;

/**
 * A selected cell cached for a drag: its position, its view and where it sits on screen.
 */
public class DragItem {
    private int position;
    private DragGrid dragGrid;
    private Rect bounds;

    public void setPosition(int position) {
        this.position = position;
    }

    public void setDragGrid(DragGrid dragGrid) {
        this.dragGrid = dragGrid;
    }

    public DragGrid getDragGrid() {
        return dragGrid;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public Rect getBounds() {
        return bounds;
    }

    /**
     * Drops the reference to the view so a recycled cell is not held.
     */
    public void release() {
        dragGrid = null;
        bounds = null;
    }
}
