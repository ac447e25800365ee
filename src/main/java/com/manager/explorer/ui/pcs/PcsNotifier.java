package com.manager.explorer.ui.pcs;

import android.content.Context;

import com.manager.explorer.pop.FileExplorerApplication;

/**
 * Whether the net disk has messages the user has not read yet; kept in the "pcs" preferences.
 */
public class PcsNotifier {
    private static final String PREFS_NAME = "pcs";
    private static final String KEY_UNREAD = "unread_message";

    public static boolean hasUnreadMessage() {
        return FileExplorerApplication.getInstance()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_UNREAD, false);
    }
}
