package com.manager.explorer.pop.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.manager.explorer.pop.view.AppInfo;

/**
 * Checks on the device and on how long the app has been on it.
 */
public class DeviceChecker {

    /**
     * True once at least the given time has passed since the app was first installed.
     */
    public static boolean isTimeElapsed(long millis) {
        return System.currentTimeMillis() - AppInfo.firstInstallTime >= millis;
    }

    /**
     * False on low-memory devices, which skip full-screen guides.
     */
    public static boolean isSupported(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am == null || !am.isLowRamDevice();
    }
}
