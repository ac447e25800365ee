/*
 * Holds a scanned directory's file count, folder count and total size, and lists its children on
 * demand. The counts are atomics, so scanners can add to them from any thread through addCounts.
 * In sync mode children are listed on the calling thread; in async mode a FutureTask lists them on
 * BackgroundExecutor. Both results are held only weakly, so a collected list is rebuilt on the
 * next request. Subdirectories are not rebuilt from disk but taken from the shared dirCache, keyed
 * by path plus a trailing slash, so that map must hold them before children are listed.
 */
package controlfile;

import android.text.TextUtils;

import com.manager.explorer.util.BackgroundExecutor;
import com.manager.explorer.util.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DirectoryResult extends FsItem {

    /**
     * When true, getChildren lists on the calling thread and preload returns null; when false,
     * listing goes through the preload task.
     */
    private volatile boolean syncMode;
    /**
     * Shared map of scanned directories, keyed by path ending in "/". listChildren uses it to
     * reuse subdirectory results.
     */
    private final ConcurrentHashMap<String, DirectoryResult> dirCache;

    /**
     * When true, the first non-empty async result is copied into children and served from there
     * afterwards.
     */
    private volatile boolean cacheChildren;
    private final List<FileItem> children;

    private final AtomicInteger folderCount;
    private final AtomicInteger fileCount;
    private final AtomicLong totalSize;

    /**
     * Held weakly so a finished list can be reclaimed; preload creates a new task once this one is
     * collected.
     */
    private WeakReference<FutureTask<List<FileItem>>> preloadTask;

    private WeakReference<List<FileItem>> childrenRef;


    public DirectoryResult(ConcurrentHashMap<String, DirectoryResult> dirCache,
            String path, int fileCount, int folderCount, long totalSize) {
        super(path, totalSize);
        this.dirCache = dirCache;
        this.folderCount = new AtomicInteger(folderCount);
        this.fileCount = new AtomicInteger(fileCount);
        this.totalSize = new AtomicLong(totalSize);
        preloadTask = new WeakReference<>(null);
        childrenRef = new WeakReference<>(null);

        syncMode = false;
        cacheChildren = false;
        // Capacity is the initial file count plus folder count; for example, 3 files and 2 folders
        // give room for 5.
        children  = new ArrayList<FileItem>(fileCount + folderCount);
    }

    /**
     * Set once every folder below this one was scanned, so the counts and size are final.
     */
    private volatile boolean complete;

    public final boolean isComplete() {
        return complete;
    }

    public final void setComplete(boolean complete) {
        this.complete = complete;
    }

    public final int getFolderCount() {
        return folderCount.get();
    }

    public final int getFileCount() {
        return fileCount.get();
    }

    @Override
    public final long getTotalSize() {
        return totalSize.get();
    }

    public final void setSyncMode(boolean syncMode) {
        this.syncMode = syncMode;
    }

    public final List<FileItem> getChildren() {
        List<FileItem> ret = Collections.emptyList();

        // An empty cached list counts as not cached, so an empty directory is listed again on each
        // call.
        if (cacheChildren) {
            synchronized (this) {
                if (!children.isEmpty()) {
                    return children;
                }
            }
        }

        if (syncMode) {
            Logger.e("DirResultObject", "sync getChildren!!:" + getPath());
            // Reuses the last list while something still holds it strongly; otherwise the
            // directory is read again.
            ret = childrenRef.get();
            if (ret == null) {
                ret = listChildren();
                childrenRef = new WeakReference<>(ret);
            }
        } else {
            // async mode
            Logger.e("DirResultObject", "async getChildren!!:" + getPath());
            // Blocks until the background listing finishes. On interruption the thread's interrupt
            // flag is restored, and then, as after a failed listing, the empty list is returned.
            final FutureTask<List<FileItem>> task = preload();
            try {
                ret = task.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

            if (cacheChildren) {
                synchronized (this) {
                    // Checked again under the lock so that two callers finishing together do not
                    // both append the same entries.
                    if (children.isEmpty()) {
                        children.addAll(ret);
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Returns the existing task while its weak reference is still set; otherwise it creates one
     * and submits it. The lock makes concurrent callers share one task instead of each starting a
     * scan.
     */
    public FutureTask preload() {
        if (syncMode) {
            Logger.e("DirResultObject", "need not to preload in the SYNC mode!!");
            return null;
        }

        FutureTask task;

        synchronized (this) {
            /**
             * if the cached task is still alive, just return it
             */
            task = preloadTask.get();

            /** else create a new one */
            if (task == null) {
                Logger.debug("DirResultObject", "FutureTask is null!!, recreate it for:" + getPath());
                task = new FutureTask<List<FileItem>>(new Callable<List<FileItem>>() {

                    @Override
                    public List<FileItem> call() {
                        List<FileItem> ret = null;
                        ret = loadChildren();
                        return ret;
                    }

                    public List<FileItem> loadChildren() {
                        List<FileItem> fileItems = listChildren();
                        return fileItems;
                    }

                });

                preloadTask = new WeakReference<FutureTask<List<FileItem>>>(task);
                BackgroundExecutor.execute(task);
            }

        }

        return task;
    }

    /**
     * Each counter is updated atomically but separately, so a reader may see the file count raised
     * before the size. For example, addCounts(2, 1, 4096) adds 2 files, 1 folder and 4096 to the
     * size.
     */
    public void addCounts(int addFiles, int addFolders, long addSize) {
        fileCount.addAndGet(addFiles);
        folderCount.addAndGet(addFolders);
        this.totalSize.addAndGet(addSize);
    }

    /**
     * Removes the item from whichever lists currently exist, so a later getChildren that reuses
     * them no longer shows it. In async mode this waits for the preload task to finish.
     */
    public synchronized void removeChild(FileItem item) {
        if (cacheChildren) {
            children.remove(item);
        }

        if (syncMode) {
            List<FileItem> ls = childrenRef.get();
            if (ls != null) {
                ls.remove(item);
            }
        } else {
            FutureTask<List<FileItem>> task = preloadTask.get();
            if (task != null) {
                try {
                    List<FileItem> ls = task.get();
                    ls.remove(item);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns an empty list for an empty path, a path that cannot be listed, or an empty
     * directory. Files named .nomedia, in any case, are skipped. Plain files become FileResult
     * entries with their size and modification time. Subdirectories missing from dirCache are
     * logged and left out.
     */
    public List<FileItem> listChildren() {
        List<FileItem> ret = Collections.emptyList();

        String path = getPath();
        if (TextUtils.isEmpty(path)) {
            return ret;
        }

        File file = new File(path);
        File[] list = file.listFiles();
        if (list == null) {
            return ret;
        }
        if (list.length == 0) {
            return ret;
        }

        ret = new ArrayList<FileItem>(list.length);

        for (File f : list) {

            if (".nomedia".equalsIgnoreCase(f.getName())) {
                continue;
            }

            if (f.isDirectory()) {
                String key = f.getPath() + "/";

                FileItem fi = dirCache.get(key);
                if (fi == null) {
                    Logger.e("DirResultObject", "null pointer:" + key);
                } else {
                    ret.add(fi);
                }
            } else {
                FileItem fi = new FileResult(f.getPath(), f.length(), f.lastModified());
                ret.add(fi);
            }
        }

        return ret;
    }

    @Override
    public com.manager.fs.FileItem toFileItem() {
        // The returned item gets the counts and size as they stand at this call, not later
        // additions.
        com.manager.fs.FileItem item = new DirectoryResultFile(getPath(), getFolderCount(), getFileCount(), getTotalSize(), this);
        return item;
    }
}
