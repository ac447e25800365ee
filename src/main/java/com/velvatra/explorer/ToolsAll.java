package com.velvatra.explorer;

import android.content.Context;

/**
 * Finds the app's resources by name at run time, for the ad and remove-ads screens.
 */
public class ToolsAll {

    /** Id of the view named name, or 0 when there is none. */
    public static int findViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /** Id of the launcher-size picture (mipmap) named name, or 0 when there is none. */
    public static int getIdFromMimap(Context context, String name) {
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }

    /** Id of the colour named name, or 0 when there is none. */
    public static int getIdColor(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }
}
