/*
 * Serves a category-wide file list from a plain-text cache of paths, one per line, and falls back
 * to a full search of the storage roots. When the cache file exists and the caller did not force a
 * refresh, the cached paths become LocalFile items. If the subclass flags a refresh, a background
 * RefreshTask reruns the search, rewrites the cache only when the path list changed, and asks the
 * current explorer page to reload. Otherwise the search runs inline and its paths are saved on a
 * new thread. Cache reads and writes share one lock, so a save never interleaves with a read.
 */
package controlfile;

import android.os.AsyncTask;
import android.os.Looper;

import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.TypedMap;
import com.manager.explorer.view.ExplorerPage;
import com.manager.fs.FileItem;
import com.manager.fs.FileFilter2;
import com.manager.fs.FileProvider;
import com.manager.fs.FileSystem;
import com.manager.fs.FileSystemException;
import com.manager.fs.impl.local.LocalFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class FileListCache implements FileProvider {
    /**
     * Held by both readCachedPaths and writePathsToCache, so the background saver thread and a
     * reader never touch the cache file at once. It is a separate monitor from the one that
     * listFiles synchronizes on.
     */
    private Object lock = new Object();

    protected abstract boolean isRefreshing();

    protected abstract void setRefreshing(boolean isRefreshing);

    protected abstract String getCachePath();

    protected abstract String getCategory();

    @Override
    public synchronized List<FileItem> listFiles(FileItem tmpl, FileFilter2 filter, TypedMap extra)
            throws FileSystemException {
        // The cache is used only when its file exists and the extra map does not carry
        // refresh=true. A missing file or a forced refresh both lead to the full search below.
        if (new File(getCachePath()).exists() && !extra.getBoolean("refresh")) {
            final List<FileItem> pending = buildFileList();
            // Null means the current DownloadTask was cancelled while paths were being checked, so
            // null is passed on instead of a partial list.
            if (pending == null) {
                return null;
            }
            // Gives the calling thread a Looper if it has none, ahead of creating the RefreshTask
            // below.
            if (Looper.myLooper() == null)
                Looper.prepare();
            // The cached list is still returned at once and the fresh search runs in the
            // background. The flag is cleared right after the task starts, so later calls reuse
            // the cache until the subclass sets it again. With no activity or page, null is
            // returned and the flag stays set.
            if (isRefreshing()) {
                FileExplorerActivity activity = FileExplorerActivity.getInstance();
                if (activity == null) {
                    return null;
                }
                ExplorerPage page = activity.getCurrentPage();
                if (page == null) {
                    return null;
                }
                RefreshTask refresh = new RefreshTask(page, pending);
                refresh.execute();
                setRefreshing(false);
            }
            return pending;
        }
        // The cache is missing or a refresh is forced, so the search runs here. The result goes
        // straight back to the caller, and its paths are written on another thread so the caller
        // does not wait for disk writes.
        List<FileItem> pending = searchAll();
        saveListAsync(pending);
        return pending;
    }

    /**
     * Drops any cached path whose file no longer exists, so deleted files vanish without rewriting
     * the cache. For example, three cached paths with the second one deleted yield two items.
     * Cancellation of the current DownloadTask is checked before each path and returns null.
     */
    protected List<FileItem> buildFileList() {
        List<String> paths = readCachedPaths();
        List<FileItem> files = new ArrayList<FileItem>();
        DownloadTask task = DownloadTask.getCurrent();
        for (int i = 0; i < paths.size(); i++) {
            if (task != null && task.isCancelled()) {
                return null;
            }
            File file = new File(paths.get(i));
            if (file.exists()) {
                files.add(new LocalFile(file));
            }
        }
        return files;
    }

    /**
     * Empty lines are skipped. A read error or a cancelled DownloadTask yields an empty list
     * rather than null, so buildFileList then returns an empty list too.
     */
    protected List<String> readCachedPaths() {
        synchronized (lock) {
            List<String> paths = new ArrayList<String>();
            BufferedReader reader = null;
            try {
                DownloadTask task = DownloadTask.getCurrent();
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(getCachePath())));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    if (task != null && task.isCancelled()) {
                        return new ArrayList<String>();
                    }
                    if (line.length() > 0) {
                        paths.add(line);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return new ArrayList<String>();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }
            return paths;
        }
    }

    /**
     * The same list object is read on the new thread, so changing it before savePaths finishes
     * changes what gets written.
     */
    protected void saveListAsync(final List<FileItem> list) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                savePaths(list);
            }
        }).start();
    }

    protected void savePaths(List<FileItem> list) {
        List<String> paths = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            paths.add(list.get(i).getPath());
        }
        writePathsToCache(paths);
    }

    /**
     * Creates the parent folder when it is missing, then overwrites the whole cache file. If the
     * file cannot be opened, the error is only printed and the old cache stays in place.
     */
    protected void writePathsToCache(List<String> paths) {
        synchronized (lock) {
            PrintWriter writer = null;
            try {
                File file = new File(getCachePath()).getParentFile();
                if (!file.exists()) {
                    file.mkdirs();
                }
                writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(getCachePath())));
                for (int i = 0; i < paths.size(); i++) {
                    writer.println(paths.get(i));
                }
            } catch (FileNotFoundException fe) {
                fe.printStackTrace();
            } finally {
                if (writer != null) {
                    writer.close();
                }
            }
        }
    }

    /**
     * Searches off the main thread, then reloads the page on the main thread only when the search
     * found a different path list.
     */
    class RefreshTask extends AsyncTask<String, Integer, List<FileItem>> {
        private ExplorerPage view;
        private List<FileItem> list;

        public RefreshTask(ExplorerPage view, List<FileItem> pending) {
            this.view = view;
            list = pending;
        }

        @Override
        protected List<FileItem> doInBackground(String... arg0) {
            return refreshList(arg0);
        }

        @Override
        protected void onPostExecute(List<FileItem> result) {
            applyResult(result);
        }

        protected List<FileItem> refreshList(String... arg0) {
            List<FileItem> items = null;
            try {
                items = searchAll();
                // An unchanged list returns null, so the cache is not rewritten and applyResult
                // does nothing. A search failure also leaves items null.
                if (isSameList(list, items)) {
                    return null;
                }
                savePaths(items);
            } catch (FileSystemException e) {
                e.printStackTrace();
            }
            return items;
        }

        protected void applyResult(List<FileItem> result) {
            if (result == null) {
                return;
            }
            // The page may have closed while the search ran, and a closed or missing page is not
            // refreshed.
            if (view != null && !view.isClosed()) {
                view.refresh(true);
            }
        }

        /**
         * Paths are compared index by index, so the same paths in a different order count as a
         * change.
         */
        private boolean isSameList(List<FileItem> oldList, List<FileItem> newList) {
            if (oldList.size() != newList.size()) {
                return false;
            }
            for (int i = 0; i < oldList.size(); i++) {
                if (!oldList.get(i).getPath().equals(newList.get(i).getPath())) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Sorting puts a root before any root that starts with it. A root inside the folder of an
     * earlier root is skipped, so "/mnt/a" and "/mnt/a/b" are searched only once. Exact duplicates
     * are skipped too.
     */
    private List<FileItem> searchAll() throws FileSystemException {
        List<String> categoryPaths = new ArrayList<String>();
        categoryPaths.addAll(PathUtils.getStorageRoots());
        Collections.sort(categoryPaths);
        List<FileItem> allresult = new ArrayList<FileItem>();
        // Example: roots /mnt/a, /mnt/ab and /mnt/a/b sort to /mnt/a, /mnt/a/b, /mnt/ab. /mnt/a/b
        // is skipped because it starts with "/mnt/a/". /mnt/ab is still searched because the added
        // slash keeps it from matching /mnt/a.
        for (int i = 0; i < categoryPaths.size(); i++) {
            boolean duplicate = false;
            for (int j = 0; j < i; j++) {
                String root = categoryPaths.get(j);
                if (categoryPaths.get(i).equals(root)
                        || categoryPaths.get(i).startsWith(root.endsWith("/") ? root : root + "/")) {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate) {
                allresult.addAll(searchPath(categoryPaths.get(i)));
            }
        }
        return allresult;
    }

    /**
     * Asks FileSystem for a recursive search of one root, limited to the subclass's category
     * through the query string. searchAll concatenates these results in sorted root order.
     */
    private List<FileItem> searchPath(String path) throws FileSystemException {
        String category = getCategory();
        String where = "searchPath=" + path + "&&category=" + category
                + "&&recursion=true";
        return FileSystem.getInstance().search(path, where);
    }

    @Override
    public boolean canWrite(String path) {
        return true;
    }

    @Override
    public boolean canDelete(String path) {
        return false;
    }

    /**
     * Single-item lookup and the stream methods below return null from this provider.
     */
    @Override
    public FileItem getFileItem(String path) {
        return null;
    }

    @Override
    public InputStream openInputStream(String path) {
        return null;
    }

    @Override
    public OutputStream openOutputStream(String path, TypedMap extra) {
        return null;
    }

    @Override
    public OutputStream createOutputStream(String path, boolean append) {
        return null;
    }
}
