package com.manager.explorer.util;

import android.content.Context;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.statistics.StatisticsManager;

import controlfile.ConsentManager;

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

    /**
     * The background receivers do nothing until the user accepted the privacy terms.
     */
    public static boolean isDisabled() {
        Context app = FileExplorerApplication.getInstance();
        return app == null || !ConsentManager.isConsented(app);
    }

    /**
     * Records that a receiver was started while disabled; what is the event key.
     */
    public static void record(Context context, String what) {
        StatisticsManager.getInstance().logEvent("receiver_skipped", what);
    }
}
