package com.manager.explorer.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs short jobs off the main thread on a shared pool, and hands results back to the main
 * thread.
 */
public class BackgroundExecutor {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static Handler mainHandler;

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }

    public static synchronized void runOnUiThread(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }
}
