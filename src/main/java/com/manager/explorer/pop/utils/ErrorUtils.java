package com.manager.explorer.pop.utils;

import android.os.Handler;
import android.os.Looper;

import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.MimeUtils;
import com.velvatra.exfile.explorer.exmanager.R;

import java.io.File;
import java.util.List;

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

    /** Flags of scanFile: a file, a folder, a picture, song or video. */
    public static final int SCAN_FILE = 1;
    public static final int SCAN_FOLDER = 2;
    public static final int SCAN_MEDIA = 4;

    /**
     * Files a task wrote, sorted for the media library: a folder goes to folderPaths, a file to
     * filePaths; a picture, song or video also to mediaPaths, and its folder (once) to
     * mediaFolders. Returns the SCAN_* flags of what the file is.
     */
    public static int scanFile(File file, List<String> folderPaths, List<String> filePaths,
                               List<String> mediaPaths, List<String> mediaFolders) {
        String path = file.getAbsolutePath();
        if (file.isDirectory()) {
            folderPaths.add(path);
            return SCAN_FOLDER;
        }
        filePaths.add(path);
        String name = file.getName();
        if (!MimeUtils.isImage(name) && !MimeUtils.isAudio(name) && !MimeUtils.isVideo(name)) {
            return SCAN_FILE;
        }
        mediaPaths.add(path);
        String folder = file.getParent();
        if (folder != null && !mediaFolders.contains(folder)) {
            mediaFolders.add(folder);
        }
        return SCAN_FILE | SCAN_MEDIA;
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
