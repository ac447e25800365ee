package com.manager.explorer.pop;

/**
 * Oldest theme package version whose resources match this app's resource names.
 */
public class ThemeVersion {
    public static int getVersion() {
        return 1;
    }
}
