package com.manager.explorer.ui.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * A theme: the package whose resources override the app's by name. The app's own package is the
 * default theme, which overrides nothing.
 */
public class ThemeData {
    public String packageName;
    public int versionCode;
    public String themeKey;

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
        return contentTextColor;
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
}
