package com.manager.explorer.view;

import android.content.Context;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.app.compress.CompressCallback;
import com.manager.explorer.pop.app.compress.CompressRequest;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.StringUtils;

import controlfile.ClipboardHelper;

/**
 * A page whose location can take new items: the address bar's "new" button asks it to create one.
 * Its static helpers tell the app that the files at a path changed.
 */
public interface FileListRefresher {
    void createNew();

    /**
     * Forgets what is kept about the entries at and below path, so they are read again.
     */
    static void invalidate(String path) {
        if (path == null) {
            return;
        }
        ClipboardHelper.getInstance().notifyChanged(path, 0);
        ClipboardHelper.getInstance().notifyChanged(PathUtils.appendSeparator(path) + "*", 0);
    }

    /**
     * Runs the archive job the output dialog set up, from the window.
     */
    static void submit(CompressRequest r) {
        Context context = FileExplorerActivity.getInstance() != null ? FileExplorerActivity.getInstance()
                : FileExplorerApplication.getInstance();
        new CompressCallback(context, r.archivePath, r.charset, r.outputPath, r.password, r.entries,
                true, false, r.mode, null).start();
    }

    /**
     * Lists the window's folder again when it is path, or the folder holding path.
     */
    static void refresh(final String path) {
        StringUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                FileExplorerActivity activity = FileExplorerActivity.getInstance();
                String current = activity == null ? null : activity.getCurrentPath();
                if (current != null && path != null && (PathUtils.isSamePath(current, path)
                        || PathUtils.isSamePath(current, PathUtils.getParentPath(path)))) {
                    activity.refreshCurrentPage();
                }
            }
        });
    }
}
