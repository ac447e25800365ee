package com.manager.explorer.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "FileExplorer";

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
