package com.manager.explorer.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.manager.explorer.pop.FileExplorerApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Path helpers. Local paths start with "/"; other file systems use "scheme://" paths.
 */
public class PathUtils {

    /**
     * True for "/" and for a bare scheme root such as "smb://".
     */
    public static boolean isRootPath(String path) {
        if (path == null) {
            return false;
        }
        String p = resolvePath(path);
        if ("/".equals(p)) {
            return true;
        }
        int i = p.indexOf("://");
        return i > 0 && i + 3 == p.length();
    }

    /**
     * True for a root path and for the root of a storage volume.
     */
    public static boolean isRootLevel(String path) {
        return isRootPath(path) || getStorageRoots().contains(resolvePath(path));
    }

    /**
     * The path in one form: doubled and trailing slashes removed, except for "/" and a bare
     * "scheme://". Null stays null.
     */
    public static String resolvePath(String path) {
        if (path == null) {
            return null;
        }
        String scheme = "";
        String rest = path;
        int i = path.indexOf("://");
        if (i > 0) {
            scheme = path.substring(0, i + 3);
            rest = path.substring(i + 3);
        }
        while (rest.contains("//")) {
            rest = rest.replace("//", "/");
        }
        if (rest.length() > 1 && rest.endsWith("/")) {
            rest = rest.substring(0, rest.length() - 1);
        }
        if (scheme.length() > 0 && "/".equals(rest)) {
            rest = "";
        }
        return scheme + rest;
    }

    /**
     * The folder holding this path, or null for a root.
     */
    public static String getParentPath(String path) {
        if (path == null || isRootPath(path)) {
            return null;
        }
        String p = resolvePath(path);
        int slash = p.lastIndexOf('/');
        int schemeEnd = p.indexOf("://");
        if (schemeEnd > 0 && slash <= schemeEnd + 2) {
            return p.substring(0, schemeEnd + 3);
        }
        if (slash <= 0) {
            return "/";
        }
        return p.substring(0, slash);
    }

    /**
     * Root folders of the mounted storage volumes, the primary one first.
     */
    public static List<String> getStorageRoots() {
        List<String> roots = new ArrayList<String>();
        roots.add(resolvePath(Environment.getExternalStorageDirectory().getAbsolutePath()));
        if (Build.VERSION.SDK_INT >= 30) {
            Context context = FileExplorerApplication.getContext();
            StorageManager sm = context == null ? null : (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            if (sm != null) {
                for (StorageVolume volume : sm.getStorageVolumes()) {
                    File dir = volume.getDirectory();
                    if (dir != null && Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                        String root = resolvePath(dir.getAbsolutePath());
                        if (!roots.contains(root)) {
                            roots.add(root);
                        }
                    }
                }
            }
        }
        return roots;
    }
}
