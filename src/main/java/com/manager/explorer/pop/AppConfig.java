package com.manager.explorer.pop;

/**
 * Build-time feature switches.
 */
public class AppConfig {
    /**
     * Put a "disk analysis" shortcut on the home screen once.
     */
    public static final boolean enableDiskAnalysisShortcut = true;
}
