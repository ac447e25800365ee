package com.manager.explorer.pop.app.analysis;

import com.manager.explorer.util.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import controlfile.AnalysisLoader.RemnantFolder;

/**
 * Finds the folders an app leaves on the storage when it is uninstalled: its folders under
 * Android/data, Android/obb and Android/media, and a folder named after its package at the top of
 * a volume. What it found for a package is kept until clearPackage.
 */
public class RemnantScanner {
    private static final String[] APP_FOLDERS = {"Android/data/", "Android/obb/", "Android/media/", ""};
    private static RemnantScanner instance;

    private final Map<String, ArrayList<RemnantFolder>> found = new HashMap<String, ArrayList<RemnantFolder>>();

    public static synchronized RemnantScanner getInstance() {
        if (instance == null) {
            instance = new RemnantScanner();
        }
        return instance;
    }

    /**
     * The leftover folders of a package, volume by volume; empty when there are none.
     */
    public synchronized ArrayList<RemnantFolder> getRemnantFolders(String packageName) {
        ArrayList<RemnantFolder> folders = found.get(packageName);
        if (folders != null) {
            return folders;
        }
        folders = new ArrayList<RemnantFolder>();
        if (packageName != null && packageName.indexOf('/') < 0 && packageName.indexOf('.') > 0) {
            for (String root : PathUtils.getStorageRoots()) {
                for (String parent : APP_FOLDERS) {
                    File dir = new File(root, parent + packageName);
                    if (dir.isDirectory()) {
                        folders.add(new RemnantFolder(dir.getAbsolutePath(), sizeOf(dir)));
                    }
                }
            }
        }
        found.put(packageName, folders);
        return folders;
    }

    public synchronized void clearPackage(String packageName) {
        found.remove(packageName);
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long total = 0;
        for (File child : children) {
            total += sizeOf(child);
        }
        return total;
    }
}
