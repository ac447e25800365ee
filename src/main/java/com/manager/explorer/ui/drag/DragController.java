package com.manager.explorer.ui.drag;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the grid cells that can take part in a drag.
 */
public class DragController {
    private final List<DragGrid> grids = new ArrayList<DragGrid>();

    public void addDragGrid(DragGrid grid) {
        if (!grids.contains(grid)) {
            grids.add(grid);
        }
    }
}
