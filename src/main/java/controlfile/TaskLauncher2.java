package controlfile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.dialog.PasswordPromptDialog;
import com.manager.explorer.ui.dialog.TaskProgressDialog;
import com.manager.fs.FileItem;
import com.manager.fs.util.FileDecryptor;
import com.velvatra.exfile.explorer.exmanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the vault's jobs from the window: encrypting files with a new password, and decrypting
 * encrypted files. Each asks for the password first, then runs with a progress dialog that tells
 * how it ended.
 */
public class TaskLauncher2 {

    /**
     * Asks for a new password (typed twice), whether to hide the file names and where to send the
     * password, then encrypts the items; listener (may be null) hears the task's statuses.
     */
    public static void launch(final FileExplorerActivity activity, List<FileItem> items,
                              final TaskStatusListener listener) {
        final List<FileItem> sources = new ArrayList<FileItem>(items);
        new PasswordPromptDialog(activity, true) {
            @Override
            protected void onConfirm() {
                final String password = getPassword();
                final String email = getEmail();
                EncryptTask task = new EncryptTask(sources, password, isEncryptFilename());
                dismiss();
                if (email != null) {
                    task.addListener(new TaskStatusListener() {
                        @Override
                        public void onTaskStatusChange(DownloadTask task, int oldStatus, int newStatus) {
                            if (newStatus == DownloadTask.STATUS_SUCCEEDED) {
                                sendPassword(activity, email, password);
                            }
                        }
                    });
                }
                start(activity, task, listener);
                RateHelper.onEncrypt(activity);
            }

            @Override
            protected void onCancel2() {
                dismiss();
            }
        }.show();
    }

    /**
     * Asks for the password of the encrypted items (and whether to keep the encrypted files),
     * then decrypts them; listener (may be null) hears the task's statuses.
     */
    public static void decrypt(final FileExplorerActivity activity, List<FileItem> items,
                               final TaskStatusListener listener) {
        final List<FileItem> sources = new ArrayList<FileItem>(items);
        new PasswordPromptDialog(activity, false) {
            @Override
            protected void onConfirm() {
                DecryptTask task = new DecryptTask(activity, sources);
                task.setDescription(activity.getString(R.string.action_decrypt));
                task.putInfo("credentials", new TaskParams.Credentials(getPassword(), isEncryptNoPassword()
                        ? FileDecryptor.OPTION_KEEP_ENCRYPTED : FileDecryptor.OPTION_REMOVE_ENCRYPTED));
                dismiss();
                start(activity, task, listener);
            }

            @Override
            protected void onCancel2() {
                dismiss();
            }
        }.show();
    }

    private static void start(Activity activity, DownloadTask task, TaskStatusListener listener) {
        if (listener != null) {
            task.addListener(listener);
        }
        new TaskProgressDialog(activity, task.getDescription(), task).show();
        task.start();
    }

    /**
     * Opens the mail app with a message to the address that holds the password, for the user to
     * keep.
     */
    private static void sendPassword(final Activity activity, final String email, final String password) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
                intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.encrypt_email_subject));
                intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.encrypt_email_text, password));
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
