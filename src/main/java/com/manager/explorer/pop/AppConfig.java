package com.manager.explorer.pop;

import com.manager.explorer.util.PathUtils;

/**
 * Build-time feature switches.
 */
public class AppConfig {
    /**
     * Put a "disk analysis" shortcut on the home screen once.
     */
    public static final boolean enableDiskAnalysisShortcut = true;

    /**
     * Pages reload themselves after a sign-in when the user's setting allows it.
     */
    public static final boolean AUTO_REFRESH = true;

    /**
     * The file-send (transfer to another device) feature is built in.
     */
    public static final boolean fileSendEnabled = true;

    /**
     * The analysis results show thumbnails of their files.
     */
    public static final boolean hideAnalysisPreview = false;

    /**
     * The uninstall prompt closes at once without looking for leftover folders.
     */
    public static final boolean skipUninstallCheck = false;

    /**
     * True decodes thumbnails as plain bitmaps; false lets the system reclaim their memory
     * (purgeable bitmaps).
     */
    public static final boolean disablePurgeable = false;

    /**
     * Background broadcasts refresh the storage notification only while the app is in front.
     */
    public static final boolean skipBackground = false;

    /**
     * True lets the folder choosers of the settings go up beyond the storage volume to "/".
     */
    public static final boolean altRootDir = false;

    /**
     * True makes every folder-path setting pick a folder (not a file) in its chooser.
     */
    public static final boolean dirChooseEnabled = false;

    /**
     * The name a storage volume is shown under: the system's name for a mounted volume, "" for a
     * drive the app reads itself (its own label is used then).
     */
    public static String getDisplayName(String path) {
        if (!PathUtils.isStoragePath(path)) {
            return "";
        }
        return PathUtils.getStorageName(path);
    }
}
