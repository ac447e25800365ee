package com.manager.explorer.util;

import android.content.Context;

import com.manager.explorer.pop.FileExplorerApplication;

/**
 * Tracks whether the running application has registered its broadcast receivers, which it does
 * once storage access is granted (FileExplorerApplication.initAfterPermission).
 */
public class ReceiverUtils {
    private static Context registeredIn;

    public static boolean isRegistered() {
        return registeredIn != null && registeredIn == FileExplorerApplication.getInstance();
    }

    public static void setRegistered(Context application) {
        registeredIn = application;
    }
}
