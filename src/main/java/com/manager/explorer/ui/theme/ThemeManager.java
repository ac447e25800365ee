/*
 * Resolves drawables, colours and raw streams for the explorer UI. They come either from the app's
 * own resources or, when another theme package is active, from that package's context, found by
 * the same resource entry name. The constructor restores the saved theme package from AppSettings
 * and then adopts ThemeStore's chosen theme if it belongs to the resolved package. setCurrentTheme
 * swaps the active ThemeData and re-registers the folder icon with IconLoader. applyThemePackage
 * also persists the choice and clears cached theme data. Per-theme values held by ThemeData take
 * precedence over package resources, and lookups the theme package cannot satisfy fall back to the
 * app's own resources.
 */
package com.manager.explorer.ui.theme;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.ThemeVersion;
import com.manager.explorer.pop.esclasses.ThemeResources;
import com.manager.explorer.pop.utils.DeviceUtil;
import com.manager.explorer.util.Logger;
import com.manager.fs.FileMode;

import controlfile.DrawableTint;
import controlfile.IconLoader;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemeManager {

    /**
     * The application context; its resources are the fallback for every lookup and the source of
     * entry names.
     */
    private Context context;
    /**
     * Context whose resources are searched by name when an external theme is active; starts as
     * context and is replaced by ThemeData.resolveContext in setCurrentTheme.
     */
    private Context themeContext;
    /**
     * Stays null until setThemes supplies a list, so applyThemePackage then builds a fresh
     * ThemeData and getCurrentThemeIndex returns 0.
     */
    private List<ThemeData> themes;
    private ThemeData currentTheme2;

    private static ThemeManager instance = null;

    /**
     * True when the applied package differs from the app's own; switches lookups from direct ids
     * in context to entry names in themeContext.
     */
    private boolean usesExternalTheme;

    /**
     * Lazily cached result of DeviceUtil.checkDevice: -1 not yet checked, 0 when the check passed,
     * 1 when it failed.
     */
    private static volatile int deviceFlag = -1;

    public ThemeData getCurrentTheme() {
        return currentTheme2;
    }

    public static ThemeManager getInstance() {
        // Double-checked locking; the instance is also rebuilt when FileExplorerApplication
        // returns a different object than the one it was built with.
        if (instance == null || instance.context != FileExplorerApplication.getInstance()) {
            synchronized (ThemeManager.class) {
                if (instance == null || instance.context != FileExplorerApplication.getInstance()) {
                    instance = new ThemeManager(FileExplorerApplication.getInstance());
                    // Registers the theme's folder drawable under the folder mode key so
                    // IconLoader draws folders with the themed icon.
                    IconLoader.register(FileMode.FOLDER.getKey(), instance.getCurrentBackground());
                }
            }
        }
        return instance;
    }

    /**
     * Maps theme lock keys to theme package names; getKeyForPackage reads it in reverse.
     */
    private static Map<String, String> themePackageMap = new HashMap<>();

    static {
        themePackageMap.put("lock_dawn_theme", "com.manager.explorer.pop.dawn");
        themePackageMap.put("lock_summer_theme", "com.manager.explorer.pop.blue");
        themePackageMap.put("lock_theme", "com.manager.explorer.pop.dark");
    }

    private ThemeManager(Context context) {
        this.context = context;
        this.themeContext = context;
        loadSavedTheme();
        // The theme chosen in the theme list, when it is one of the current package's.
        ThemeData chosen = ThemeStore.getInstance().getCurrentTheme();
        if (themeContext.getPackageName().equals(chosen.packageName)) {
            setCurrentTheme(chosen);
        }
    }

    /**
     * The theme package that stands for a theme lock key, or null.
     */
    public static String themePackageFor(String key) {
        return themePackageMap.get(key);
    }

    public String getThemePackage(String key) {
        return themePackageMap.get(key);
    }

    /**
     * Case-insensitive reverse lookup by linear scan; returns null for packages not in the map,
     * such as the app's own package.
     */
    public String getKeyForPackage(String packageName) {
        for (Map.Entry<String, String> entry : themePackageMap.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(packageName)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Order matters: the old theme is released before the new one loads, and the folder icon is
     * registered only after load so it reflects the new theme.
     */
    public void setCurrentTheme(ThemeData nth) {
        themeContext = nth.resolveContext(context);
        if (currentTheme2 != null) {
            currentTheme2.release();
        }
        currentTheme2 = nth;
        currentTheme2.load(context);
        IconLoader.register(FileMode.FOLDER.getKey(), getCurrentBackground());
    }

    /**
     * Returns false for null or uninstalled packages. A ThemeData already in themes is reused so
     * its state is kept; otherwise a minimal one is built from the package info.
     */
    public boolean applyThemePackage(String themePackage) {
        if (themePackage == null) return false;
        boolean result;
        PackageInfo pi = getPackageInfoSafe(themePackage);

        if (pi != null) {
            ThemeData newTheme = null;

            if (themes != null) {
                for (ThemeData theme : themes) {
                    if (themePackage.equals(theme.packageName)) {
                        newTheme = theme;
                        break;
                    }
                }
            }

            if (newTheme == null) {
                newTheme = new ThemeData();
                newTheme.packageName = pi.packageName;
                newTheme.versionCode = pi.versionCode;
            }

            newTheme.themeKey = getKeyForPackage(themePackage);
            // Applying the app's own package sets this to false, so later lookups go straight to
            // context by id.
            this.usesExternalTheme = !pi.packageName.equals(context.getPackageName());
            setCurrentTheme(newTheme);
            persistThemePackage(pi.packageName);
            // Runs after setCurrentTheme, and releaseThemes inside it also releases the theme that
            // was just loaded.
            clearCachedBackground();
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * A null saved package or the app's own package leaves usesExternalTheme false, so pi is
     * dropped and the app's own package is applied.
     */
    private void loadSavedTheme() {
        String themePackage = AppSettings.getInstance().getSavedThemePackage();

        PackageInfo pi = getPackageInfoSafe(themePackage);
        this.usesExternalTheme =
                themePackage != null && !themePackage.equals(FileExplorerApplication.getInstance().getPackageName());

        if (!this.usesExternalTheme) {
            pi = null;
        }

        if (pi != null) {
            ThemeData savedTheme = new ThemeData();
            savedTheme.packageName = themePackage;
            savedTheme.versionCode = pi.versionCode;
            savedTheme.themeKey = getKeyForPackage(themePackage);

            // A saved external theme is used only if its versionCode meets the required
            // ThemeVersion; otherwise the app reverts to its own package.
            if (isCompatible(savedTheme)) {
                setCurrentTheme(savedTheme);
            } else {
                applyThemePackage(this.context.getPackageName());
            }
        } else {
            applyThemePackage(this.context.getPackageName());
        }
    }


    private boolean isCompatible(ThemeData theme) {
        // Example: a theme with versionCode 3 against a required version of 4 is rejected.
        return theme.versionCode >= ThemeVersion.getVersion();
    }

    public void persistThemePackage(String pkg) {
        AppSettings.getInstance().setThemePackage(pkg);
    }

    /**
     * Default means resources come from the app's package and the active theme, if any, reports
     * itself plain.
     */
    public boolean isDefaultTheme() {
        return themeContext.getPackageName().equals(FileExplorerApplication.getInstance().getPackageName())
                && (currentTheme2 == null || currentTheme2.isPlain());
    }

    public String getThemePackageName() {
        return themeContext.getPackageName();
    }

    /**
     * Returns 0 both with no list and with no match, so those cases look the same as the first
     * entry matching.
     */
    public int getCurrentThemeIndex() {
        if (themes == null) {
            return 0;
        }

        for (int i = 0; i < themes.size(); i++) {
            ThemeData nextTheme = themes.get(i);
            if (themeContext.getPackageName().equals(nextTheme.packageName)) {
                return i;
            }
        }
        return 0;
    }

    public Context getThemeContext() {
        return themeContext;
    }

    /**
     * Releases all loaded theme data and removes the custom_background entry under the files
     * directory; any exception is printed and ignored so a theme switch still completes.
     */
    private void clearCachedBackground() {
        try {
            releaseThemes();
            File dir = context.getFilesDir();
            dir.mkdirs();
            if (dir.exists()) {
                dir = new File(dir.getAbsolutePath() + "/custom_background");
                if (dir.exists()) {
                    dir.delete();
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * With an external theme the id is turned into its entry name and looked up in themeContext;
     * any exception there, such as a missing name, falls back to the app's own drawable by id.
     */
    public Drawable getDrawable2(int resourceId) {
        Drawable result;
        try {
            if (!usesExternalTheme) {
                result = loadDrawable(context, resourceId);
            } else {
                result = getDrawableByName(getResourceName(resourceId));
            }
        } catch (Exception ignored) {
            if (context == null) {
                context = FileExplorerApplication.getInstance();
            }
            result = loadDrawable(context, resourceId);
        }
        if (result != null) {
            result.setChangingConfigurations(result.getChangingConfigurations() | 8);
        }
        return result;
    }

    /**
     * Prefers ThemeResources' own loader when the resources object is one; errors are logged and
     * null is returned.
     */
    private Drawable loadDrawable(Context context,int resourceId){
        Drawable drawable = null;
        try {
            if (context.getResources() instanceof ThemeResources) {
                drawable = ((ThemeResources) context.getResources()).loadThemeDrawable(resourceId, null);
            } else {
                drawable = context.getResources().getDrawable(resourceId);
            }
        } catch (Exception e1) {
            Logger.error(e1.toString());
        }
        return drawable;
    }

    /**
     * Throws when the name is missing, since getIdentifier then yields 0; getDrawable2 catches
     * this and falls back.
     */
    public Drawable getDrawableByName(String resourceName) {
        int resId = themeContext.getResources()
                .getIdentifier(resourceName, "drawable", themeContext.getPackageName());

        if (themeContext.getResources() instanceof ThemeResources) {
            return ((ThemeResources) themeContext.getResources()).loadThemeDrawable(resId, null);
        }
        return themeContext.getResources().
                getDrawable(resId);
    }

    /**
     * Bounds are set to the intrinsic size so the drawable can be drawn or used as a compound
     * drawable without further layout.
     */
    public Drawable getBoundedDrawable(int resourceId) {
        Drawable d = getDrawable2(resourceId);
        if (d != null) {
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
        return d;
    }

    /**
     * States are added in array order; StateListDrawable uses the first entry whose state set
     * matches, so more specific sets must come first.
     */
    public StateListDrawable createStateDrawable(StateEntry[] states) {
        StateListDrawable result = new StateListDrawable();
        for (int i = 0; i < states.length; i++) {
            result.addState(states[i].states, states[i].drawable);
        }
        return result;
    }

    public Drawable getCombinedDrawable(int bgId, int fgId) {
        return mergeDrawables(getDrawable2(bgId), getDrawable2(fgId));
    }

    public Drawable mergeDrawables(Drawable d1, Drawable d2) {
        return createStateDrawable(new StateEntry[]{});
    }

    /**
     * Lookup order: id 0 gives transparent; then the theme's own colour for the entry name, where
     * Integer.MIN_VALUE means none; then the app or theme package colour. A NotFoundException from
     * the theme package falls back to the app's colour.
     */
    public int getColor2(int resourceId) {
        if (resourceId == 0) {
            return Color.TRANSPARENT;
        }
        if (currentTheme2 != null) {
            try {
                // getResourceName throws NotFoundException for an unknown id, which is caught so
                // the package lookup below still runs.
                int own = currentTheme2.getColor(getResourceName(resourceId));
                if (own != Integer.MIN_VALUE) {
                    return own;
                }
            } catch (Resources.NotFoundException ignored) {
            }
        }
        int newColor;
        try {
            if (!usesExternalTheme) {
                newColor = context.getResources().getColor(resourceId);
            } else {
                String colorName = getResourceName(resourceId);
                // Example: if the theme package lacks this colour name, getIdentifier returns 0,
                // getColor throws, and the catch returns the app's own colour.
                int resId = themeContext.getResources()
                        .getIdentifier(colorName, "color", themeContext.getPackageName());
                newColor = themeContext.getResources().getColor(resId);
            }
        } catch (Resources.NotFoundException ev1) {
            newColor = context.getResources().getColor(resourceId);
        }
        return newColor;
    }

    /**
     * A drawable of the theme's colour for this colour resource.
     */
    public Drawable getColorDrawable(int colorResId) {
        return new ColorDrawable(getColor2(colorResId));
    }

    /**
     * Only the entry name, without package or type, so the same name can be searched in the theme
     * package.
     */
    public String getResourceName(int resourceId) {
        return context.getResources().getResourceEntryName(resourceId);
    }

    public List<ThemeData> getThemes() {
        return themes;
    }

    /**
     * A null argument keeps the existing list. The entry matching themeContext's package becomes
     * current directly, without the load or icon registration that setCurrentTheme performs.
     */
    public void setThemes(List<ThemeData> themes) {
        if (themes != null) {
            this.themes = themes;
        }

        if (this.themes == null) {
            return;
        }

        themeLoop:
        for (ThemeData nextTheme : this.themes) {
            if (themeContext.getPackageName().equals(nextTheme.packageName)) {
                currentTheme2 = nextTheme;
                break themeLoop;
            }
        }
    }

    /**
     * Order: the theme's background picture for the current orientation; then its window_bg colour
     * if the picture is missing or fails to decode; then the packaged background drawable.
     */
    public Drawable getBackgroundDrawable() {
        ThemeData theme = currentTheme2;
        if (theme != null) {
            boolean landscape = context.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE;
            File picture = theme.getBackgroundFile(landscape);
            if (picture != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(picture.getAbsolutePath());
                if (bitmap != null) {
                    return new BitmapDrawable(context.getResources(), bitmap);
                }
            }
            int color = theme.getColor("window_bg");
            if (color != Integer.MIN_VALUE) {
                return new ColorDrawable(color);
            }
        }
        return getDrawable2(R.drawable.background);
    }

    // Integer.MIN_VALUE means the theme defines no own color
    public int getContentTextColor() {
        ThemeData theme = currentTheme2;
        if (theme != null) {
            int color = theme.getContentTextColor();
            if (color != Integer.MIN_VALUE) {
                return color;
            }
        }
        return getColor2(R.color.main_content_text);
    }

    /**
     * Same fallback as getContentTextColor: the theme's own value unless it is Integer.MIN_VALUE,
     * then the access_text colour resource.
     */
    public int getAccessTextColor() {
        ThemeData theme = currentTheme2;
        if (theme != null) {
            int color = theme.getAccessTextColor();
            if (color != Integer.MIN_VALUE) {
                return color;
            }
        }
        return getColor2(R.color.access_text);
    }

    /**
     * Asks the current theme whether it overrides this resource's entry name; false when no theme
     * is set.
     */
    public boolean isResourceOverridden(int resId) {
        String resourceName = getResourceName(resId);
        if (currentTheme2 != null) {
            return currentTheme2.hasOverride(context, resourceName, true);
        }
        return false;
    }

    /**
     * Pairs a state set with the drawable shown in that state, as input to createStateDrawable.
     */
    public static class StateEntry {
        public StateEntry(int[] states, Drawable drawable) {
            this.states = states;
            this.drawable = drawable;
        }

        int[] states;
        Drawable drawable;
    }

    /**
     * The theme's icon name is resolved in the app's own package, not the theme package; any
     * failure gives the default folder icon.
     */
    public int getIconResourceId() {
        int id;
        ThemeData theme = currentTheme2;
        if (theme != null) {
            try {
                String iconName = theme.getIconName();
                if (iconName != null) {
                    id = context.getResources()
                            .getIdentifier(iconName, "drawable",
                                    context.getPackageName());
                    // getIdentifier returns 0 when no such resource exists
                    if (id != 0) {
                        return id;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return R.drawable.format_folder;
    }

    /**
     * Returns the folder drawable for the current theme; a null currentTheme2 raises an exception
     * that is caught, yielding the default folder drawable.
     */
    public Drawable getCurrentBackground() {
        try {
            String iconName = currentTheme2.getIconName();
            if (iconName != null) {
                return getDefaultFolderDrawable(iconName);
            } else {
                return (getDrawable2(R.drawable.format_folder));
            }
        } catch (Exception e) {
            return (getDrawable2(R.drawable.format_folder));
        }
    }

    /**
     * Any exception, such as NameNotFoundException for an uninstalled package, yields null
     * instead.
     */
    private PackageInfo getPackageInfoSafe(String packageName) {
        final PackageManager pm = context.getPackageManager();
        PackageInfo result = null;
        try {
            result = pm.getPackageInfo(packageName, 0);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * True when DeviceUtil.checkDevice returned false; the check runs only on the first call.
     */
    public boolean isSpecialDevice() {
        if (deviceFlag == -1) {
            if (DeviceUtil.checkDevice(context)) {
                deviceFlag = 0;
            } else {
                deviceFlag = 1;
            }
        }
        return (deviceFlag == 1) ? true : false;
    }

    public boolean isCurrentThemeCustom() {
        if (currentTheme2 != null) {
            return currentTheme2.isCustom();
        }
        return false;
    }

    /**
     * Releases every listed theme and then the current one, which may not be in the list.
     */
    public void releaseThemes() {
        if (themes != null) {
            for (int i = 0; i < themes.size(); i++) {
                ThemeData nth = themes.get(i);
                nth.release();
            }
        }

        if (currentTheme2 != null) {
            currentTheme2.release();
        }
    }

    /**
     * The next getInstance builds a fresh manager, which reads the saved theme again.
     */
    public static void resetInstance() {
        if (instance != null) {
            instance.releaseThemes();
            instance = null;
        }
    }

    /**
     * With an external theme the id's entry name is looked up as a drawable in themeContext. A
     * NotFoundException falls back to the app's own raw resource by the original id, which can
     * still throw.
     */
    public InputStream openThemeStream(int id, final TypedValue value) {
        try {
            if (!usesExternalTheme) {
                if (context.getResources() instanceof ThemeResources) {
                    return ((ThemeResources) context.getResources()).openThemeRawResource(id, value);
                }
                return context.getResources().openRawResource(id, value);
            } else {
                String id2String = context.getResources().getResourceEntryName(id);
                final int id2 = themeContext.getResources()
                        .getIdentifier(id2String, "drawable", themeContext.getPackageName());
                if (themeContext.getResources() instanceof ThemeResources) {
                    return ((ThemeResources) themeContext.getResources()).openThemeRawResource(id2, value);
                }
                return themeContext.getResources().openRawResource(id2, value);
            }
        } catch (Resources.NotFoundException ev) {
            if (context.getResources() instanceof ThemeResources) {
                return ((ThemeResources) context.getResources()).openThemeRawResource(id, value);
            }
            return context.getResources().openRawResource(id, value);
        }
    }

    /**
     * The second argument is a colour resource id, resolved through getColor2 before tinting.
     */
    public Drawable tintResourceDrawable(int bmpId, int imgToolbarSelectorId) {
        return applyTint(getDrawable2(bmpId), imgToolbarSelectorId);
    }

    public Drawable getToolbarDrawable(int folderId) {
        return tintResourceDrawable(folderId, R.color.color_img_toolbar_selector);
    }

    public Drawable getFolderDrawable(int folderId) {
        return getDrawable2(R.drawable.format_folder);
    }

    /**
     * Looks the name up as a drawable in the app's own package; an unknown name, giving id 0,
     * falls back to the default folder drawable.
     */
    public Drawable getDefaultFolderDrawable(String folderName) {
        int id = context.getResources().getIdentifier(folderName, "drawable", context.getPackageName());
        return getDrawable2(id != 0 ? id : R.drawable.format_folder);
    }

    /**
     * A null theme or a failing theme lookup gives the default folder drawable; a null result
     * tries defaultId through getDrawable2, then the folder drawable.
     */
    public Drawable getThemedDrawable(int defaultId) {
        Drawable d;
        try {
            d = currentTheme2.getDrawable(themeContext, defaultId);
        } catch (Exception e) {
            return getDrawable2(R.drawable.format_folder);
        }
        if (d == null) {
            try {
                d = getDrawable2(defaultId);
            } catch (Exception ignored) {
            }
        }
        return d != null ? d : getDrawable2(R.drawable.format_folder);
    }

    private Drawable applyTint(Drawable drawable, int color) {
        try {
            // Copies through the constant state and mutates so the tint doesn't reach other
            // drawables sharing that state. A null drawable or constant state throws and returns
            // the input untinted.
            Drawable wrap = DrawableTint.wrap(drawable.getConstantState().newDrawable().mutate());
            DrawableTint.setTint(wrap, getColor2(color));
            return wrap;
        } catch (Exception e) {
            return drawable;
        }
    }

    /**
     * The app's own package counts as installed without asking PackageManager; any lookup failure
     * counts as not installed.
     */
    public static boolean isPackageInstalled(final Context context, final String pkg) {
        boolean result;
        if (context.getPackageName().equals(pkg)) {
            result = true;
        } else {
            final PackageManager pm = context.getPackageManager();
            result = false;

            try {
                final PackageInfo pi = pm.getPackageInfo(pkg, 0);
                if (pi != null) {
                    result = true;
                }
            } catch (final Exception e) {
                result = false;
            }
        }
        return result;
    }
}
