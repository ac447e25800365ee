package com.manager.explorer.pop;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.pop.view.utils.FileOpenHelper;
import com.manager.fs.FileItem;

import controlfile.CopyTask;
import controlfile.DownloadListener;
import controlfile.DownloadTask;
import controlfile.FileOverwriteDialog;

/**
 * The screen's side of a copy: it asks the user what to do with an item that is already at the
 * target, and shows the copied files in the window once the copy is done (unless the task turned
 * that off through its progress' autoOpen, to do it itself).
 */
public class CopyTaskListener implements DownloadListener {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public CopyTaskListener(Context context) {
        this.context = context;
    }

    /**
     * Shows a FileOverwriteDialog and waits, on the copy's thread, for the user's choice: one of
     * the FileOverwriteDialog actions, ACTION_NONE when the prompt closed without one. With
     * "apply to all" ticked the task keeps the choice for the items that follow.
     */
    public int onFileExists(final CopyTask task, final FileItem source, final FileItem target, final boolean canResume) {
        final int[] answer = {-1};
        handler.post(new Runnable() {
            @Override
            public void run() {
                new FileOverwriteDialog(context, source, target, new FileOverwriteDialog.OverwriteChoiceListener() {
                    @Override
                    public void onResult(int choice, boolean applyToAll) {
                        if (applyToAll && choice != FileOverwriteDialog.ACTION_NONE) {
                            task.setDefaultAction(choice);
                        }
                        synchronized (answer) {
                            answer[0] = choice;
                            answer.notifyAll();
                        }
                    }
                }, true, true, canResume).show();
            }
        });
        synchronized (answer) {
            while (answer[0] == -1) {
                if (task.isCancelled()) {
                    return FileOverwriteDialog.ACTION_NONE;
                }
                try {
                    answer.wait(500);
                } catch (InterruptedException e) {
                    return FileOverwriteDialog.ACTION_NONE;
                }
            }
            return answer[0];
        }
    }

    @Override
    public void onPostTask(DownloadTask task, boolean success) {
        if (!success || !(task instanceof CopyTask) || !task.progress.autoOpen) {
            return;
        }
        Activity activity = context instanceof Activity ? (Activity) context : FileExplorerActivity.getInstance();
        if (activity != null) {
            FileOpenHelper.handlePastedFiles(activity, ((CopyTask) task).getTargets(), null);
        }
    }
}
