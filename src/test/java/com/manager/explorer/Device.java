package com.manager.explorer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

/**
 * The test device's side of storage access: "all files access" is the app op that the system
 * settings page switches.
 */
public final class Device {
    private static final String OP = "android:manage_external_storage";

    private Device() {
    }

    public static void setAllFilesAccess(boolean allowed) {
        Context app = RuntimeEnvironment.getApplication();
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(OP, app.getApplicationInfo().uid, app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_DEFAULT);
    }
}
