package com.manager.explorer.pop;

import android.os.Environment;

import java.io.File;

/**
 * Folders the app keeps its own data in: ROOT_DIR is the primary storage, BASE_DIR the app's
 * folder on it (caches such as ".image" live there).
 */
public class AppPaths {
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String BASE_DIR = getBaseDir();

    private static String getBaseDir() {
        File dir = FileExplorerApplication.getInstance().getExternalFilesDir(null);
        if (dir == null) {
            dir = FileExplorerApplication.getInstance().getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
