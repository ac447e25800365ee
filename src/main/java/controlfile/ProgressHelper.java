/*
 * Keeps one app-wide progress dialog in static fields guarded by a lock. showProgress closes any
 * dialog already up before it creates and shows a new one, and hideProgress posts the close to the
 * main handler, which clears the shared state afterwards.
 */
package controlfile;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.dialog.ProgressDialog;

public class ProgressHelper {
    /**
     * Handler() binds to the looper of the thread that first loads this class, and hideProgress
     * posts its dismissal there.
     */
    private static Handler mainHandler = new Handler();
    private static ProgressDialog dialog = null;
    private static boolean showing = false;

    /**
     * Serializes access to dialog and showing between showProgress and hideProgress.
     */
    private static Object lock = new Object();

    /**
     * Resolves both string resources through the context, then defers to the String overload.
     */
    public static final void showProgress(Context context, int title_res, int message_res) {
        String title = context.getString(title_res);
        String message = context.getString(message_res);

        showProgress(context, title, message);
    }

    public static final void showProgress(final Context context, String title, String message) {
        synchronized (lock) {
            DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface di) {
                    if (context instanceof FileExplorerActivity) {
                        FileExplorerActivity activity = (FileExplorerActivity) context;

                    }
                }
            };
            // Closes the previous dialog so only one stays on screen; failures while dismissing
            // are ignored.
            if (showing && dialog != null) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
            showing = true;
            dialog = ProgressDialog.create(context, title, message, true, true, listener);
            dialog.show();
        }
    }

    /**
     * Does nothing unless a dialog is marked as showing; the real dismissal runs later on the
     * handler thread.
     */
    public static final void hideProgress() {
        synchronized (lock) {
            if (!showing)
                return;
            // Only the dialog shown now is hidden; one that showProgress puts up before this runs
            // stays.
            final ProgressDialog shown = dialog;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog == shown) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        } finally {
                            // Cleared in finally so the state is reset even if dismiss throws.
                            dialog = null;
                            showing = false;
                        }
                    }
                }
            });
        }
    }
}
