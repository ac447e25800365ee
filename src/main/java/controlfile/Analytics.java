package controlfile;

import android.content.Context;
import android.content.SharedPreferences;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.statistics.StatisticsManager;

/**
 * Usage analytics: events go to the statistics log; user properties (the last value of a named
 * trait, such as where the user first opened a feature) are kept in the "analytics" preferences.
 */
public class Analytics {
    private static Analytics instance;
    private final Context context;

    private Analytics(Context context) {
        this.context = context;
    }

    public static synchronized Analytics getInstance() {
        if (instance == null || instance.context != FileExplorerApplication.getInstance()) {
            instance = new Analytics(FileExplorerApplication.getInstance());
        }
        return instance;
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences("analytics", Context.MODE_PRIVATE);
    }

    /**
     * Records the event; keepAsProperty also keeps the value as the user property of that name.
     */
    public void logEvent(String key, String value, boolean keepAsProperty) {
        StatisticsManager.getInstance().logEvent(key, value);
        if (keepAsProperty) {
            getPrefs().edit().putString("property_" + key, value).apply();
        }
    }

    /**
     * Keeps the value as the user property; report also records it as an event.
     */
    public void setUserProperty(String name, String value, boolean report) {
        getPrefs().edit().putString("property_" + name, value).apply();
        if (report) {
            StatisticsManager.getInstance().logEvent("user_property_" + name, value);
        }
    }

    /**
     * Counts a change of the files on the device, with the time it was seen.
     */
    public void onFilesChanged() {
        SharedPreferences prefs = getPrefs();
        prefs.edit()
                .putInt("files_change_count", prefs.getInt("files_change_count", 0) + 1)
                .putLong("files_change_time", System.currentTimeMillis())
                .apply();
    }
}
