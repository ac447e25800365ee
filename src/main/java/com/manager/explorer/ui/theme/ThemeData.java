package com.manager.explorer.ui.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A theme: the package whose resources override the app's by name. The app's own package is the
 * default theme, which overrides nothing.
 */
public class ThemeData {
    public String packageName;
    public int versionCode;
    public String themeKey;
    /** Shown in the theme list. */
    public String name;
    /** Stable id of the theme: "default", a lock key or a package name; names its folder. */
    public String id;
    /** Prefix of the app colours this theme presets ("theme_dark_" + colour name), or null. */
    public String presetPrefix;

    /** Colour names the theme screens edit, by ThemeColorActivity's set_what_color (1-5). */
    public static final String[] COLOR_NAMES = {null, "window_bg", "main_content_text",
            "left_navi_group_color_normal", "left_navi_bg_color", "left_navi_txt_color_bcc"};

    private final Map<String, Integer> userColors = new HashMap<String, Integer>();
    private String folderIcon;
    private boolean userLoaded;

    private Context themeContext;
    private Context appContext;
    private int contentTextColor = Integer.MIN_VALUE;
    private int accessTextColor = Integer.MIN_VALUE;

    /**
     * The context whose resources are the theme's; the app's own for the default theme or when the
     * package cannot be opened.
     */
    public Context resolveContext(Context context) {
        if (packageName == null || packageName.equals(context.getPackageName())) {
            return context;
        }
        try {
            return context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
        } catch (Exception e) {
            return context;
        }
    }

    public void load(Context context) {
        appContext = context;
        themeContext = resolveContext(context);
        contentTextColor = themeColor("main_content_text");
        accessTextColor = themeColor("access_text");
    }

    public void release() {
        themeContext = null;
        contentTextColor = Integer.MIN_VALUE;
        accessTextColor = Integer.MIN_VALUE;
    }

    private boolean isExternal() {
        return themeContext != null && appContext != null && themeContext != appContext;
    }

    private int themeColor(String name) {
        if (!isExternal()) {
            return Integer.MIN_VALUE;
        }
        Resources res = themeContext.getResources();
        int id = res.getIdentifier(name, "color", packageName);
        return id == 0 ? Integer.MIN_VALUE : res.getColor(id);
    }

    /**
     * Integer.MIN_VALUE when the theme has no colour of its own.
     */
    public int getContentTextColor() {
        int color = getColor("main_content_text");
        return color != Integer.MIN_VALUE ? color : contentTextColor;
    }

    public int getAccessTextColor() {
        return accessTextColor;
    }

    /**
     * True when the theme package has a resource of this name, a drawable or else a colour.
     */
    public boolean hasOverride(Context context, String name, boolean drawable) {
        if (!isExternal()) {
            return false;
        }
        return themeContext.getResources().getIdentifier(name, drawable ? "drawable" : "color", packageName) != 0;
    }

    /**
     * Name of the theme's own folder icon, or null when it keeps the app's.
     */
    public String getIconName() {
        loadUserData();
        if (folderIcon != null) {
            return folderIcon;
        }
        return hasOverride(appContext, "format_folder", true) ? "format_folder" : null;
    }

    /**
     * True for a theme package the app does not know by a lock key.
     */
    public boolean isCustom() {
        return isExternal() && themeKey == null;
    }

    /**
     * The theme's drawable of the same name as the app's defaultId, or null when it has none.
     */
    public Drawable getDrawable(Context themeContext, int defaultId) {
        if (!isExternal()) {
            return null;
        }
        String name = appContext.getResources().getResourceEntryName(defaultId);
        Resources res = themeContext.getResources();
        int id = res.getIdentifier(name, "drawable", packageName);
        return id == 0 ? null : res.getDrawable(id);
    }

    /**
     * The theme's colour for an app colour name: the user's own, else the theme's preset; Integer.MIN_VALUE
     * when it keeps the app's.
     */
    public int getColor(String colorName) {
        loadUserData();
        Integer user = userColors.get(colorName);
        if (user != null) {
            return user;
        }
        if (presetPrefix != null && appContext != null) {
            Resources res = appContext.getResources();
            int id = res.getIdentifier(presetPrefix + colorName, "color", appContext.getPackageName());
            if (id != 0) {
                return res.getColor(id);
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Saves the user's colour for a colour name in the theme's folder.
     */
    public void setColor(Context context, String colorName, int color) {
        bind(context);
        loadUserData();
        userColors.put(colorName, color);
        saveUserData();
    }

    /**
     * Saves the folder icon (a drawable name) the folders of this theme show.
     */
    public void setFolderIcon(Context context, String iconName) {
        bind(context);
        loadUserData();
        folderIcon = iconName;
        saveUserData();
    }

    /**
     * The theme's background picture for the given direction (written by the crop screen), or null.
     */
    public File getBackgroundFile(boolean landscape) {
        File file = new File(getDirPath() + (landscape ? "background_h.dat" : "background_v.dat"));
        return file.exists() ? file : null;
    }

    /**
     * The theme's own folder under the app's files, ending with a separator.
     */
    public String getDirPath() {
        File dir = new File(appContext.getFilesDir(), "themes/" + (id != null ? id : packageName));
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Drops the user's colours, folder look and background; true when the theme is back to its own look.
     */
    public boolean restoreDefault(Context context) {
        bind(context);
        File dir = new File(getDirPath());
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        userColors.clear();
        folderIcon = null;
        userLoaded = true;
        return dir.list() == null || dir.list().length == 0;
    }

    /**
     * Whether the theme has navigation-drawer colours one can edit: every theme but a package that
     * brings none of its own.
     */
    public boolean hasNavigationColors() {
        return !isExternal() || hasOverride(appContext, "left_navi_bg_color", false);
    }

    /**
     * True when nothing of the app's own look is changed: the app's package with no preset and no user
     * changes.
     */
    public boolean isPlain() {
        loadUserData();
        return !isExternal() && presetPrefix == null && userColors.isEmpty() && folderIcon == null
                && getBackgroundFile(false) == null && getBackgroundFile(true) == null;
    }

    private void bind(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    private void loadUserData() {
        if (userLoaded || appContext == null) {
            return;
        }
        userLoaded = true;
        File file = new File(getDirPath() + "colors.properties");
        if (!file.exists()) {
            return;
        }
        Properties props = new Properties();
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            props.load(in);
        } catch (IOException e) {
            return;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        for (String key : props.stringPropertyNames()) {
            if ("folder_icon".equals(key)) {
                folderIcon = props.getProperty(key);
            } else {
                try {
                    userColors.put(key, (int) Long.parseLong(props.getProperty(key), 16));
                } catch (NumberFormatException ignored) {
                }
            }
        }
    }

    private void saveUserData() {
        Properties props = new Properties();
        for (Map.Entry<String, Integer> e : userColors.entrySet()) {
            props.setProperty(e.getKey(), Integer.toHexString(e.getValue()));
        }
        if (folderIcon != null) {
            props.setProperty("folder_icon", folderIcon);
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(getDirPath() + "colors.properties");
            props.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
