package com.manager.explorer.pop.app.log;

/**
 * The log opened from the app-process summary; the log page reports where it was opened from.
 */
public class AppProcessSource {
    public static final String INPUT_SOURCE = "app_process";
}
