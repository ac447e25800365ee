package com.manager.fs.impl.local;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.permission.runtime.PermissionChecker;

/**
 * Runs a change to local storage only once the app may write there. Without storage access it
 * asks for it instead (the all-files-access page from Android 11, the permission dialog before),
 * and the user repeats the action after granting.
 */
public class LocalPermissionGate {
    private static final int REQUEST_STORAGE = 4152;

    /**
     * scene names the action asking (such as "s1" for creating, "s2" for pasting); paths outside
     * local storage need no access and run at once.
     */
    public static void checkAndRun(String scene, Context activity, String path, Runnable action) {
        if (path == null || !path.startsWith("/") || PermissionChecker.hasPermissions(activity)) {
            action.run();
            return;
        }
        if (Build.VERSION.SDK_INT >= 30) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        } else {
            ((Activity) activity).requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }
}
