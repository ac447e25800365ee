/*
 * Runs an archive extraction behind a progress dialog. start may first open the archive on a plain
 * thread to ask for and check a password, then startExtraction launches an ExtractThread that
 * opens the archive through ArchiveFactory and extracts all or the selected entries into
 * outputPath. The worker reports to the UI through BaseTaskHandler messages and through an
 * ExtractCallback; its password and overwrite prompts block the worker with wait until a dialog
 * button calls notify on that same callback. Failures are sorted by their message text: a wrong
 * password restarts on a new thread, some encryption errors retry with the seven-zip type, and the
 * rest end in an error message.
 */
package com.manager.explorer.pop.app.compress;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.dialog.PopupDialog;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.MimeUtils;
import com.manager.explorer.view.ArchiveFileGridViewWrapper;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.statistics.AnalyticsEvents;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.pop.utils.FileTransferUtils;
import com.manager.explorer.pop.utils.ErrorUtils;
import com.manager.fs.impl.media.MediaStoreInsertException;
import com.manager.fs.impl.media.MediaStoreUtils;
import com.manager.io.archive.sevenzip.SevenZipSupport;

import controlfile.ClipboardHelper;
import controlfile.ArchiveFactory;
import controlfile.BaseTaskHandler;
import controlfile.ArchiveConstants;
import controlfile.ArchiveHandle;
import controlfile.ExtractCallback;
import controlfile.OverwriteDialog;
import controlfile.ArchiveDao;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * One instance drives one extraction; the constructor builds the dialog and callbacks at once, and
 * start must be called to begin.
 */
public class CompressCallback {
    private Context context;
    private String archivePath;
    private String charsetName;
    private String outputPath;
    private String startPath;
    private List<String> selectedEntries;

    private View progressView;
    private ProgressBar progressBar = null;
    private TextView fileNameView;
    private TextView completedView;
    private TextView fileCountView;
    private TextView compressedSizeView;
    private TextView totalSizeView;
    private TextView percentView;

    private BaseTaskHandler handler;

    private ExtractCallback callback;
    private PopupDialog progressDialog;
    private OverwriteDialog overwriteDialog = null;
    private PasswordDialog passwordDialog = null;

    /**
     * Sent to the extractor in the options map and returned by requestPassword; the password
     * dialog's OK button sets it, and its Cancel button, a dialog cancel or a wrong-password
     * failure reset it to null.
     */
    private String userPassword;

    private HandlerThread extractThread = null;
    /**
     * Static, so one flag covers every instance; startExtraction sets it and cancel and onFinished
     * clear it.
     */
    public static boolean extracting = false;
    private ArchiveFileGridViewWrapper explorerView;
    private boolean reload = false;
    private boolean autoClose = false;
    /**
     * Values 1 and 3 make run notify the clipboard helper with outputPath plus a separator and
     * "*"; any other value notifies with outputPath itself.
     */
    private int archiveType = -1;
    /**
     * Opened by the worker in extractWithOptions; the cancel button and cancel() stop it, and the
     * finally block closes it only when reload is true.
     */
    private ArchiveHandle archive = null;
    private DialogInterface.OnDismissListener dismissListener;
    private String statsId;
    boolean pendingStart = false;
    /**
     * Set only by the pre-check dialog in start after checkPassword succeeds; extractWithOptions
     * then applies it with setPassword. This is separate from userPassword, which travels in the
     * options map.
     */
    protected String password;
    private ExtractListener extractListener;

    /**
     * Stores the request and builds the UI and callbacks through setupDialog; nothing is extracted
     * until start. A null explorerView makes a rarEncryptedException retry in place instead of
     * reloading a view and starting a new task.
     */
    public CompressCallback(ArchiveFileGridViewWrapper explorerView, Context context, String archivePath, String charsetName, String outputPath, String startPath, List<String> selectedEntries, boolean reload, boolean autoClose, int archiveType, DialogInterface.OnDismissListener dismissListener) {
        this.explorerView = explorerView;
        this.context = context;
        this.archivePath = archivePath;
        this.charsetName = charsetName;
        this.outputPath = outputPath;
        this.selectedEntries = selectedEntries;
        this.reload = reload;
        this.archiveType = archiveType;
        this.startPath = startPath;
        // startPath is the password the caller knows (null: ask); the extraction starts with it
        this.userPassword = startPath;
        this.dismissListener = dismissListener;
        this.autoClose = autoClose;
        setupDialog();
    }

