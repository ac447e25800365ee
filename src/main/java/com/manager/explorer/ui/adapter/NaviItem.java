package com.manager.explorer.ui.adapter;

import android.view.View;

/**
 * One entry of the navigation drawer: a place to open, or an action run through clickListener.
 */
public class NaviItem {
    public final String title;
    public final int iconRes;
    private final String path;
    public View.OnClickListener clickListener;
    public boolean highlighted;

    public NaviItem(String title, int iconRes, String path) {
        this.title = title;
        this.iconRes = iconRes;
        this.path = path;
    }

    public NaviItem(String title, int iconRes, View.OnClickListener clickListener) {
        this(title, iconRes, (String) null);
        this.clickListener = clickListener;
    }

    public String getPath() {
        return path;
    }
}
