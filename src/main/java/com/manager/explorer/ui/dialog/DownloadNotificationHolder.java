package com.manager.explorer.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.notification.NotificationItem;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.fs.util.FileSizeFormatter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import controlfile.BackupSettings;
import controlfile.DownloadListener;
import controlfile.DownloadTask;
import controlfile.FileTask;
import controlfile.TaskResult;

/**
 * Shows a download task's progress in a dialog, or, once minimized, in an ongoing notification.
 * When the task ends it tells the outcome, with the messages subclasses give for success, failure
 * and cancel.
 */
public class DownloadNotificationHolder extends BaseDialog {
    private final Activity hostActivity;
    private final DownloadTask boundTask;
    private final String title;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ProgressBar progressBar;
    private final TextView messageView;
    private final TextView helpView;
    /**
     * The notification of each task followed in the notification bar, by task id.
     */
    public static final Map<Long, NotificationItem> notifications = new ConcurrentHashMap<Long, NotificationItem>();
    private NotificationItem notification;
    private boolean autoDismiss = true;
    private boolean minimized = false;
    private boolean completed = false;
    private boolean bound = false;

    private final BackupSettings progressListener = new BackupSettings() {
        @Override
        public void onProgress(DownloadTask t, final ProgressInfo info) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showProgress(info);
                }
            });
        }
    };

    private final DownloadListener postListener = new DownloadListener() {
        @Override
        public void onPostTask(final DownloadTask t, boolean success) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onTaskCompleted(t);
                }
            });
        }
    };

    public DownloadNotificationHolder(Activity activity, String title, DownloadTask task) {
        super(activity);
        this.hostActivity = activity;
        this.boundTask = task;
        this.title = title;
        setTitle(title);
        View panel = ThemedLayoutInflater.wrap(activity).inflate(R.layout.download_progress_panel, null);
        progressBar = (ProgressBar) panel.findViewById(R.id.download_progress);
        messageView = (TextView) panel.findViewById(R.id.download_message);
        helpView = (TextView) panel.findViewById(R.id.download_help);
        setContentView(panel);
        setCancelButton(getString(R.string.confirm_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boundTask.cancel();
                dismiss();
            }
        });
        setConfirmButton(getString(R.string.download_hide), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                minimize();
            }
        });
    }

    /**
     * Whether the dialog goes away by itself when the task ends.
     */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    /**
     * Whether the user may close the dialog with back or a tap outside it.
     */
    public DownloadNotificationHolder setDismissible(boolean dismissible) {
        setCancelable(dismissible);
        setCanceledOnTouchOutside(dismissible);
        return this;
    }

    public void setHelpMessage(String message) {
        helpView.setText(message);
        helpView.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Starts following the task's progress and its end; showing the dialog starts it too.
     */
    public void bindTask() {
        if (bound) {
            return;
        }
        bound = true;
        boundTask.addListener(progressListener);
        boundTask.addListener(postListener);
        if (boundTask instanceof FileTask && ((FileTask) boundTask).showNotification) {
            attachNotification();
        }
    }

    /**
     * Follows the task in the notification bar as well, until it ends.
     */
    private void attachNotification() {
        if (notification == null) {
            notification = new NotificationItem(hostActivity, title, boundTask);
            notifications.put(boundTask.getId(), notification);
            notification.show();
        }
    }

    @Override
    public void show() {
        minimized = false;
        bindTask();
        super.show();
    }

    /**
     * Hides the dialog and follows the task in the notification bar instead.
     */
    public void minimize() {
        minimized = true;
        if (isShowing()) {
            hide();
        }
        if (!completed) {
            attachNotification();
        }
    }

    private void showProgress(BackupSettings.ProgressInfo info) {
        if (completed) {
            return;
        }
        String text = null;
        if (info.totalSize > 0) {
            progressBar.setIndeterminate(false);
            progressBar.setMax(1000);
            progressBar.setProgress((int) (info.doneSize * 1000 / info.totalSize));
            text = getContext().getString(R.string.download_progress_text,
                    FileSizeFormatter.formatSize(info.doneSize), FileSizeFormatter.formatSize(info.totalSize));
        } else if (info.doneSize > 0) {
            text = FileSizeFormatter.formatSize(info.doneSize);
        }
        if (text != null) {
            messageView.setText(text);
        }
    }

    /**
     * Runs on the main thread once the task has ended: tells the outcome and, when it was
     * minimized or auto-dismissing, closes.
     */
    protected void onTaskCompleted(DownloadTask task) {
        completed = true;
        TaskResult result = task.getResult();
        String message;
        if (result != null && result.code == DownloadTask.RESULT_SUCCEEDED) {
            onTaskSucceeded(task);
            message = getSuccessMessage();
        } else if (task.isCancelled()) {
            onTaskCanceled(task);
            message = getCancelMessage();
        } else {
            message = getErrorMessage(result);
        }
        progressBar.setIndeterminate(false);
        if (message != null) {
            messageView.setText(message);
            ToastHelper.show(hostActivity, message, Toast.LENGTH_SHORT);
        }
        notifications.remove(task.getId());
        if (autoDismiss || minimized) {
            dismiss();
        } else {
            setSingleButton(getString(R.string.download_close), null);
        }
    }

    /**
     * The downloaded file may land in the folder the window shows, so that list is read again.
     */
    protected void onTaskSucceeded(DownloadTask task) {
        FileExplorerActivity explorer = FileExplorerActivity.getInstance();
        if (explorer != null) {
            explorer.refreshCurrentPage();
        }
    }

    /**
     * A cancelled task sends nothing more worth showing.
     */
    protected void onTaskCanceled(DownloadTask task) {
        task.removeListener(progressListener);
    }

    /**
     * The task's own error message, or null when it gave none.
     */
    protected String getErrorMessage(TaskResult result) {
        if (result != null && result.data instanceof TaskResult.TaskError) {
            return ((TaskResult.TaskError) result.data).message;
        }
        return null;
    }

    /**
     * "Renaming finished." for a task titled "Renaming…"; downloads say what was downloaded.
     */
    protected String getSuccessMessage() {
        return getContext().getString(R.string.task_finished_message, describeTask());
    }

    protected String getCancelMessage() {
        return getContext().getString(R.string.task_canceled_message, describeTask());
    }

    private String describeTask() {
        String name = boundTask.getDescription() != null ? boundTask.getDescription() : title;
        return name == null ? "" : name.replaceAll("(\\u2026|\\.)+$", "");
    }
}
