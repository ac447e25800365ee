package com.manager.explorer.pop;

/**
 * Oldest theme package version whose resources match this app's resource names.
 */
public class ThemeVersion {
    /**
     * Folder for files the app unpacks for a while, such as archive entries opened in another app.
     */
    public static final String TEMP_DIR = AppPaths.BASE_DIR + "/.tmp";


    public static int getVersion() {
        return 1;
    }
}
