/*
 * Shows the properties dialog for a list of files. The content view and the shown and dismissed
 * callbacks come from a PropertyContent presenter built in the constructor. showPropertyDialog
 * wraps that view in a dialog. For a recycle-bin path it adds a Restore button, which starts a
 * restore task for the presenter's files and refreshes the explorer page when the task reports
 * status 4 or 5. The created dialog is stored back on the presenter, and the presenter is told
 * when the dialog is shown and dismissed.
 */
package com.manager.explorer.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;

import controlfile.TaskLauncher;
import controlfile.DownloadTask;
import controlfile.TaskStatusListener;

import java.util.List;

public class PropertyDialogLauncher {
    
    private PropertyContent presenter = null;
    
    public PropertyDialogLauncher(Activity context, List<FileItem> items, String nowPath) {
        presenter = new PropertyContent(context, items, nowPath);
    }
    
    public void showPropertyDialog() {
        View contentView = presenter.getContentView();
        
        BaseDialog.Builder builder = new BaseDialog.Builder(contentView.getContext())
        .setTitle(R.string.property_title);
        builder.setView(contentView);
        
        // The restore action is offered only when nowPath is a recycle-bin path; elsewhere a
        // single cancel button closes the dialog.
        if (!PathUtils.isRecycleBinPath(presenter.nowPath)) {
            builder.setSingleButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            builder.setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.action_restore, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dismissing first fires the dismiss listener, so onDialogDismissed runs
                    // before the restore starts. If no explorer instance exists, nothing is
                    // restored.
                    dialog.dismiss();
                    final FileExplorerActivity explorer = FileExplorerActivity.getInstance();
                    if (explorer != null) {
                        TaskLauncher.restore(explorer, presenter.fileList, new TaskStatusListener() {
                            @Override
                            public void onTaskStatusChange(DownloadTask task,
                                                           int previousStatus, int newStatus) {
                                // Status callbacks may arrive off the main thread, so the page
                                // refresh is posted through runOnUiThread. It runs only when the
                                // new status is 4 or 5.
                                if (newStatus == 4 || newStatus == 5) {
                                    explorer.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            explorer.refreshCurrentPage();
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        }
        
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) {
                presenter.onDialogDismissed();
            }
        });
        // Stored on the presenter before show so the presenter can reach the dialog from its
        // callbacks; onDialogShown runs after show returns.
        presenter.dialog = builder.create();
        presenter.dialog.show();
        
        presenter.onDialogShown();
    }
}
