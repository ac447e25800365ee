package com.manager.explorer.pop.utils;

import android.content.Context;
import android.view.ViewConfiguration;

public class DeviceUtil {

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * True for a device with on-screen navigation keys, false for one with a hardware menu key.
     */
    public static boolean checkDevice(Context context) {
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }
}
