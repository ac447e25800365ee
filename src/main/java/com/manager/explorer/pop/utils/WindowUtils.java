package com.manager.explorer.pop.utils;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.Window;
import android.view.WindowManager;

import com.velvatra.exfile.explorer.exmanager.R;

/**
 * Status bar colouring for the app's windows.
 */
public class WindowUtils {

    /** Colours the status bar with the theme's colorPrimaryDark, when the theme sets one. */
    public static void applyWindowStyle(Activity activity) {
        TypedArray a = activity.obtainStyledAttributes(new int[]{R.attr.colorPrimaryDark});
        try {
            if (a.hasValue(0)) {
                setStatusBarColor(activity, a.getColor(0, 0));
            }
        } finally {
            a.recycle();
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
