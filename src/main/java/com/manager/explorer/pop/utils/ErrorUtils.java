package com.manager.explorer.pop.utils;

import android.os.Handler;
import android.os.Looper;

import com.manager.explorer.ui.view.ToastHelper;
import com.velvatra.exfile.explorer.exmanager.R;

/**
 * Tells the user of failures that don't stop a job, from whatever thread they happen on.
 */
public class ErrorUtils {

    /**
     * Where the path lives, for a search result found there.
     */
    public static PathType getPathType(String path) {
        return PathType.fromPath(path);
    }

    /**
     * The media library could not be brought up to date after files changed; the files
     * themselves are fine.
     */
    public static void onMediaStoreError() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastHelper.show(R.string.msg_media_store_failed);
            }
        });
    }
}
