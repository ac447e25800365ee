package com.manager.explorer.pop.esclasses;

import android.app.Activity;
import android.content.res.Resources;

/**
 * Sizes of the system bars around an activity.
 */
public class StatusBarHelper {
    private final Activity activity;

    public StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The width of a navigation bar at the side of the screen, in pixels; 0 when the system has
     * none.
     */
    public int getNavigationBarWidth() {
        Resources res = activity.getResources();
        int id = res.getIdentifier("navigation_bar_width", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public int getStatusBarHeight() {
        Resources res = activity.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
