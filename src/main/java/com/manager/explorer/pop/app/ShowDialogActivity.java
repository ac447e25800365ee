package com.manager.explorer.pop.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.manager.explorer.ui.dialog.DownloadNotificationHolder;

import controlfile.DownloadTask;

/**
 * Shows the progress dialog of a running task, named by the "task_id" extra, with the
 * "task_title" extra as its title. It closes with the dialog, or at once when the task has ended.
 */
public class ShowDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
