/*
 * Collects an archive name, a format and an optional password, turns them into a CompressBean in
 * confirm, and hands that bean to start, which can also be called directly with a bean built
 * elsewhere. start builds a progress dialog that the back key cannot close, wires its views into a
 * BaseTaskHandler, picks a SevenZipArchiveTask or ZipArchiveTask by archiveType, and runs it on a
 * new thread. A receiver for the archive-done broadcast is registered before that thread starts
 * and refreshes the explorer page when it fires. It is unregistered either by itself on that
 * broadcast or by the handler when the run fails or stops.
 */
package com.manager.explorer.pop.app.compress;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.explorer.ui.dialog.PopupDialog;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.fs.FileItem;
import com.manager.fs.util.FileSizeFormatter;
import com.manager.io.archive.sevenzip.SevenZipArchiveTask;
import com.manager.io.archive.zip.ZipArchiveTask;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.ArchiveTask;
import controlfile.BaseTaskHandler;
import controlfile.TaskProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the name, format (zip or 7z) and an optional password of a new archive of the
 * selected items, then packs them into it, in the folder they are in, under the archive progress
 * dialog and its notification. The folder's list is refreshed once the archive is there.
 */
public class CompressDialog {
    /**
     * These values are also the extensions confirm appends and the archiveType values start
     * compares against; any value other than "7z" ends in a zip task.
     */
    public static final String TYPE_ZIP = "zip";
    public static final String TYPE_7Z = "7z";
    /**
     * The only action doneReceiver is registered for.
     */
    private static final String ACTION_ARCHIVE_DONE = "com.manager.explorer.intent.action.ARCHIVE_DONE";

    private final Activity activity;
    private final List<FileItem> items;
    private final String folder;
    private final BaseDialog dialog;
    private final EditText nameInput;
    private final RadioGroup formatGroup;
    private final EditText passwordInput;

