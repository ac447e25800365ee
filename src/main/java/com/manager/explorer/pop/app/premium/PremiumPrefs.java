package com.manager.explorer.pop.app.premium;

import android.content.Context;
import android.content.SharedPreferences;

import com.manager.explorer.pop.FileExplorerApplication;

/**
 * How often and when the premium splash page was shown, kept in the "premium_splash" preferences.
 */
public class PremiumPrefs {
    private static final String PREFS = "premium_splash";
    private static final String KEY_SHOW_COUNT = "show_count";
    private static final String KEY_CMS_SHOW_COUNT = "cms_show_count";
    private static final String KEY_LAST_SHOW_TIME = "last_show_time";

    private static SharedPreferences prefs() {
        return FileExplorerApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** One more show opened by the app itself. */
    public static void recordShow() {
        SharedPreferences sp = prefs();
        sp.edit().putInt(KEY_SHOW_COUNT, sp.getInt(KEY_SHOW_COUNT, 0) + 1).apply();
    }

    /** One more show started by the remote config. */
    public static void recordCmsShow() {
        SharedPreferences sp = prefs();
        sp.edit().putInt(KEY_CMS_SHOW_COUNT, sp.getInt(KEY_CMS_SHOW_COUNT, 0) + 1).apply();
    }

    public static void recordShowTime() {
        prefs().edit().putLong(KEY_LAST_SHOW_TIME, System.currentTimeMillis()).apply();
    }
}
