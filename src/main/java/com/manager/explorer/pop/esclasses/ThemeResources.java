package com.manager.explorer.pop.esclasses;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Resources of a screen as the current theme sees them. A wrapper shares its base's
 * implementation and class loader, and one wrapper is kept per base, so wrapping again returns
 * the same object.
 */
public class ThemeResources extends Resources {
    /**
     * The current theme has tablet layouts (the app's own theme does).
     */
    public static boolean supportsTablet = true;
    private static final Map<Resources, WeakReference<ThemeResources>> wrappers = new WeakHashMap<Resources, WeakReference<ThemeResources>>();
    private final Resources base;

    private ThemeResources(Resources base) {
        super(base.getClassLoader());
        setImpl(base.getImpl());
        this.base = base;
    }

    public static ThemeResources wrap(Resources resources) {
        if (resources instanceof ThemeResources) {
            return (ThemeResources) resources;
        }
        synchronized (wrappers) {
            WeakReference<ThemeResources> ref = wrappers.get(resources);
            ThemeResources wrapper = ref != null ? ref.get() : null;
            if (wrapper == null) {
                wrapper = new ThemeResources(resources);
                wrappers.put(resources, new WeakReference<ThemeResources>(wrapper));
            }
            return wrapper;
        }
    }

    public Resources getBaseResources() {
        return base;
    }

    /**
     * Takes over the base's configuration, such as a newly applied language.
     */
    public void refresh() {
        if (getImpl() != base.getImpl()) {
            setImpl(base.getImpl());
        }
    }

    public Drawable loadThemeDrawable(int id, Theme theme) {
        return getDrawable(id, theme);
    }

    public InputStream openThemeRawResource(int id, TypedValue value) {
        return openRawResource(id, value);
    }
}
