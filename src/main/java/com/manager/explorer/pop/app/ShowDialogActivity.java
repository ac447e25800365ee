package com.manager.explorer.pop.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.dialog.DownloadNotificationHolder;

import controlfile.DownloadTask;

/**
 * Shows the progress dialog of a running task, named by the "task_id" extra, with the
 * "task_title" extra as its title. It closes with the dialog, or at once when the task has ended.
 * An archive task ("compress" extra) shows its progress on the main window, which is brought up;
 * its notification ("notification_id") is dropped when it is left from an earlier run of the app.
 */
public class ShowDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("compress", false)) {
            if (!String.valueOf(FileExplorerApplication.getInstance()).equals(getIntent().getStringExtra("application"))) {
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(getIntent().getIntExtra("notification_id", 0));
            }
            startActivity(new Intent(this, FileExplorerActivity.class));
            finish();
            return;
        }
        DownloadTask task = DownloadTask.findById(getIntent().getLongExtra("task_id", -1));
        if (task == null) {
            finish();
            return;
        }
        DownloadNotificationHolder dialog = new DownloadNotificationHolder(this, getIntent().getStringExtra("task_title"), task);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
        dialog.bindTask();
    }
}
