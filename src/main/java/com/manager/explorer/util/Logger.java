/*
 * Wrappers over android.util.Log at error, debug and info level. Methods that take a tag fall back
 * to "FileExplorer" when it is null or empty. Most pass the message through String.valueOf, so a
 * null message is logged as "null".
 */
package com.manager.explorer.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "FileExplorer";

    public static void error(String message) {
        Log.e(TAG, message);
    }

    /**
     * The throwable's stack trace is logged after the message.
     */
    public static void error(String tag, String message, Throwable e) {
        Log.e(tag == null || tag.length() == 0 ? TAG : tag, String.valueOf(message), e);
    }

    public static void e(String tag, String message) {
        Log.e(tag == null || tag.length() == 0 ? TAG : tag, String.valueOf(message));
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag == null || tag.length() == 0 ? TAG : tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag == null || tag.length() == 0 ? TAG : tag, String.valueOf(message));
    }
}
