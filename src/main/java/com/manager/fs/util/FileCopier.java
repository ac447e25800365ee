package com.manager.fs.util;

import java.io.File;
import java.util.List;

/**
 * Goes through the files a copy would take, folders with everything in them, and adds up how
 * many files there are and how many bytes they hold, telling the listener after each file.
 */
public class FileCopier {

    /**
     * Told after each file that was counted.
     */
    public interface CopyProgressListener {
        void onProgress(File lastFile);
    }

    private final CopyProgressListener listener;
    private volatile boolean cancelled = false;
    private int copiedCount = 0;
    private long copiedBytes = 0;

    public FileCopier(CopyProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Counts the files and their folders' contents; returns early once cancelled.
     */
    public void copy(List<File> files) {
        for (File file : files) {
            if (cancelled) {
                return;
            }
            count(file);
        }
    }

    private void count(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (cancelled) {
                        return;
                    }
                    count(child);
                }
            }
            return;
        }
        copiedCount++;
        copiedBytes += file.length();
        if (listener != null) {
            listener.onProgress(file);
        }
    }

    public void cancel() {
        cancelled = true;
    }

    public int getCopiedCount() {
        return copiedCount;
    }

    public long getCopiedBytes() {
        return copiedBytes;
    }
}
