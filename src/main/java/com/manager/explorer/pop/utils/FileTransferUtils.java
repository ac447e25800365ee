package com.manager.explorer.pop.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.fs.FileItem;
import com.manager.fs.FileSystem;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.DownloadTask;
import controlfile.TransferItem;
import controlfile.TransferTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts copies and moves of files between folders.
 */
public class FileTransferUtils {

    /**
     * Copies the files into the target folder as backup mode "mode" does (see TransferTask), on a
     * thread of its own when async is true, else on the calling thread.
     */
    public static TransferTask startTransfer(Context context, List<FileItem> files, FileItem target,
            boolean async, int mode) {
        TransferTask task = new TransferTask(FileSystem.getInstance(context), files, target, mode);
        task.runTask(async);
        return task;
    }

    /**
     * Copies the files into the folder, or moves them when cut is true, in the background; the
     * window's list is refreshed afterwards and a failure is shown as a toast.
     */
    public static void paste(final Activity activity, List<FileItem> files, FileItem folder, boolean cut) {
        final PasteJob task = new PasteJob(FileSystem.getInstance(activity), files, folder, cut);
        task.addListener(new controlfile.DownloadListener() {
            @Override
            public void onPostTask(DownloadTask t, final boolean succeeded) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!succeeded) {
                            ToastHelper.show(activity, activity.getString(R.string.paste_failed), Toast.LENGTH_SHORT);
                        }
                        FileExplorerActivity fea = FileExplorerActivity.getInstance();
                        if (fea != null) {
                            fea.refreshCurrentPage();
                        }
                    }
                });
            }
        });
        task.start();
    }

    /**
     * Copies each file into the folder under its own name; a move then removes the source, by
     * renaming when both are on the same local volume.
     */
    private static class PasteJob extends DownloadTask {
        private final FileSystem fileSystem;
        private final List<FileItem> files;
        private final String folder;
        private final boolean cut;

        PasteJob(FileSystem fileSystem, List<FileItem> files, FileItem folder, boolean cut) {
            this.fileSystem = fileSystem;
            this.files = new ArrayList<FileItem>(files);
            String path = folder.getPath();
            this.folder = path.endsWith("/") ? path : path + "/";
            this.cut = cut;
        }

        @Override
        public boolean execute() {
            for (FileItem file : files) {
                if (isCancelled()) {
                    return false;
                }
                String target = folder + file.getName();
                if (target.equals(file.getPath()) || (target + "/").equals(file.getPath())) {
                    continue;
                }
                if (cut && file.getPath().startsWith("/") && new File(file.getPath()).renameTo(new File(target))) {
                    continue;
                }
                if (!fileSystem.transfer(this, new TransferItem(file, target, 0), 0)) {
                    return false;
                }
                if (cut && file.getPath().startsWith("/") && !delete(new File(file.getPath()))) {
                    return false;
                }
            }
            return true;
        }

        private static boolean delete(File file) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (!delete(child)) {
                        return false;
                    }
                }
            }
            return file.delete();
        }
    }
}
