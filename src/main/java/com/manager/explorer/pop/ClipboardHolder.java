package com.manager.explorer.pop;

import android.content.Context;
import android.os.Environment;

/**
 * Where the app stands on the device: the primary storage volume, which the storage blocks list
 * first and whose space the storage figures report, and the application context.
 */
public class ClipboardHolder {

    /**
     * The root of the primary storage volume.
     */
    public static String getCurrentPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static Context getContext() {
        return FileExplorerApplication.getInstance();
    }
}
