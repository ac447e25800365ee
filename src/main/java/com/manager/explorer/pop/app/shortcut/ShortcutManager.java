package com.manager.explorer.pop.app.shortcut;

import android.support.v4.content.pm.ShortcutManagerCompat;

import com.manager.explorer.pop.FileExplorerApplication;

/**
 * Knows whether the launcher takes pinned shortcuts.
 */
public class ShortcutManager {
    public static final String shortcutId = ShortcutHelper.shortcutId;
    private static ShortcutManager instance;

    public static synchronized ShortcutManager getInstance() {
        if (instance == null) {
            instance = new ShortcutManager();
        }
        return instance;
    }

    /**
     * True when the launcher can pin a shortcut; the id names the shortcut that would be pinned.
     */
    public boolean canCreateShortcut(String id) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(FileExplorerApplication.getInstance());
    }
}
