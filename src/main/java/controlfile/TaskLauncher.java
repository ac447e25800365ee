package controlfile;

import android.app.Activity;

import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.fs.FileItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts file jobs of the window off the UI thread.
 */
public class TaskLauncher {

    /**
     * Deletes every entry of the recycle bin for good, then lists the window's page again.
     */
    public static void clearRecycleBin(final Activity activity, List<FileItem> files) {
        if (files == null || files.isEmpty()) {
            return;
        }
        final List<FileItem> toDelete = new ArrayList<FileItem>(files);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (FileItem item : toDelete) {
                    deleteTree(new File(item.getPath()));
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity instanceof FileExplorerActivity) {
                            ((FileExplorerActivity) activity).refreshCurrentPage();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Puts recycled entries back where they came from, off the UI thread; the listener hears the
     * task's statuses (succeeded when every entry went back).
     */
    public static void restore(Activity activity, List<FileItem> files, TaskStatusListener listener) {
        if (files == null || files.isEmpty()) {
            return;
        }
        final List<FileItem> toRestore = new ArrayList<FileItem>(files);
        DownloadTask task = new DownloadTask() {
            @Override
            public boolean execute() {
                boolean all = true;
                for (FileItem item : toRestore) {
                    if (isCancelled()) {
                        return false;
                    }
                    all &= RecycleBin.restore(item);
                }
                return all;
            }
        };
        if (listener != null) {
            task.addListener(listener);
        }
        task.start();
    }

    private static void deleteTree(File file) {
        // A link is removed itself; what it points to stays.
        File[] children = file.isDirectory() && !Files.isSymbolicLink(file.toPath()) ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