    public CompressDialog(Activity activity, List<FileItem> items, String folder) {
        this.activity = activity;
        this.items = items;
        this.folder = folder;
        View view = ThemedLayoutInflater.wrap(activity).inflate(R.layout.compress_dialog, null);
        nameInput = (EditText) view.findViewById(R.id.compress_name);
        formatGroup = (RadioGroup) view.findViewById(R.id.compress_format);
        passwordInput = (EditText) view.findViewById(R.id.password);
        // The name field is filled before the dialog is built, so the user starts from the
        // suggested name and can edit it.
        nameInput.setText(defaultName());
        dialog = new BaseDialog.Builder(activity)
                .setTitle(R.string.action_compress)
                .setView(view)
                .setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // confirm dismisses the dialog itself, and only once the name passes its
                        // checks.
                        confirm();
                    }
                })
                .setNegativeButton(R.string.confirm_cancel, null)
                .create();
    }

    public void show() {
        dialog.show();
    }

    /**
     * The name of the one item without its extension, else the name of the folder.
     */
    private String defaultName() {
        // A lone folder keeps its whole name, so "my.folder" stays "my.folder"; with several items
        // the list folder's name is used, and new File("/sdcard/Music/").getName() gives "Music"
        // because File drops the trailing slash.
        if (items.size() == 1) {
            FileItem item = items.get(0);
            return item.getFileType().isDirectory() ? item.getName() : FileSizeFormatter.stripExtension(item.getName());
        }
        return new File(folder).getName();
    }

    private void confirm() {
        String name = nameInput.getText().toString().trim();
        if (name.length() == 0) {
            ToastHelper.show(activity, activity.getString(R.string.compress_no_name), Toast.LENGTH_SHORT);
            return;
        }
        // A '/' is refused outright so the name cannot put the archive in a subfolder; other
        // characters are left to isValidPath.
        if (name.indexOf('/') >= 0 || !FileSizeFormatter.isValidPath(name)) {
            ToastHelper.show(activity, activity.getString(R.string.msg_file_has_spec_char), Toast.LENGTH_SHORT);
            return;
        }
        CompressBean bean = new CompressBean();
        // Any checked id other than the 7z button, including -1 when none is checked, selects zip.
        bean.archiveType = formatGroup.getCheckedRadioButtonId() == R.id.compress_format_7z ? TYPE_7Z : TYPE_ZIP;
        // The check ignores case: "Backup.ZIP" with zip is kept as typed, "backup" with 7z becomes
        // "backup.7z", and "a.zip" with 7z becomes "a.zip.7z".
        if (!name.toLowerCase().endsWith("." + bean.archiveType)) {
            name = name + "." + bean.archiveType;
        }
        // The folder "/sdcard" and the folder "/sdcard/" both give "/sdcard/backup.zip".
        bean.outputFullPath = (folder.endsWith("/") ? folder : folder + "/") + name;
        String password = passwordInput.getText().toString();
        // An empty field is stored as null, so the archive task gets no password rather than an
        // empty one.
        bean.password = password.length() > 0 ? password : null;
        bean.fileList = new ArrayList<String>();
        for (FileItem item : items) {
            // Paths are copied into a new list in selection order, so later changes to items do
            // not change the job.
            bean.fileList.add(item.getPath());
        }
        // The input dialog is closed before the progress dialog opens, so the two are never shown
        // together.
        dialog.dismiss();
        start(activity, bean);
    }

    /**
     * Packs bean.fileList into the archive bean.outputFullPath on a thread of its own, showing its
     * progress in a dialog whose cancel button stops it. Runs on the main thread.
     */
    public static ArchiveTask start(final Activity activity, final CompressBean bean) {
        View view = ThemedLayoutInflater.wrap(activity).inflate(R.layout.archive_progress_dialog, null);
        ((TextView) view.findViewById(R.id.message)).setText(new File(bean.outputFullPath).getName());
        ((TextView) view.findViewById(R.id.file_compressing_message)).setText(R.string.progress_compressing);
        final PopupDialog progressDialog = new PopupDialog(activity);
        progressDialog.setTitle(R.string.progress_compressing);
        progressDialog.setContentView(view);
        // The back key cannot close it while the task runs, so it goes only through the handler's
        // dismiss.
        progressDialog.setCancelable(false);

        final BroadcastReceiver doneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver unregisters itself before anything else, so it handles one
                // broadcast at most; the page is refreshed only when the host activity is a
                // FileExplorerActivity.
                activity.unregisterReceiver(this);
                if (activity instanceof FileExplorerActivity) {
                    ((FileExplorerActivity) activity).refreshCurrentPage();
                }
            }
        };
        BaseTaskHandler handler = new BaseTaskHandler(activity, null,
                activity.getString(R.string.msg_operation_exception) + " ({0})") {
            @Override
            public void handleMessage(Message msg) {
                // The base handler processes every message first; the lines below only add closing
                // the dialog and unregistering the receiver.
                super.handleMessage(msg);
                // finished, failed or stopped: the dialog goes; only a finished run is broadcast
                if (msg.what == 1 || msg.what == 2 || msg.what == 7) {
                    progressDialog.dismiss();
                    // After a finished run the receiver stays registered until the done broadcast
                    // arrives, and it then unregisters itself.
                    if (msg.what != 1) {
                        try {
                            activity.unregisterReceiver(doneReceiver);
                        } catch (IllegalArgumentException e) {
                            // the receiver was already gone
                        }
                    }
                }
            }
        };
        // The handler writes into these views of the progress layout as TaskProgress reports to
        // it.
        handler.setDetailText((TextView) view.findViewById(R.id.file_compressing));
        handler.setCountText((TextView) view.findViewById(R.id.nums_completed));
        handler.setFileCountText((TextView) view.findViewById(R.id.nums_of_files));
        handler.setDoneSizeText((TextView) view.findViewById(R.id.total_size_compressed));
        handler.setSpeedText((TextView) view.findViewById(R.id.total_size));
        handler.setPercentText((TextView) view.findViewById(R.id.precent_completed));
        handler.setProgressBar((ProgressBar) view.findViewById(R.id.archive_total_progress_bar));
        handler.setOutputPath(bean.outputFullPath);

        // One TaskProgress feeds the handler and is passed to the task, so the cancel button can
        // stop both the reporting and the work.
        final TaskProgress progress = new TaskProgress(handler);
        // TYPE_7Z.equals is also false for a null archiveType, which then gives a zip task.
        final ArchiveTask task = TYPE_7Z.equals(bean.archiveType)
                ? new SevenZipArchiveTask(bean.outputFullPath, progress, bean.password)
                : new ZipArchiveTask(bean.outputFullPath, progress, bean.password);
        progressDialog.setCancelButton(activity.getString(R.string.confirm_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // The dialog is not dismissed here; it goes when the handler receives the message
                // that ends the run.
                progress.cancel();
                task.cancel();
            }
        });

        // The receiver is registered before the worker thread starts, so a broadcast sent as soon
        // as the task ends cannot arrive before it. From API 33 registerReceiver takes an export
        // flag, and RECEIVER_NOT_EXPORTED limits it to broadcasts from within the app.
        IntentFilter filter = new IntentFilter(ACTION_ARCHIVE_DONE);
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(doneReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(doneReceiver, filter);
        }
        progressDialog.show();
        // execute runs off the main thread; the only way back to the UI is through the handler's
        // messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                task.execute(bean.fileList);
            }
        }, "ArchiveCompress").start();
        // The task is returned so a caller can cancel it; confirm ignores it.
        return task;
    }
}
