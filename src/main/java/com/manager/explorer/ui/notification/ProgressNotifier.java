/*
 * A single notification for the update download, rebuilt when the application object changes.
 * updateProgress reposts it as an ongoing bar with sizes, and notifySuccess or notifyFailure
 * reposts it once more as a dismissible done message. Every post uses the same id, so each one
 * replaces the last in the status bar.
 */
package com.manager.explorer.ui.notification;

import android.content.Context;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.fs.util.FileSizeFormatter;
import com.velvatra.exfile.explorer.exmanager.R;

/**
 * The status-bar notification of the app update download: its progress, then how it ended.
 */
public class ProgressNotifier extends NotificationHelper {
    private static ProgressNotifier instance;

    private ProgressNotifier(Context context) {
        super(context, false, false);
        setSmallIcon(android.R.drawable.stat_sys_download);
        setTitle(context.getString(R.string.progress_downloading));
    }

    public static synchronized ProgressNotifier getInstance(Context context) {
        // Compared with the application object, which is the context the instance is built with;
        // the context argument plays no part in the choice.
        if (instance == null || instance.context != FileExplorerApplication.getInstance()) {
            instance = new ProgressNotifier(FileExplorerApplication.getInstance());
        }
        return instance;
    }

    /**
     * Shows how much of the total has arrived.
     */
    public void updateProgress(long total, long done) {
        setOngoing(true);
        if (total > 0) {
            // Integer percentage: 30 done of 120 gives 25, with text such as the two formatted
            // sizes joined by " / ".
            setProgress(100, (int) (done * 100 / total), false);
            setText(FileSizeFormatter.formatSize(done) + " / " + FileSizeFormatter.formatSize(total));
        } else {
            // A total of zero or less shows an indeterminate bar and leaves the text from the
            // previous update.
            setProgress(0, 0, true);
        }
        show();
    }

    public void notifySuccess() {
        finish(R.string.upgrade_download_ok);
    }

    public void notifyFailure() {
        finish(R.string.recommend_button_download_fail);
    }

    private void finish(int textId) {
        setOngoing(false);
        setAutoCancel(true);
        // Max 0 with indeterminate false takes the bar off the finished notification.
        setProgress(0, 0, false);
        setSmallIcon(android.R.drawable.stat_sys_download_done);
        setText(context.getString(textId));
        show();
    }
}
