package com.manager.explorer.ui.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A grid cell that can be dragged.
 */
public class DragGrid extends FrameLayout {
    private DragController dragController;

    public DragGrid(Context context) {
        super(context);
    }

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragController(DragController controller) {
        this.dragController = controller;
    }

    public DragController getDragController() {
        return dragController;
    }
}
