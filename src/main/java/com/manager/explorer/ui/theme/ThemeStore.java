package com.manager.explorer.ui.theme;

import android.content.Context;
import android.content.SharedPreferences;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.app.unlock.UnlockHelper;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.HomeItemData;
import controlfile.PremiumManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The themes one can choose: the default theme first, then the app's Dark, Summer and Dawn themes
 * (each behind its lock key) and any installed theme package. Remembers which one is in use.
 */
public class ThemeStore {
    private static final String PREFS = "theme_store";
    private static final String KEY_CURRENT = "current_theme";

    private static ThemeStore instance;

    private final Context context;
    private final List<ThemeData> themes = new ArrayList<ThemeData>();

    public static synchronized ThemeStore getInstance() {
        if (instance == null || instance.context != FileExplorerApplication.getInstance()) {
            instance = new ThemeStore(FileExplorerApplication.getInstance());
        }
        return instance;
    }

    private ThemeStore(Context context) {
        this.context = context;
        ThemeData def = newTheme("default", context.getString(R.string.theme_default), null, null);
        def.packageName = context.getPackageName();
        themes.add(def);
        themes.add(newTheme("lock_theme", context.getString(R.string.theme_name_dark), "theme_dark_", null));
        themes.add(newTheme("lock_summer_theme", context.getString(R.string.theme_name_summer), "theme_summer_", null));
        themes.add(newTheme("lock_dawn_theme", context.getString(R.string.theme_name_dawn), "theme_dawn_", null));
        // A theme package brings its own resources; it is listed once it is installed.
        for (String key : new String[]{"lock_theme", "lock_summer_theme", "lock_dawn_theme"}) {
            String pkg = ThemeManager.themePackageFor(key);
            if (ThemeManager.isPackageInstalled(context, pkg)) {
                ThemeData theme = newTheme(pkg, pkg, null, key);
                theme.packageName = pkg;
                themes.add(theme);
            }
        }
    }

    private ThemeData newTheme(String id, String name, String presetPrefix, String themeKey) {
        ThemeData theme = new ThemeData();
        theme.id = id;
        theme.name = name;
        theme.presetPrefix = presetPrefix;
        theme.themeKey = themeKey != null ? themeKey : (presetPrefix != null ? id : null);
        theme.packageName = context.getPackageName();
        theme.load(context);
        return theme;
    }

    public List<ThemeData> getThemes() {
        return themes;
    }

    /**
     * Index of the theme in use; 0 (the default) when none was chosen.
     */
    public int getCurrentThemeIndex() {
        String id = prefs().getString(KEY_CURRENT, "default");
        for (int i = 0; i < themes.size(); i++) {
            if (id.equals(themes.get(i).id)) {
                return i;
            }
        }
        return 0;
    }

    public ThemeData getCurrentTheme() {
        return themes.get(getCurrentThemeIndex());
    }

    /**
     * A theme with a lock key stays locked until premium is bought or its lock is released.
     */
    public boolean isLocked(ThemeData theme) {
        if (theme.themeKey == null) {
            return false;
        }
        if (PremiumManager.getInstance().isPremium()) {
            return false;
        }
        HomeItemData lock = UnlockHelper.getLockInfo(theme.themeKey);
        return lock == null || lock.isRequireUnlock();
    }

    /**
     * Makes the theme at index the one in use; false (and nothing changes) when it is locked or its
     * package cannot be used.
     */
    public boolean apply(int index) {
        ThemeData theme = themes.get(index);
        if (isLocked(theme)) {
            return false;
        }
        ThemeManager manager = ThemeManager.getInstance();
        if (!manager.applyThemePackage(theme.packageName)) {
            return false;
        }
        prefs().edit().putString(KEY_CURRENT, theme.id).apply();
        manager.setCurrentTheme(theme);
        return true;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
