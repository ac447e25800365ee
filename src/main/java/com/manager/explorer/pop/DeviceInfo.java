package com.manager.explorer.pop;

import android.os.Build;

public class DeviceInfo {
    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
