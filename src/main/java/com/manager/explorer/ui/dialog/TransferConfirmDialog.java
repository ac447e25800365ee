/*
 * Fills a copy or move confirmation dialog with the selected names, the source folder, the
 * destination folder and a count-and-size line. If the first item's parent is not a root path, an
 * AsyncTask passes the source files to FileCopier.copy on a background thread. The task publishes
 * the copier's count and formatted byte total into that line as progress arrives. The task is
 * started from the constructor, so the line keeps updating while the dialog is open.
 */
package com.manager.explorer.ui.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;
import com.manager.fs.util.FileCopier;
import com.manager.fs.util.FileSizeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 复制\\移动确认提示框
 */
public class TransferConfirmDialog extends BaseDialog {

    public TransferConfirmDialog(Context context, List<FileItem> from, FileItem to, boolean isCopy) {
        super(context);
        View mContentView = ThemedLayoutInflater.wrap(context).inflate(R.layout.copy_confirm_dialog, null);
        setContentView(mContentView);
        ThemeManager.getInstance();

        TextView message = (TextView) mContentView.findViewById(R.id.message);
        final TextView message_t = (TextView) mContentView.findViewById(R.id.message_t);
        TextView from_t = (TextView) mContentView.findViewById(R.id.from);
        TextView to_t = (TextView) mContentView.findViewById(R.id.to);
        TextView from_ = (TextView) mContentView.findViewById(R.id.from_);
        TextView to_ = (TextView) mContentView.findViewById(R.id.to_);
        TextView confirm = (TextView) mContentView.findViewById(R.id.confirm_msg);

        // The source folder shown is the parent of the first item only.
        String displayName = null;
        StringBuilder sb = new StringBuilder();
        int fromSize = from.size();
        for (int i = 0; i < fromSize; i++) {
            String t = from.get(i).getName();
            if (displayName == null) {
                displayName = PathUtils.toDisplayPath(PathUtils.getParentPath(from.get(i).getPath()));
            }
            if (t == null) {
                // An item without a name falls back to the base name of its path.
                t = PathUtils.getBaseName(from.get(i).getPath());
            }
            sb.append(t);
            // Names are joined with " , ", so a, b and c read "a , b , c".
            if (i + 1 != fromSize) {
                sb.append(" , ");
            }
        }
        if (isCopy) {
            setTitle(R.string.action_copy);
            confirm.setText(R.string.copy_confirm_message);
        } else {
            setTitle(R.string.action_move);
            confirm.setText(R.string.move_confirm_message);
        }

        // The list must hold at least one item. A root parent gets the item count with an empty
        // size and skips the background pass.
        if (PathUtils.isRootPath(from.get(0).getParentPath())) {
            String msg = context.getString(R.string.task_progress_multi_item_message, from.size(), "");
            message_t.setText(msg);
        } else {
            final StringBuilder msg = new StringBuilder(256);
            AsyncTask<List<File>, String, Void> count = new AsyncTask<List<File>, String, Void>() {
                FileCopier copier;
                @Override
                protected Void doInBackground(List<File>... params) {
                    return copyFiles(params);
                }

                @Override
                protected void onPostExecute(Void count) {
                    finishProgress(count);
                }

                @Override
                protected void onProgressUpdate(String... values) {
                    showProgress(values);
                }

                // Runs on the background thread, where count[0] is the list of source files.
                protected Void copyFiles(List<File>... count) {
                    FileCopier.CopyProgressListener listener = new FileCopier.CopyProgressListener() {
                        private long mLastUpdate = -1;
                        @Override
                        public void onProgress(File lastFile) {
                            // The first update is always published, and later ones only after more
                            // than 300 ms, which keeps UI refreshes bounded.
                            if (mLastUpdate == -1 || System.currentTimeMillis() - mLastUpdate > 300) {
                                mLastUpdate = System.currentTimeMillis();
                                publishProgress(""+copier.getCopiedCount(), FileSizeFormatter.formatSize(copier.getCopiedBytes()));
                            }
                        }
                    };
                    copier = new FileCopier(listener);
                    copier.copy(count[0]);
                    // The final values are published with an extra "over" value, which
                    // showProgress does not read.
                    publishProgress(""+copier.getCopiedCount(), FileSizeFormatter.formatSize(copier.getCopiedBytes()), "over");
                    return null;
                }

                // Runs on the main thread and publishes the final count and size once more.
                protected void finishProgress(Void count) {
                    publishProgress(""+copier.getCopiedCount(), FileSizeFormatter.formatSize(copier.getCopiedBytes()));
                }

                protected void showProgress(String... count) {
                    // count[0] is the item count and count[1] the formatted size, which is placed
                    // inside the size string and then into the message.
                    String size = context.getString(R.string.task_progress_multi_item_message_size, count[1]);
                    message_t.setText(context.getString(R.string.task_progress_multi_item_message, count[0], size));
                }

                @Override
                protected void onCancelled() {
                    // Cancelling the task also stops the copier, if it was created.
                    if (copier != null) {
                        copier.cancel();
                    }
                }
            };
            List<File> files = new ArrayList<File>();
            for (FileItem f : from) {
                files.add(new File(f.getPath()));
            }
            count.execute(files);
        }
        message.setText(context.getString(R.string.task_progress_message_name, sb.toString()));
        from_t.setText(PathUtils.toDisplayPath(displayName));
        // The destination line shows the parent path of the target item, not the target itself.
        to_t.setText(PathUtils.toDisplayPath(to.getParentPath()));
    }
}
