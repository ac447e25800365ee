package com.manager.explorer.ui.adapter;

/**
 * A group header of a grouped list: its title and icon resources.
 */
public class GroupItem {
    public final int titleRes;
    public final int iconRes;

    public GroupItem(int titleRes, int iconRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }
}
