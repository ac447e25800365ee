package com.manager.explorer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

/**
 * The test device's side of storage access: "all files access" is the app op that the system
 * settings page switches.
 */
public final class Device {
    private static final String OP = "android:manage_external_storage";

    private Device() {
    }

    /**
     * The device's primary storage: a mounted volume named "Internal storage" of the given size,
     * with the given free space. Returns its root folder. The support library's file provider
     * keeps the storage roots it saw first in a static cache, so that is emptied for the new
     * device.
     */
    public static File primaryStorage(long totalBytes, long freeBytes) {
        try {
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        File root = Environment.getExternalStorageDirectory();
        Context app = RuntimeEnvironment.getApplication();
        StorageManager sm = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("primary", root, "Internal storage",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        int block = ShadowStatFs.BLOCK_SIZE;
        int free = (int) (freeBytes / block);
        ShadowStatFs.registerStats(root, (int) (totalBytes / block), free, free);
        return root;
    }

    public static void setAllFilesAccess(boolean allowed) {
        Context app = RuntimeEnvironment.getApplication();
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(OP, app.getApplicationInfo().uid, app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_DEFAULT);
    }
}
