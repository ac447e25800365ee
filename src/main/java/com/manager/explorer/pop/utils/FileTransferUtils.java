package com.manager.explorer.pop.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.explorer.ui.dialog.TaskProgressDialog;
import com.manager.explorer.ui.dialog.TransferConfirmDialog;
import com.manager.explorer.ui.notification.NotificationHelper;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.view.ClipboardPanel;
import com.manager.fs.FileItem;
import com.manager.fs.FileSystem;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.BackupSettings;
import controlfile.CopyTask;
import controlfile.DownloadListener;
import controlfile.DownloadTask;
import controlfile.FileEntry2;
import controlfile.FileOperation;
import controlfile.PasteTask;
import controlfile.RateHelper;
import controlfile.SceneHost;
import controlfile.TransferTask;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Starts copies and moves of files between folders, and renames.
 */
public class FileTransferUtils {

    /**
     * Copies the files into the target folder as backup mode "mode" does (see TransferTask), on a
     * thread of its own when async is true, else on the calling thread.
     */
    public static TransferTask startTransfer(Context context, List<FileItem> files, FileItem target,
            boolean async, int mode) {
        TransferTask task = new TransferTask(FileSystem.getInstance(context), files, target, mode);
        task.runTask(async);
        return task;
    }

    /**
     * Copies the files into the folder, or moves them when cut is true: the user confirms in a
     * TransferConfirmDialog, then a CopyTask runs in the background under a TaskProgressDialog.
     */
    public static void paste(final Activity activity, final List<FileItem> files, final FileItem folder, final boolean cut) {
        if (files == null || files.isEmpty() || folder == null) {
            return;
        }
        String folderPath = folder.getPath().endsWith("/") ? folder.getPath() : folder.getPath() + "/";
        final TransferConfirmDialog confirm = new TransferConfirmDialog(activity, files,
                FileSystem.resolve(folderPath + files.get(0).getName()), !cut);
        confirm.setConfirmButton(activity.getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirm.dismiss();
                startPaste(activity, files, folder, cut);
            }
        });
        confirm.setCancelButton(activity.getString(R.string.confirm_cancel), null);
        confirm.show();
    }

    /**
     * Runs the copy (or move) with its progress dialog; after a move the moved files leave the
     * clipboard.
     */
    public static CopyTask startPaste(final Activity activity, List<FileItem> files, FileItem folder, final boolean cut) {
        final CopyTask task = files.get(0) instanceof FileEntry2 ? new PasteTask(activity, FileSystem.getInstance(activity),
                (List<FileEntry2>) (List<?>) files, folder.getPath()) : new CopyTask(FileSystem.getInstance(activity), files, folder, cut);
        final TaskProgressDialog dialog = new TaskProgressDialog(activity, task.getDescription(), task);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // "Hide" while the copy goes on: it is followed in the notification bar.
                if (task.canStop() && task.isNotificationEnabled()) {
                    followInNotification(activity, task);
                }
            }
        });
        if (cut) {
            task.addListener(new DownloadListener() {
                @Override
                public void onPostTask(DownloadTask t, boolean succeeded) {
                    final List<FileItem> moved = task.getMovedItems();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ClipboardPanel.getInstance(activity).removeFiles(moved);
                        }
                    });
                }
            });
        }
        dialog.show();
        task.start();
        return task;
    }

    /**
     * A notification that shows the task's progress and then how it ended.
     */
    private static void followInNotification(final Activity activity, final CopyTask task) {
        final NotificationHelper notification = new NotificationHelper(activity, false, false);
        notification.setTitle(task.getDescription() + " " + task.progress.title);
        notification.setSmallIcon(android.R.drawable.stat_sys_upload);
        notification.setOngoing(true);
        task.addListener(new BackupSettings() {
            @Override
            public void onProgress(DownloadTask t, ProgressInfo info) {
                if (info.totalSize > 0) {
                    notification.setProgress(100, (int) (info.doneSize * 100 / info.totalSize), false);
                } else {
                    notification.setProgress(0, 0, true);
                }
                notification.show();
            }
        });
        task.addListener(new DownloadListener() {
            @Override
            public void onPostTask(DownloadTask t, boolean success) {
                notification.setOngoing(false);
                notification.setAutoCancel(true);
                notification.setProgress(0, 0, false);
                notification.setSmallIcon(android.R.drawable.stat_sys_upload_done);
                notification.setText(activity.getString(success ? R.string.progress_success : R.string.progress_cancel));
                notification.show();
            }
        });
        notification.show();
    }

    /**
     * Gives the item the name newName in folder (its own folder for a rename). An entry already
     * there is replaced only when overwrite is true. Unless quiet, a failure is told in a toast.
     * True when the item is at its new place.
     */
    public static boolean rename(final Activity activity, FileItem item, String newName, String folder,
            boolean overwrite, boolean quiet) {
        String source = item.getPath();
        String dir = folder != null ? folder : item.getParentPath();
        String target = (dir.endsWith("/") ? dir : dir + "/") + newName;
        boolean done;
        try {
            FileSystem fileSystem = FileSystem.getInstance(activity);
            boolean caseOnly = source.equalsIgnoreCase(target);
            if (!caseOnly && fileSystem.exists(target) && !overwrite) {
                done = false;
            } else if (source.startsWith("/")) {
                done = new File(source).renameTo(new File(target));
            } else {
                done = controlfile.SmbFsRouter.renameFile(source, target);
            }
        } catch (Exception e) {
            done = false;
        }
        if (!done && !quiet && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.show(activity, activity.getString(R.string.operation_failed), Toast.LENGTH_SHORT);
                }
            });
        }
        return done;
    }

    /**
     * Uploads the file to the signed-in net disk (PCS) with a progress dialog; dismissListener runs
     * when the dialog goes away. The app's server tells where the bytes go ("pcs_upload_url").
     */
    public static void shareFileToPcs(final Activity activity, final String path,
                                      DialogInterface.OnDismissListener dismissListener) {
        final File file = new File(path);
        final String token = com.manager.explorer.ui.pcs.PcsAccountManager.getInstance().getToken();
        DownloadTask task = new DownloadTask() {
            @Override
            public boolean execute() {
                java.util.Map<String, String> params = new java.util.HashMap<String, String>();
                params.put("token", token == null ? "" : token);
                params.put("name", file.getName());
                params.put("size", String.valueOf(file.length()));
                JSONObject answer = controlfile.StorageInfo.call("pcs_upload_url", params);
                String link = answer == null ? null : answer.optString("url", null);
                if (link == null || !file.isFile()) {
                    reportError(5, path);
                    return false;
                }
                java.net.HttpURLConnection conn = null;
                try {
                    conn = (java.net.HttpURLConnection) new java.net.URL(link).openConnection();
                    conn.setRequestMethod("PUT");
                    conn.setDoOutput(true);
                    conn.setFixedLengthStreamingMode(file.length());
                    progress.totalSize = file.length();
                    progress.doneSize = 0;
                    progress.currentPath = path;
                    java.io.OutputStream out = conn.getOutputStream();
                    java.io.InputStream in = new java.io.FileInputStream(file);
                    try {
                        byte[] buf = new byte[16384];
                        int n;
                        while ((n = in.read(buf)) > 0 && !isCancelled()) {
                            out.write(buf, 0, n);
                            progress.doneSize += n;
                            publishProgress(progress);
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                    if (isCancelled() || conn.getResponseCode() / 100 != 2) {
                        reportError(5, path);
                        return false;
                    }
                    return true;
                } catch (java.io.IOException e) {
                    reportError(5, path);
                    return false;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        };
        com.manager.explorer.ui.dialog.DownloadNotificationHolder dialog =
                new com.manager.explorer.ui.dialog.DownloadNotificationHolder(activity,
                        activity.getString(R.string.pcs_share_uploading), task);
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
        task.start();
    }

    /**
     * Hears which of the files a delete removed.
     */
    public interface Callback {
        void onDeleted(List<FileItem> files);
    }

    /**
     * Hears that the user confirmed deleting the files.
     */
    public interface DeleteCallback {
        void onConfirmed(List<FileItem> files);
    }

    /**
     * Asks the user to confirm deleting the files (warning, when given, is said besides); on
     * confirm the callback takes them, on cancel onCancel runs (may be null).
     */
    public static void confirmDelete(SceneHost host, final List<FileItem> files, String warning,
            final Runnable onCancel, final DeleteCallback callback) {
        Activity activity = host.getActivity();
        if (files == null || files.isEmpty() || activity == null) {
            return;
        }
        String message = activity.getString(R.string.delete_confirm_message, files.size());
        if (warning != null) {
            message = warning + "\n" + message;
        }
        new BaseDialog.Builder(activity)
                .setTitle(R.string.action_delete)
                .setMessage(message)
                .setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onConfirmed(files);
                    }
                })
                .setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (onCancel != null) {
                            onCancel.run();
                        }
                    }
                })
                .create().show();
    }

    /**
     * Deletes the files once the user confirms, as the window deletes its selection: local
     * entries go to the recycle bin of their volume. The callback then takes, on the UI thread,
     * the files that are gone.
     */
    public static void delete(final SceneHost host, List<FileItem> files, Runnable onCancel, final Callback callback) {
        confirmDelete(host, files, null, onCancel, new DeleteCallback() {
            @Override
            public void onConfirmed(final List<FileItem> confirmed) {
                final FileSystem fs = FileSystem.getInstance(host.getActivity());
                FileOperation task = new FileOperation(fs, confirmed, false, true);
                task.addListener(new DownloadListener() {
                    @Override
                    public void onPostTask(DownloadTask t, boolean succeeded) {
                        final List<FileItem> gone = new ArrayList<FileItem>();
                        for (FileItem f : confirmed) {
                            try {
                                if (!fs.exists(f.getPath())) {
                                    gone.add(f);
                                }
                            } catch (Exception e) {
                                // Unknown state: the entry is not reported as removed.
                            }
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                RateHelper.handleDeleteFile(host.getActivity(), null);
                                if (callback != null) {
                                    callback.onDeleted(gone);
                                }
                            }
                        });
                    }
                });
                task.start();
            }
        });
    }

    /**
     * The kinds of the files for the statistics: their extensions, each once, in order, such as
     * "jpg,txt"; "folder" for folders.
     */
    public static String summarize(List<FileItem> files) {
        Set<String> kinds = new LinkedHashSet<String>();
        for (FileItem file : files) {
            if (file.getFileType().isDirectory()) {
                kinds.add("folder");
            } else {
                String name = file.getName() != null ? file.getName() : "";
                int dot = name.lastIndexOf('.');
                kinds.add(dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.US) : "");
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String kind : kinds) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(kind);
        }
        return sb.toString();
    }

    /**
     * Records one file operation in the local statistics: where it ran, on what kinds of files,
     * whether it succeeded, how many bytes it covered and its result code.
     */
    public static void logResult(String operation, String source, String kinds, boolean success, long totalSize,
            int code) {
        try {
            JSONObject data = new JSONObject();
            data.put("source", source);
            data.put("ext", kinds);
            data.put("success", success);
            data.put("size", totalSize);
            data.put("code", code);
            StatisticsManager.getInstance().logEvent(operation, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
