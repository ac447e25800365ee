package com.manager.explorer.pop;

import android.content.Context;
import android.content.SharedPreferences;

import com.manager.explorer.util.PathUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The user's settings, kept in the "settings" preferences.
 */
public class AppSettings {
    private static AppSettings instance;
    private final Context context;
    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * The settings of the running application.
     */
    public static synchronized AppSettings getInstance() {
        if (instance == null || instance.context != FileExplorerApplication.getInstance()) {
            instance = new AppSettings(FileExplorerApplication.getInstance());
        }
        return instance;
    }

    public int getSortType() {
        return prefs.getInt("sort_type", 0);
    }

    public boolean isShowHiddenFiles() {
        return prefs.getBoolean("show_hidden_files", false);
    }

    /**
     * The language code chosen in settings; "-1" follows the system.
     */
    public String getLanguage() {
        return prefs.getString("language", "-1");
    }

    public DateFormat getDateFormat() {
        return new SimpleDateFormat(prefs.getString("date_format", "yyyy-MM-dd HH:mm"), Locale.getDefault());
    }

    public String getSavedThemePackage() {
        return prefs.getString("theme_package", null);
    }

    public void setThemePackage(String pkg) {
        prefs.edit().putString("theme_package", pkg).apply();
    }

    /**
     * True once a purchase of premium has been confirmed.
     */
    public boolean isPremium() {
        return prefs.getBoolean("premium", false);
    }

    /**
     * The folder the explorer opens first: the one the user set for this build's oem, else the
     * primary storage.
     */
    public String getHomePath(String oem) {
        return prefs.getString("home_path_" + oem, PathUtils.getStorageRoots().get(0));
    }

    public static String getStoredVersion(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("stored_version", null);
    }

    public static void saveVersion(Context context, String version) {
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("stored_version", version).apply();
    }
}
