package com.manager.fs.impl.media;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.manager.explorer.pop.FileExplorerApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the system's media index in step with files the app created, moved or removed: new files
 * are handed to the media scanner, entries of files that are gone are deleted from the index.
 */
public class MediaStoreUtils {

    private static Uri filesUri() {
        return MediaStore.Files.getContentUri("external");
    }

    private static Context context() throws MediaStoreInsertException {
        Context context = FileExplorerApplication.getContext();
        if (context == null) {
            throw new MediaStoreInsertException("No application context");
        }
        return context;
    }

    private static ContentResolver resolver() throws MediaStoreInsertException {
        return context().getContentResolver();
    }

    /**
     * Hands the files to the media scanner, which adds them to the index; listener (may be null)
     * hears of each file once it is scanned.
     */
    public static void insertFiles(List<String> paths, MediaScannerConnection.OnScanCompletedListener listener)
            throws MediaStoreInsertException {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        try {
            MediaScannerConnection.scanFile(context(), paths.toArray(new String[paths.size()]), null, listener);
        } catch (RuntimeException e) {
            throw new MediaStoreInsertException("Scanning files failed", e);
        }
    }

    /**
     * Adds every file below the folder to the index.
     */
    public static void scanDirectory(String dirPath) throws MediaStoreInsertException {
        List<String> paths = new ArrayList<String>();
        collectFiles(new File(dirPath), paths);
        insertFiles(paths, null);
    }

    /**
     * Deletes the entry of the file from the index.
     */
    public static void removeFileEntries(String path) throws MediaStoreInsertException {
        try {
            resolver().delete(filesUri(), MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } catch (RuntimeException e) {
            throw new MediaStoreInsertException("Removing " + path + " failed", e);
        }
    }

    public static void removeFileEntries(List<String> paths) throws MediaStoreInsertException {
        for (String path : paths) {
            removeFileEntries(path);
        }
    }

    /**
     * Deletes the entries of the folder and of everything below it from the index. dirPath may
     * end with "/".
     */
    public static void removeDirectoryEntries(String dirPath) throws MediaStoreInsertException {
        String dir = dirPath.endsWith("/") ? dirPath.substring(0, dirPath.length() - 1) : dirPath;
        String like = dir.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "/%";
        try {
            resolver().delete(filesUri(), MediaStore.MediaColumns.DATA + "=? OR "
                    + MediaStore.MediaColumns.DATA + " LIKE ? ESCAPE '\\'", new String[]{dir, like});
        } catch (RuntimeException e) {
            throw new MediaStoreInsertException("Removing " + dirPath + " failed", e);
        }
    }

    public static void removeDirectoryEntries(List<String> dirPaths) throws MediaStoreInsertException {
        for (String dirPath : dirPaths) {
            removeDirectoryEntries(dirPath);
        }
    }

    /**
     * A folder now lives at targetPath instead of sourcePath: its old entries go and its files
     * are scanned at the new place.
     */
    public static void moveEntries(String sourcePath, String targetPath) throws MediaStoreInsertException {
        removeDirectoryEntries(sourcePath);
        scanDirectory(targetPath);
    }

    private static void collectFiles(File file, List<String> paths) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    collectFiles(child, paths);
                }
            }
        } else if (file.exists()) {
            paths.add(file.getAbsolutePath());
        }
    }
}
