package com.manager.explorer.pop.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;

import java.util.HashSet;
import java.util.Set;

/**
 * Items the user has hidden from the lists. Each hidden path is kept in the "hidden_items"
 * preferences with a trailing "/" when it is a folder.
 */
public class HiddenFileUtils {

    /**
     * The hidden entries directly inside one folder.
     */
    public static class FilterInfo {
        public boolean hasFileRule;
        public boolean hasFolderRule;
        final Set<String> paths = new HashSet<String>();
    }

    private static Set<String> load() {
        SharedPreferences prefs = FileExplorerApplication.getInstance()
                .getSharedPreferences("hidden_items", Context.MODE_PRIVATE);
        return prefs.getStringSet("paths", new HashSet<String>());
    }

    /**
     * The rules for the folder at path, or null when nothing in it is hidden. Every list mode
     * hides the same items.
     */
    public static FilterInfo findFilter(String path, int mode) {
        String folder = PathUtils.normalizePath(path);
        FilterInfo info = null;
        for (String hidden : load()) {
            boolean isFolder = hidden.endsWith("/");
            String p = PathUtils.normalizePath(hidden);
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
