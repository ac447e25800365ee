package controlfile;

import com.manager.explorer.util.StringUtils;
import com.manager.fs.FileItem;
import com.manager.fs.FileSystem;
import com.manager.fs.FileSystemException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Removes what the storage analysis found: an app's picked cache folders, or the files the user
 * chose on a result screen; and tells the analyses still held that those files are gone, so their
 * results stop listing them.
 */
public class CacheCleaner {

    /**
     * Told by an analysis each time one of its steps is done: the root path it ran on, the id of
     * the step, and whether the step failed.
     */
    public interface ResultCallback {
        void onResult(String path, int id, boolean failed);
    }

    /**
     * Told on the main thread once files were removed; removed holds those that are gone.
     */
    public static abstract class Callback {
        public void onRemoved(List<FileItem> removed) {
        }
    }

    /**
     * An analysis that holds results; it drops the files it is given.
     */
    public interface RemoveListener {
        void onFilesRemoved(List<FileItem> files);
    }

    private static CacheCleaner instance;

    private final List<RemoveListener> listeners = new CopyOnWriteArrayList<RemoveListener>();

    public static synchronized CacheCleaner getInstance() {
        if (instance == null) {
            instance = new CacheCleaner();
        }
        return instance;
    }

    public void addRemoveListener(RemoveListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeRemoveListener(RemoveListener listener) {
        listeners.remove(listener);
    }

    /**
     * Empties the app's cache entries the user picked: a folder keeps itself and loses what is in
     * it, a file is deleted. Runs on the caller's thread.
     */
    public void clearCache(AppEntry app) {
        List<CacheEntry> caches = app == null ? null : app.getCacheEntries();
        if (caches == null) {
            return;
        }
        List<FileItem> removed = new ArrayList<FileItem>();
        for (CacheEntry entry : caches) {
            if (entry == null || !entry.isSelected()) {
                continue;
            }
            boolean gone = true;
            List<FileItem> targets = entry.getFileType().isDirectory() ? entry.getChildren() : null;
            if (targets == null) {
                targets = new ArrayList<FileItem>();
                targets.add(entry);
            }
            for (FileItem target : targets) {
                if (deleteQuietly(target)) {
                    removed.add(target);
                } else {
                    gone = false;
                }
            }
            if (gone) {
                entry.setSize(0);
            }
        }
        notifyListeners(removed);
    }

    /**
     * Deletes the files from storage off the main thread, then forgets those that are gone.
     */
    public void delete(final List<FileItem> files, final Callback callback) {
        final List<FileItem> targets = new ArrayList<FileItem>(files);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<FileItem> removed = new ArrayList<FileItem>();
                for (FileItem file : targets) {
                    if (deleteQuietly(file)) {
                        removed.add(file);
                    }
                }
                remove(removed, callback);
            }
        }, "cache-cleaner").start();
    }

    /**
     * Forgets files that are already gone from storage: the analyses drop them from their
     * results.
     */
    public void remove(List<FileItem> files, final Callback callback) {
        final List<FileItem> removed = new ArrayList<FileItem>(files);
        notifyListeners(removed);
        if (callback != null) {
            StringUtils.postToMain(new Runnable() {
                @Override
                public void run() {
                    callback.onRemoved(removed);
                }
            });
        }
    }

    private void notifyListeners(List<FileItem> removed) {
        if (removed.isEmpty()) {
            return;
        }
        for (RemoveListener listener : listeners) {
            listener.onFilesRemoved(removed);
        }
    }

    private static boolean deleteQuietly(FileItem file) {
        try {
            return FileSystem.getInstance().delete(file.getPath());
        } catch (FileSystemException e) {
            return false;
        }
    }
}
