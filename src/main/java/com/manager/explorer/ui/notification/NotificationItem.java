/*
 * Ties a DownloadTask to a status-bar notification. The constructor writes the notification's id
 * into the task and registers two listeners. One redraws the progress bar and reposts the
 * notification on each progress report. The other runs when the task ends: it calls
 * onTaskCancelled or onTaskFinished, which here both drop the task from
 * DownloadNotificationHolder, then turns the notification into a dismissible done message. After
 * cancel() has been called on the notification, neither listener posts it again.
 */
package com.manager.explorer.ui.notification;

import android.app.Activity;

import com.velvatra.exfile.explorer.exmanager.R;

import com.manager.explorer.ui.dialog.DownloadNotificationHolder;
import controlfile.BackupSettings;
import controlfile.DownloadListener;
import controlfile.DownloadTask;

/**
 * The status-bar notification of one task: its title and progress while it runs, and how it
 * ended.
 */
public class NotificationItem extends NotificationHelper {
    protected final DownloadTask task;

    public NotificationItem(Activity activity, String title, DownloadTask task) {
        super(activity, false, false);
        this.task = task;
        // The task keeps the id under which this notification is posted.
        task.notificationId = getNotificationId();
        setTitle(title);
        setSmallIcon(android.R.drawable.stat_sys_download);
        // Ongoing keeps the notification from being swiped away while the task runs.
        setOngoing(true);
        task.addListener(new BackupSettings() {
            @Override
            public void onProgress(DownloadTask t, ProgressInfo info) {
                if (isCancelled()) {
                    return;
                }
                if (info.totalSize > 0) {
                    // The percentage is integer division after multiplying by 100: 250 done of
                    // 1000 gives 25.
                    setProgress(100, (int) (info.doneSize * 100 / info.totalSize), false);
                } else {
                    // An unknown or zero total shows an indeterminate bar instead of dividing by
                    // zero.
                    setProgress(0, 0, true);
                }
                show();
            }
        });
        task.addListener(new DownloadListener() {
            @Override
            public void onPostTask(DownloadTask t, boolean success) {
                // Holder cleanup runs before the cancelled check, so the task is dropped from the
                // holder even when the notification itself was cancelled.
                if (t.isCancelled()) {
                    onTaskCancelled(t);
                } else {
                    onTaskFinished(t);
                }
                if (isCancelled()) {
                    return;
                }
                setOngoing(false);
                setAutoCancel(true);
                // Max 0 with indeterminate false removes the bar from the finished notification.
                setProgress(0, 0, false);
                setSmallIcon(android.R.drawable.stat_sys_download_done);
                setText(context.getString(success ? R.string.upgrade_download_ok : R.string.recommend_button_download_fail));
                show();
            }
        });
    }

    /**
     * The task ended by itself: it is no longer followed under its id.
     */
    protected void onTaskFinished(DownloadTask task) {
        DownloadNotificationHolder.notifications.remove(task.getId());
    }

    /**
     * The task was cancelled: it is no longer followed under its id.
     */
    protected void onTaskCancelled(DownloadTask task) {
        DownloadNotificationHolder.notifications.remove(task.getId());
    }
}