    /**
     * Passes a null grid view, so the rarEncryptedException branch retries with the seven-zip type
     * on the worker thread.
     */
    public CompressCallback(Context context, String archivePath, String charsetName, String outputPath, String startPath, List<String> selectedEntries, boolean reload, boolean autoClose, int archiveType, DialogInterface.OnDismissListener dismissListener) {
        this(null, context, archivePath, charsetName, outputPath, startPath, selectedEntries, reload, autoClose, archiveType, dismissListener);
    }


    /**
     * Builds the progress dialog, caches its text views, then creates the handler the worker
     * reports to and the ExtractCallback passed to the archive. For a directory path it shows a
     * toast, dismisses through cancel and returns before the handler and callback exist.
     */
    private void setupDialog() {
        // statsId stays null unless the context is the explorer activity; it goes to logResult as
        // the source name.
        if (context instanceof FileExplorerActivity) {
            statsId = AnalyticsEvents.toSourceName(((FileExplorerActivity) context).getSourceType());
        }
        progressView = ThemedLayoutInflater.from(context).inflate(R.layout.archive_progress_dialog, null);
        progressDialog = new PopupDialog.DialogBuilder(context)
                .setTitle(R.string.progress_decompressing)
                .setContentView(progressView)
                .setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // archive is null until the worker opens it, so a cancel during the plugin
                        // check or before the open only cancels the callback and UI.
                        if (archive != null) {
                            archive.stop();
                        }
                        callback.cancel(); // cancel extract
                        cancel();          // cancel ui
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                            callback.cancel();
                            cancel();
                            return true;
                        }
                        return false;
                    }
                })
                .create();
        // Both branches return true, so every key event, back included, is consumed here.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Capture the back button.
                // Do not let the dialog to dismiss.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return true;
                }
            }
        });

        // Only attached when the caller supplied one.
        if (dismissListener != null) {
            progressDialog.setOnDismissListener(dismissListener);
        }

        ((TextView) progressView.findViewById(R.id.message)).setText(
                context.getString(R.string.task_progress_message_name, PathUtils.getFileName(archivePath)));

        ((TextView) progressView.findViewById(R.id.file_compressing_message))
                .setText(context.getString(R.string.progress_decompressing_entry));
        fileNameView = (TextView) progressView.findViewById(R.id.file_compressing);
        completedView = (TextView) progressView.findViewById(R.id.nums_completed);
        fileCountView = (TextView) progressView.findViewById(R.id.nums_of_files);
        compressedSizeView = (TextView) progressView.findViewById(R.id.total_size_compressed);
        totalSizeView = (TextView) progressView.findViewById(R.id.total_size);
        progressBar = (ProgressBar) progressView.findViewById(R.id.archive_total_progress_bar);
        percentView = (TextView) progressView.findViewById(R.id.precent_completed);

        // A directory cannot be extracted.
        if (new File(archivePath).isDirectory()) {
            ToastHelper.show(context,
                    archivePath + " " + context.getResources().getString(R.string.message_error),
                    Toast.LENGTH_SHORT);
            cancel();
            return;
        }

        // Progress is routed to the views bound below. A text message from the worker is treated
        // as a file conflict: it fills and shows the overwrite dialog, whose answer wakes the
        // waiting worker.
        handler = new BaseTaskHandler(context, this,
                context.getResources().getText(R.string.msg_operation_exception).toString()) {
            @Override
            public void onTextMessage(String errorText) {
                // showOverwritePrompt creates the dialog on first use, so it must run before show
                // or overwriteDialog would still be null.
                showOverwritePrompt(errorText);
                overwriteDialog.show();
            }
        };
        handler.setCountText(completedView);
        handler.setFileCountText(fileCountView);
        handler.setDetailText(fileNameView);
        handler.setProgressBar(progressBar);
        handler.setPercentText(percentView);
        handler.setDoneSizeText(compressedSizeView);
        handler.setSpeedText(totalSizeView);
        handler.setOutputPath(outputPath);
        handler.setArchivePath(archivePath);
        // This ExtractCallback is the monitor both prompts share: the worker waits on it and the
        // password and overwrite dialogs notify it.
        callback = new ExtractCallback(handler, outputPath) {
            @Override
            public void onEntryProgress(final String filePath, long fileSize, int fileType) {
                super.onEntryProgress(filePath, fileSize, fileType);
                // Entry progress arrives on the worker thread, so the label is updated through
                // post; an exception while setting it is ignored.
                progressDialog.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((TextView) (progressView.findViewById(R.id.message))).setText(context.getString(R.string.task_progress_message_name, filePath));
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public String requestPassword() {
                // A known password is reused only when the password dialog exists and its remember
                // option is on. passwordDialog starts null and is only created by
                // showPasswordPrompt, so the first request always shows the dialog.
                if (userPassword != null
                        && passwordDialog != null
                        && passwordDialog.isRemembered()) {
                    return userPassword;
                }
                // The dialog is built and shown on the UI thread while the wait below holds the
                // worker.
                progressDialog.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showPasswordDialog();
                        } catch (Exception e) {

                        }
                    }
                });
                // Block the worker thread until the password dialog notifies this callback.
                try {
                    // this is the ExtractCallback object, the same one the dialog buttons lock and
                    // notify. Cancel and dismiss-by-cancel set userPassword to null and cancel the
                    // callback before notifying, so null comes back on those paths; an interrupt
                    // also ends the wait and returns whatever userPassword holds.
                    synchronized (this) {
                        this.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return userPassword;
            }
        };
    }


    /**
     * Each call creates a fresh ExtractThread. The wrong-password branch calls this from the
     * worker itself, so the retry runs on a new thread and the old one finishes its run. The
     * second argument is the HandlerThread priority.
     */
    private void startExtraction() {
        extracting = true;
        extractThread = new ExtractThread("ArchiveExtract", 5);
        extractThread.start();
    }


    /**
     * Builds the overwrite dialog once and reuses it; later calls only replace the message with
     * the new conflict text. Its listener stores the choice and the apply-to-all flag on the
     * callback before notify, so the worker reads them as soon as it resumes.
     */
    protected void showOverwritePrompt(String errorText) {
        if (overwriteDialog == null) {
            overwriteDialog = new OverwriteDialog(context,
                    new OverwriteDialog.OverwriteListener() {
                        @Override
                        public void onResult(boolean doIt, boolean applyToAll) {
                            callback.setOverwrite(doIt);
                            callback.setApplyToAll(applyToAll);
                            synchronized (callback) {
                                callback.notify();
                            }
                        }
                    }, true);
            overwriteDialog.setTitle(context.getResources().getString(R.string.message_overwrite));
            // Back cancels both the extraction and the progress UI, as the progress dialog's
            // cancel button does.
            overwriteDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        callback.cancel();
                        cancel();
                        return true;
                    }
                    return false;
                }
            });
        }

        overwriteDialog.setMessage(context.getResources().getString(R.string.dialog_file_overwrite) + "\n" + errorText);
    }

    /**
     * Builds the password dialog once and does not show it; showPasswordDialog does that. All
     * three handlers notify the callback so requestPassword's wait returns.
     */
    protected void showPasswordPrompt() {
        if (passwordDialog == null) {
            passwordDialog = new PasswordDialog(context, true, false);
            passwordDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    userPassword = passwordDialog.getPassword();
                    // notify requires holding the monitor of callback, the object the worker waits
                    // on; outside a synchronized block it throws IllegalMonitorStateException.
                    synchronized (callback) {
                        callback.notify();
                        passwordDialog.dismiss();
                    }

                }
            });
            passwordDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.confirm_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The callback is cancelled before notify, so the resumed worker gets null and
                    // the callback already reports cancelled.
                    userPassword = null;
                    synchronized (callback) {
                        callback.cancel();
                        callback.notify();
                        passwordDialog.dismiss();
                    }
                }
            });
            passwordDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    userPassword = null;
                    synchronized (callback) {
                        callback.cancel();
                        callback.notify();
                        passwordDialog.dismiss();
                    }
                }
            });
        }
    }


    /**
     * Reached through requestPassword's post, so creation and show both run on the UI thread.
     */
    private void showPasswordDialog() {
        if (passwordDialog == null) {
            showPasswordPrompt();
        }
        passwordDialog.show();
    }

    /**
     * Runs one extraction pass: plugin check, extraction, clipboard notification, then a
     * media-store insert. The name lists are public and start empty; run only reads errorNames.
     */
    public class ExtractThread extends HandlerThread {
        public List<String> entryNames = new ArrayList<String>();
        public List<String> skippedNames = new ArrayList<String>();
        public List<String> conflictNames = new ArrayList<String>();
        public List<String> errorNames = new ArrayList<String>();

        public int priority = 1;

        public ExtractThread(String name, int priority) {
            super(name, priority);
        }

        @Override
        public void run() {
            // When the seven-zip plugin is needed and missing, run sends the handler what 1 with
            // arg1 11, cancels the UI and extracts nothing.
            if (MimeUtils.needsSevenZipPlugin(archivePath)) {
                if (!SevenZipSupport.checkPlugin(null, SevenZipSupport.ARCHIVE_PLUGIN)) {
                    handler.sendMessage(handler.obtainMessage(1, 11, 0,
                            null));
                    cancel();
                    return;
                }
            }

            // These options go to ArchiveFactory.openWithOptions; the password is whatever
            // userPassword holds now, from startPath or an earlier dialog.
            HashMap<String, String> options = new HashMap<String, String>();
            options.put("charset_name", charsetName);
            options.put("reload", (reload ? "true" : "false"));
            options.put("password", userPassword);

            // A null type leaves the choice to the factory; retries inside extractWithOptions pass
            // the seven-zip type.
            extractWithOptions(options, null);

            // Runs after every return from extractWithOptions, including failures and the
            // wrong-password path that already started a new thread.
            if (archiveType == 1 || archiveType == 3) {
                ClipboardHelper.getInstance().notifyChanged(PathUtils.appendSeparator(outputPath) + "*", 0);
            } else {
                ClipboardHelper.getInstance().notifyChanged(outputPath, 0);
            }

            try {
                // Only a non-empty errorNames list is passed to insertFiles; an insert failure is
                // printed and reported through ErrorUtils.
                if (errorNames.size() > 0) {
                    MediaStoreUtils.insertFiles(errorNames, null);
                }
            } catch (MediaStoreInsertException e) {
                e.printStackTrace();
                ErrorUtils.onMediaStoreError();
            }
        }

        /**
         * Opens and extracts the archive, then reports with one handler message and one logResult
         * call. On failure the exception text selects the outcome: a wrong password restarts on a
         * new thread, an unsupported algorithm or non-WinZip-AES error retries with the seven-zip
         * type when the crypto plugin is present, and the other branches build a message for the
         * final error message. Retries recurse on the same thread and return immediately after.
         */
        private void extractWithOptions(HashMap<String, String> options, String type) {
            JSONObject json = new JSONObject();
            try {
                // The suffix is the text after the last dot; with no dot, lastIndexOf gives -1 and
                // the whole path is used, so "/sdcard/data" yields "/sdcard/data". An empty
                // suffix, as for "a.", is keyed as "5".
                String suffix = archivePath.substring(archivePath.lastIndexOf(".") + 1);
                json.put(TextUtils.isEmpty(suffix) ? String.valueOf(5) : suffix, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Recorded as unfinished before opening; success saves it again with true, while
                // cancellation or any exception deletes the record.
                ArchiveDao.saveArchive(archivePath, outputPath, false);
                archive = ArchiveFactory.openWithOptions(archivePath, options, type);

                if (extractListener != null) {
                    extractListener.onStarted();
                }
                // Only the pre-check dialog in start sets password.
                if (password != null) {
                    archive.setPassword(password);
                }
                // A null or empty selection means every entry is extracted.
                if (selectedEntries == null || selectedEntries.size() == 0) {
                    archive.extractAll(callback);
                } else {
                    archive.extractEntries(selectedEntries, callback);
                }

                if (extractListener != null) {
                    extractListener.onFinished();
                }
                // Success and cancellation both send what 1 with arg1 11; obj is outputPath only
                // on success. errorStatus, 0 or 9, only goes to logResult.
                int errorStatus = 0;
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = 11;

                if (!callback.isCancelled()) {
                    msg.obj = outputPath;
                    ArchiveDao.saveArchive(archivePath, outputPath, true);
                } else {
                    errorStatus = 9;
                    ArchiveDao.deleteArchive(archivePath);
                }

                handler.sendMessage(msg);

                FileTransferUtils.logResult("extract", statsId, json.toString(), true, 0l, errorStatus);
            } catch (Throwable e) {
                e.printStackTrace();
                ArchiveDao.deleteArchive(archivePath);
                String message = e.getMessage();
                if (message == null) {
                    message = e.getClass().getName();
                }
                // userPassword is cleared so the new thread's requestPassword shows the dialog
                // again; the toast is posted through the handler.
                if (message.contains("WRONG PASSWORD")) {
                    userPassword = null;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.show(context,
                                    context.getResources().getString(R.string.msg_wrong_password),
                                    Toast.LENGTH_LONG);
                        }
                    });
                    FileTransferUtils.logResult("extract", statsId, json.toString(), false, 0l, 1);
                    startExtraction();
                    return;
                } else if (message.contains("NOT_SUPPORTED_ENC_ALG") && !message.contains("NOT_SUPPORTED_ENC_ALG_STRENGTH")) {
                    if (!SevenZipSupport.checkPlugin(null, SevenZipSupport.CRYPTO_PLUGIN)) {
                        handler.sendMessage(handler.obtainMessage
                                (1, 11, 0, null));
                        cancel();
                        FileTransferUtils.logResult("extract", statsId, json.toString(), false, 0l, 2);
                        return;
                    } else {
                        // Retries with the same options on this thread; a second failure lands in
                        // the nested call's own catch.
                        extractWithOptions(options, ArchiveConstants.SEVEN_ZIP_TYPE);
                        return;
                    }
                } else if (message.contains("NOT_SUPPORTED_ENC_ALG_STRENGTH")) {
                    // Replaces the token inside the message with localized text and falls through
                    // to the shared error message at the end.
                    message = message.replaceAll("NOT_SUPPORTED_ENC_ALG",
                            context.getResources().getString(R.string.msg_not_supported_crypto_alg_strength));
                    FileTransferUtils.logResult("extract", "", json.toString(), false, 0l, 3);
                } else if (message.contains("not a WinZip AES")) {
                    if (!SevenZipSupport.checkPlugin(null, SevenZipSupport.CRYPTO_PLUGIN)) {
                        handler.sendMessage(handler.obtainMessage
                                (1, 11, 0, null));
                        cancel();
                        return;
                    } else {
                        extractWithOptions(options, ArchiveConstants.SEVEN_ZIP_TYPE);
                        return;
                    }
                } else if (message.contains("rarEncryptedException")) {
                    // The array is an out parameter filled by checkPluginWithState. The task stops
                    // with what 2 and the cannot-continue text when the check returns false or
                    // when sucess[0] comes back true.
                    boolean[] sucess = new boolean[]{false};
                    if (!SevenZipSupport.checkPluginWithState(null, SevenZipSupport.CRYPTO_PLUGIN, sucess)
                            || sucess[0]) {
                        handler.sendMessage(handler.obtainMessage
                                (2, 11, 0, context.getResources().getString(R.string.download_plugin_failure_message_cannot_continue)));
                        FileTransferUtils.logResult("extract", statsId, json.toString(), false, 0l, 4);
                        return;
                    }
                    // With a grid view, this task ends with what 1 and, after the view reloads, a
                    // new CompressCallback with the same settings and listener is started; without
                    // a view the seven-zip retry runs here.
                    if (explorerView != null) {
                        handler.sendMessage(handler.obtainMessage(1, 11, 0, null));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                final File cd = explorerView.getCurrentDir();
                                explorerView.load(new ArchiveFileGridViewWrapper.LoadCallback() {
                                    @Override
                                    public void onLoaded(ArchiveFileGridViewWrapper instance) {
                                        // cd was read before load, so the entry for the previous
                                        // current directory is selected in the reloaded view.
                                        instance.selectEntry(cd.getPath());
                                        instance.refresh();
                                        CompressCallback tempTask = new CompressCallback(instance, context,
                                                archivePath, charsetName, outputPath, startPath, selectedEntries, reload, autoClose, archiveType, dismissListener);
                                        tempTask.setExtractListener(extractListener);
                                        tempTask.start();
                                    }
                                });
                            }
                        });
                    } else {
                        extractWithOptions(options, ArchiveConstants.SEVEN_ZIP_TYPE);
                    }
                    return;
                } else if (message.contains("FILENAME_CONFLICT")) {
                    message = message.replaceAll("FILENAME_CONFLICT",
                            context.getResources().getString(R.string.msg_filename_conflict));
                    FileTransferUtils.logResult("extract", statsId, json.toString(), false, 0l, 5);
                } else if (message.contains("path_create_error")) {
                    message = message.replaceAll("path_create_error",
                            context.getResources().getString(R.string.path_create_error));
                    FileTransferUtils.logResult("extract", statsId, json.toString(), false, 0l, 6);
                } else if (message.contains("Permission denied") && !PathUtils.isSystemPath(archivePath)) {
                    message = context.getResources().getString(R.string.permission_denied_compress_decompress);
                    FileTransferUtils.logResult("extract", statsId, json.toString(), false, 0l, 7);
                } else {
                    // Unmatched errors are also passed to StatisticsManager.reportError with the
                    // exception.
                    FileTransferUtils.logResult("extract", statsId, json.toString(), false, 0l, 8);
                    StatisticsManager.getInstance().reportError("extract", e);
                }
                // Each branch that does not return ends here with what 2 and text shaped as the
                // operation-exception string, then "(", the message and ").".
                handler.sendMessage(handler.obtainMessage(2,
                        context.getResources().getString(R.string.msg_operation_exception) + "(" + message + ")."));
            } finally {
                // Runs on the early returns too; with reload false the handle is not closed here.
                if (reload && archive != null) {
                    archive.close();
                }
            }
        }
    }


    /**
     * When startPath is null and the format supports it, the archive is opened on a plain thread
     * to check encryption before the progress dialog is shown. On this path context must be an
     * Activity because of the cast. An IOException is reported to the user as an operation
     * error.
     */
    public void start() {
        if (startPath == null && MimeUtils.isEncryptableArchive(archivePath)) {
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This local handle is separate from the field archive and is used only
                        // for isEncrypted and checkPassword; it is closed only when reload is
                        // true.
                        final ArchiveHandle archive = ArchiveFactory.open(archivePath, charsetName, reload);
                        if (archive.isEncrypted()) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final PasswordDialog pdg = new PasswordDialog(context, false, true);
                                    pdg.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.confirm_ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    String password = pdg.getPassword();
                                                    // A wrong entry keeps the dialog open with a toast
                                                    // so the user can retry; a correct one is kept in
                                                    // password before the worker starts.
                                                    if (archive.checkPassword(password)) {
                                                        CompressCallback.this.password = password;
                                                        if (reload) {
                                                            archive.close();
                                                        }
                                                        pdg.dismiss();
                                                        progressDialog.show();
                                                        startExtraction();
                                                    } else {
                                                        ToastHelper.show(context, R.string.msg_wrong_password, Toast.LENGTH_LONG);
                                                    }
                                                }
                                            });
                                    pdg.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.confirm_cancel),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    pdg.dismiss();
                                                    if (reload) {
                                                        archive.close();
                                                    }
                                                    // The handler receives what 7; the progress dialog
                                                    // was never shown on this path.
                                                    handler.sendMessage(handler.obtainMessage
                                                            (7));
                                                }
                                            });
                                    pdg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            if (reload) {
                                                archive.close();
                                            }
                                            handler.sendMessage(handler.obtainMessage
                                                    (7));
                                        }
                                    });
                                    pdg.show();
                                }
                            });
                        } else {
                            if (reload) {
                                archive.close();
                            }
                            // startExtraction runs on this plain thread, while show is moved to
                            // the UI thread.
                            startExtraction();
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.show();
                                }
                            });
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendMessage(handler.obtainMessage(2,
                                context.getResources().getString(R.string.msg_operation_exception) + "(" + e.getMessage() + ")."));
                    }
                }
            })).start();
        } else {
            // With a caller-supplied password or a format not treated as encryptable, extraction
            // starts at once and requestPassword covers any password need.
            startExtraction();
            progressDialog.show();
        }
    }

    /**
     * Setting extractThread to null does not stop the thread; that comes from the callback's
     * cancel flag and archive.stop. callback is null when setupDialog returned early for a
     * directory, hence the check. Worker paths call this too, on plugin failure.
     */
    public void cancel() {
        extractThread = null;
        extracting = false;
        if (callback != null && !callback.isCancelled()) {
            callback.cancel();
        }
        if (archive != null && archive.isRunning()) {
            archive.stop();
        }
        progressDialog.dismiss();
    }

    /**
     * onStarted is called on the worker after the archive opens and onFinished only when
     * extraction returns without throwing; a task restarted after a view reload gets the same
     * listener.
     */
    public void setExtractListener(ExtractListener extractListener) {
        this.extractListener = extractListener;
    }

    /**
     * The handler heard that the task ended (done or failed): the progress dialog goes away.
     */
    public void onFinished() {
        // Clears the static flag that startExtraction set.
        extracting = false;
        progressDialog.dismiss();
    }
}
