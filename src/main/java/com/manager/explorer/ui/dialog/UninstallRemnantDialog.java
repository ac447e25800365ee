package com.manager.explorer.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.BackgroundExecutor;
import com.manager.fs.FileSystem;
import com.manager.fs.FileSystemException;
import com.manager.fs.util.FileSizeFormatter;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.AnalysisLoader.RemnantFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers the folders an uninstalled app left behind, each with a check box; "Delete" removes the
 * checked ones. Closing the dialog closes the activity that shows it.
 */
public class UninstallRemnantDialog {
    public final BaseDialog dialog;
    private final Activity activity;
    private final TextView messageView;
    private final LinearLayout listView;
    private final List<RemnantFolder> folders = new ArrayList<RemnantFolder>();

    public UninstallRemnantDialog(final Activity activity, String appName, String packageName,
                                  ArrayList<RemnantFolder> remnants, final DialogInterface.OnDismissListener dismissListener) {
        this.activity = activity;
        dialog = new BaseDialog(activity);
        View content = LayoutInflater.from(activity).inflate(R.layout.uninstall_remnant_dialog, null);
        messageView = (TextView) content.findViewById(R.id.remnant_message);
        listView = (LinearLayout) content.findViewById(R.id.remnant_list);
        dialog.setContentView(content);
        dialog.setConfirmButton(activity.getString(R.string.uninstall_remnant_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                deleteChecked();
                d.dismiss();
            }
        });
        dialog.setCancelButton(activity.getString(R.string.confirm_cancel), null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(d);
                }
                activity.finish();
            }
        });
        update(appName, packageName, remnants);
        dialog.show();
    }

    /**
     * Shows the leftovers of another app in place of the ones shown.
     */
    public void update(String appName, String packageName, ArrayList<RemnantFolder> remnants) {
        dialog.setTitle(activity.getString(R.string.uninstall_remnant_title, appName));
        messageView.setText(R.string.uninstall_remnant_message);
        folders.clear();
        folders.addAll(remnants);
        listView.removeAllViews();
        for (final RemnantFolder folder : folders) {
            CheckBox box = new CheckBox(activity);
            box.setText(folder.path + "  (" + FileSizeFormatter.formatSize(folder.size) + ")");
            box.setChecked(folder.checked);
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    folder.checked = isChecked;
                }
            });
            listView.addView(box);
        }
    }

    private void deleteChecked() {
        final List<String> paths = new ArrayList<String>();
        for (RemnantFolder folder : folders) {
            if (folder.checked) {
                paths.add(folder.path);
            }
        }
        if (paths.isEmpty()) {
            return;
        }
        final FileSystem fs = FileSystem.getInstance(activity.getApplicationContext());
        // Large folders take a while: they go off the UI thread, and the toast follows on it.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int deleted = 0;
                for (String path : paths) {
                    try {
                        if (fs.delete(path)) {
                            deleted++;
                        }
                    } catch (FileSystemException e) {
                        e.printStackTrace();
                    }
                }
                final String message = activity.getString(R.string.uninstall_remnant_deleted, deleted);
                BackgroundExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show(activity.getApplicationContext(), message, Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }
}
