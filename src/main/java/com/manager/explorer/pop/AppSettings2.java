package com.manager.explorer.pop;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App state that is not a user setting: flags, counters and remotely configured values, kept in
 * the "app_state" preferences.
 */
public class AppSettings2 {
    private static AppSettings2 instance;
    private final Context context;
    private final SharedPreferences prefs;

    private AppSettings2(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("app_state", Context.MODE_PRIVATE);
    }

    /**
     * The state of the running application.
     */
    public static synchronized AppSettings2 getInstance() {
        if (instance == null || instance.context != FileExplorerApplication.getInstance()) {
            instance = new AppSettings2(FileExplorerApplication.getInstance());
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean isPermissionRequestPending() {
        return prefs.getBoolean("permission_request_pending", false);
    }

    public void setPermissionRequestPending(boolean pending) {
        prefs.edit().putBoolean("permission_request_pending", pending).apply();
    }

    /**
     * Minimum time between two open-screen ads, as the remote config sets it; 0 when unset.
     */
    public long getOpenScreenAdInterval() {
        return prefs.getLong("open_screen_ad_interval", 0L);
    }
}
