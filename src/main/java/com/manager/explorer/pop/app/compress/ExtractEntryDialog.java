/*
 * Extracts the entry set by setEntry, on a new thread started from show, to entryPath under a temp
 * folder named after the archive file. Callers set the entry, its path and any password before
 * show. Success sends what 1 to the page's handler. A failure sends what 2 and closes the dialog
 * through a main-thread handler, and a wrong password also sets refused so needsPassword asks
 * again. The cancel button marks the run cancelled, stops the archive and closes the dialog, and
 * no message is sent after that.
 */
package com.manager.explorer.pop.app.compress;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.manager.explorer.pop.ThemeVersion;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.view.ArchiveFileGridViewWrapper;
import com.manager.fs.util.FileSizeFormatter;
import com.manager.io.model.ArchiveEntryFile;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.ArchiveModel;

import java.io.File;
import java.io.IOException;

/**
 * Extracts one entry of the archive shown by a page (the one given) into the archive's cache folder, so it can be
 * opened like a file. The page's handler hears of the result: what 1 with the extracted file's
 * path, what 2 with the error text.
 */
public class ExtractEntryDialog extends BaseDialog {
    /**
     * This is the page's handler; the worker thread posts results to it with sendMessage.
     */
    private final Handler handler;
    private final ArchiveModel archive;
    /**
     * The worker cannot touch the dialog directly, so a failure closes it by posting to this
     * main-looper handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TextView messageView;
    private String entryPath;
    private ArchiveEntryFile entry;
    private String password;
    /**
     * The last try was refused for its password, so the next one asks again.
     */
    private boolean refused;
    /**
     * It is volatile because the cancel button sets it on the main thread while the worker thread
     * reads it.
     */
    private volatile boolean cancelled;

    public ExtractEntryDialog(ArchiveFileGridViewWrapper page, Context context, Handler handler, ArchiveModel archive) {
        super(context);
        this.handler = handler;
        this.archive = archive;
        View view = ThemedLayoutInflater.wrap(context).inflate(R.layout.archive_extract_entry_dialog, null);
        setContentView(view);
        setTitle(R.string.progress_decompressing);
        messageView = (TextView) view.findViewById(R.id.message);
        setCancelButton(context.getText(R.string.confirm_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelled = true;
                // Stopping the archive lets the worker's extractEntry end early; the exception
                // this causes is then dropped because cancelled is set.
                ExtractEntryDialog.this.archive.stop();
                dismiss();
            }
        });
        setCancelable(false);
    }

    public void setEntryPath(String entryPath) {
        this.entryPath = entryPath;
    }

    public void setEntry(ArchiveEntryFile entry) {
        this.entry = entry;
    }

    public void setPassword(String password) {
        this.password = password;
        // A new password clears refused, so needsPassword stays false until another wrong-password
        // failure.
        this.refused = false;
    }

    /**
     * True while no password is known, or the last one was refused.
     */
    public boolean needsPassword() {
        return password == null || refused;
    }

    /**
     * Shows the dialog and extracts the entry set last.
     */
    @Override
    public void show() {
        super.show();
        // This is reset on each show so that a cancel from an earlier run does not silence this
        // one.
        cancelled = false;
        // The entry is captured here, but the thread reads entryPath and password when it runs.
        final ArchiveEntryFile target = entry;
        messageView.setText(getContext().getString(R.string.extract_entry_message, target.getName()));
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = FileSizeFormatter.getFile(ThemeVersion.TEMP_DIR + "/"
                        + PathUtils.toSafeName(PathUtils.getFileName(archive.getPath())));
                // A leading slash is dropped, so an entry path of "/docs/x.txt" is placed at
                // dir/docs/x.txt.
                File out = new File(dir, entryPath.startsWith("/") ? entryPath.substring(1) : entryPath);
                try {
                    archive.extractEntry(target, out, password);
                    // A success that ends after a cancel is not reported.
                    if (!cancelled) {
                        handler.sendMessage(handler.obtainMessage(1, out.getAbsolutePath()));
                    }
                } catch (IOException e) {
                    if (cancelled) {
                        return;
                    }
                    // A null message falls back to the exception's class name, so the contains
                    // check below never gets null.
                    String message = e.getMessage() == null ? e.getClass().getName() : e.getMessage();
                    // A wrong password is recognised only by this text in the exception message;
                    // setting refused makes needsPassword true for the next try.
                    if (message.contains("WRONG PASSWORD")) {
                        refused = true;
                        message = getContext().getString(R.string.msg_wrong_password);
                    } else {
                        message = getContext().getString(R.string.msg_operation_exception) + "(" + message + ").";
                    }
                    handler.sendMessage(handler.obtainMessage(2, message));
                    // Only the failure path closes the dialog here.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
                }
            }
        }).start();
    }
}
