package com.manager.explorer.pop.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Items the user has hidden from the lists. Each hidden path is kept with a trailing "/" when it
 * is a folder. Changes take effect in the lists at once; sync writes them to the "hidden_items"
 * preferences, and changed tells that there is something to write.
 */
public class HiddenFileUtils {
    private static final String PREFS = "hidden_items";
    private static final String KEY = "paths";

    /**
     * Set by hide and unhide until sync has saved the change.
     */
    public static boolean changed;

    private static Context owner;
    private static Set<String> hidden;

    /**
     * The hidden entries directly inside one folder.
     */
    public static class FilterInfo {
        public boolean hasFileRule;
        public boolean hasFolderRule;
        final Set<String> paths = new HashSet<String>();
    }

    /**
     * One hidden item: its path, whether it is a folder, and the folder it is in.
     */
    public static class HiddenItem {
        public final String path;
        public final boolean isDir;
        public final String location;

        public HiddenItem(String path, boolean isDir, String location) {
            this.path = path;
            this.isDir = isDir;
            this.location = location;
        }
    }

    private static SharedPreferences prefs() {
        return FileExplorerApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static synchronized Set<String> load() {
        if (hidden == null || owner != FileExplorerApplication.getInstance()) {
            owner = FileExplorerApplication.getInstance();
            hidden = new HashSet<String>(prefs().getStringSet(KEY, new HashSet<String>()));
            changed = false;
        }
        return hidden;
    }

    private static String key(String path, boolean isDir) {
        String p = PathUtils.normalizePath(path);
        return isDir ? p + "/" : p;
    }

    /**
     * Hides the item from the lists.
     */
    public static synchronized void hide(String path, boolean isDir) {
        Set<String> set = load();
        set.remove(key(path, !isDir));
        if (set.add(key(path, isDir))) {
            changed = true;
        }
    }

    /**
     * Shows the item at path again.
     */
    public static synchronized void unhide(String path) {
        Set<String> set = load();
        boolean removed = set.remove(key(path, false));
        removed |= set.remove(key(path, true));
        if (removed) {
            changed = true;
        }
    }

    public static synchronized void unhideAll() {
        Set<String> set = load();
        if (!set.isEmpty()) {
            set.clear();
            changed = true;
        }
    }

    /**
     * Saves the hidden items.
     */
    public static synchronized void sync() {
        Set<String> set = load();
        prefs().edit().putStringSet(KEY, new HashSet<String>(set)).commit();
        changed = false;
    }

    /**
     * The hidden items, by path.
     */
    public static synchronized HiddenItem[] getHiddenItems() {
        List<String> keys = new ArrayList<String>(load());
        Collections.sort(keys);
        HiddenItem[] items = new HiddenItem[keys.size()];
        for (int i = 0; i < items.length; i++) {
            String k = keys.get(i);
            String p = PathUtils.normalizePath(k);
            items[i] = new HiddenItem(p, k.endsWith("/"), PathUtils.getParentPath(p));
        }
        return items;
    }

    /**
     * The path to open for a hidden item; null when it is no longer there.
     */
    public static String getRealPath(String path) {
        if (path == null) {
            return null;
        }
        String p = PathUtils.normalizePath(path);
        return new File(p).exists() ? p : null;
    }

    /**
     * The rules for the folder at path, or null when nothing in it is hidden. Every list mode
     * hides the same items.
     */
    public static synchronized FilterInfo findFilter(String path, int mode) {
        String folder = PathUtils.normalizePath(path);
        FilterInfo info = null;
        for (String k : load()) {
            boolean isFolder = k.endsWith("/");
            String p = PathUtils.normalizePath(k);
            if (folder != null && folder.equals(PathUtils.getParentPath(p))) {
                if (info == null) {
                    info = new FilterInfo();
                }
                info.paths.add(p);
                if (isFolder) {
                    info.hasFolderRule = true;
                } else {
                    info.hasFileRule = true;
                }
            }
        }
        return info;
    }

    public static boolean isFiltered(FilterInfo filter, FileItem item, int mode) {
        return filter.paths.contains(PathUtils.normalizePath(item.getPath()));
    }
}
