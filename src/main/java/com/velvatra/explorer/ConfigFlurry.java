/*
 * Persists the notification schedule, the notification content and the update-dialog settings in
 * the app's private SharedPreferences file, which is named after the package. Each setter writes
 * one key and saves with apply, so the value is visible in memory at once and reaches disk in the
 * background. Each getter reads the same key back with a fixed default. The two content lists are
 * stored as single comma-joined strings and are split back into arrays when read.
 */
package com.velvatra.explorer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ConfigFlurry {
    public static final String MINUTE = "MINUTE";
    public static final String HOUR = "HOUR";
    public static final String NOTIFI = "NOTIFI";
    public static final String CONTENT_NOTIFI_TITLE = "CONTENT_NOTIFI_TITLE";
    public static final String SIZE_LIST = "SIZE_LIST";
    public static final String CONTENT_NOTIFI_TEXT = "CONTENT_NOTIFI_TEXT";

    public static void setVersionNow(Activity activity, String versionNow) {
        SharedPreferences shared = activity.getSharedPreferences(activity.getPackageName(), 0);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("version_now", versionNow);
        editor.apply();
    }

    public static String getVersionNow(Activity activity) {
        SharedPreferences shared = activity.getSharedPreferences(activity.getPackageName(), 0);
        // Returns the empty string when no version has been stored yet.
        return shared.getString("version_now", "");
    }

    public static void setControlDialogUpdate(Activity activity, boolean open) {
        SharedPreferences shared = activity.getSharedPreferences(activity.getPackageName(), 0);
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("control_flurry_update_dialog", open);
        editor.apply();
    }

    public static boolean isOpenDialogUpdate(Activity activity) {
        SharedPreferences shared = activity.getSharedPreferences(activity.getPackageName(), 0);
        // Defaults to false, so the update dialog stays off until setControlDialogUpdate(activity,
        // true) has run.
        return shared.getBoolean("control_flurry_update_dialog", false);
    }

    public static void setOpenNotifi(Activity activity, boolean open) {
        SharedPreferences shared = activity.getSharedPreferences(activity.getPackageName(), 0);
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean(NOTIFI, open);
        editor.apply();
    }

    public static boolean isOpenNotifi(Activity activity) {
        SharedPreferences shared = activity.getSharedPreferences(activity.getPackageName(), 0);
        // Also defaults to false when setOpenNotifi has never been called.
        return shared.getBoolean(NOTIFI, false);
    }

    public static void setHour(Activity activity, int hour) {
        SharedPreferences shared = activity.getSharedPreferences(activity.getPackageName(), 0);
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt(HOUR, hour);
        editor.apply();
    }

    public static int getHour(Activity activity) {
        SharedPreferences shared = activity.getSharedPreferences(activity.getPackageName(), 0);
        // With nothing stored, the hour reads as 12 and getMinute returns 0, so the default
        // schedule is 12:00.
        return shared.getInt(HOUR, 12);
    }

    /**
     * The int parameter is named hour, but it is stored as the list size under the SIZE_LIST key.
     */
    public static void setSizeListContentNotifi(Activity activity, int hour) {
        SharedPreferences shared = activity.getSharedPreferences(activity.getPackageName(), 0);
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt(SIZE_LIST, hour);
        editor.apply();
    }

    /**
     * Takes a Context rather than an Activity, so any component can read it; returns 0 if nothing
     * was saved.
     */
    public static int getSizeListContentNotifi(Context context) {
        SharedPreferences shared = context.getSharedPreferences(context.getPackageName(), 0);
        return shared.getInt(SIZE_LIST, 0);
    }


    /**
     * Stores its hour parameter under the MINUTE key.
     */
    public static void setMinute(Activity activity, int hour) {
        SharedPreferences shared = activity.getSharedPreferences(activity.getPackageName(), 0);
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt(MINUTE, hour);
        editor.apply();
    }

    public static int getMinute(Activity activity) {
        SharedPreferences shared = activity.getSharedPreferences(activity.getPackageName(), 0);
        return shared.getInt(MINUTE, 0);
    }

    public static void saveListContentNotifiTitle(Activity activity, String list) {
        SharedPreferences shared = activity.getSharedPreferences(activity.getPackageName(), 0);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(CONTENT_NOTIFI_TITLE, list);
        editor.apply();
    }

    public static void saveListContentNotifiText(Activity activity, String list) {
        SharedPreferences shared = activity.getSharedPreferences(activity.getPackageName(), 0);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(CONTENT_NOTIFI_TEXT, list);
        editor.apply();
    }

    public static String[] getListContentNotifiTitle(Context context) {
        String[] arList;
        SharedPreferences shared = context.getSharedPreferences(context.getPackageName(), 0);
        String result = shared.getString(CONTENT_NOTIFI_TITLE, "");
        // Split drops trailing empty strings but still returns one element when nothing is stored:
        // "" gives [""] (length 1), "a,b," gives ["a","b"], and an entry that itself contains a
        // comma comes back as two entries.
        arList = result.split(",");
        return arList;
    }

    public static String[] getListContentNotifiText(Context context) {
        String[] arList;
        SharedPreferences shared = context.getSharedPreferences(context.getPackageName(), 0);
        String result = shared.getString(CONTENT_NOTIFI_TEXT, "");
        // Uses the same parsing as the title list, so the two arrays line up by index only when
        // both stored strings hold the same number of comma-separated entries.
        arList = result.split(",");
        return arList;
    }


}
