/*
 * Decrypts a batch of files in two stages: an EncryptedFileFilter scan first walks the chosen
 * items on the calling thread and collects every path ending in ".eslock", then execute decrypts
 * each collected file with FileDecryptor, using the password from the task's Credentials
 * parameter. While the loop runs, a background thread republishes the shared progress object about
 * once a second, until the volatile finished flag is set in the finally block. Output paths, media
 * bookkeeping lists and scan flags build up in fields during the loop. updateMediaStore reads
 * those lists.
 */
package controlfile;

import android.app.Activity;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.utils.ErrorUtils;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileSystem;
import com.manager.fs.FileItem;
import com.manager.fs.impl.media.MediaStoreInsertException;
import com.manager.fs.impl.media.MediaStoreUtils;
import com.manager.fs.util.EncryptException;
import com.manager.fs.util.FileDecryptor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DecryptTask extends DownloadTask {

    /**
     * scanFile fills folderPaths, filePaths, mediaPaths and mediaFolders for media outputs only;
     * outputPaths gets every successful output, media or not.
     */
    private List<String> folderPaths = new ArrayList<>();
    private List<String> filePaths = new ArrayList<>();
    private List<String> mediaPaths = new ArrayList<>();
    private List<String> encryptedNames = new ArrayList<>();
    private List<String> mediaFolders = new ArrayList<>();
    private List<String> outputPaths = new ArrayList<>();

    private List<FileItem> sourceFiles;
    /**
     * Starts at 1 and each media scan result is ORed in, so a bit once set stays set.
     */
    private int scanResult = 1;
    private String firstOutputPath = null;
    private Activity context;

    /**
     * Written by the task thread and read by the progress thread, hence volatile.
     */
    private volatile boolean finished = false;

    /**
     * Stays null until prepareDecryption runs, which is why cancel checks it.
     */
    EncryptedFileFilter filter = null;

    public DecryptTask(Activity context, List<FileItem> sourceFiles) {
        this.context = context;
        this.sourceFiles = sourceFiles;
        final int count = this.sourceFiles.size();
        StringBuilder names = new StringBuilder();
        // Joins names with " , " and stops after the fifth: seven items give "a , b , c , d , e ,
        // ...", while exactly five give "a , b , c , d , e" because the last-item break comes
        // first.
        for (int i = 0; i < count; i++) {
            FileItem fileItem = this.sourceFiles.get(i);
            names.append(fileItem.getName());
            if ((i + 1) == count) {
                break;
            }
            names.append(" , ");
            if (i >= 4) {
                names.append("...");
                break;
            }
        }
        progress.title = names.toString();
        progress.showSpeed = false;
        progress.showTimeRemaining = false;
    }

    @Override
    public boolean execute() {
        List<String> wrongPassItemNames = new ArrayList<>();
        boolean result = false;

        try {
            // Failures here have already been reported through onMessage.
            if (!prepareDecryption()) {
                return false;
            }
            finished = false;
            publishProgress(progress);
            TaskParams.Credentials credentials = getParam(TaskParams.Credentials.class);
            // Reported as status 1 before the progress thread starts; the finally block still runs
            // and notifies with an empty outputPaths.
            if (credentials.password == null) {
                onMessage(1, (Object) null);
                return false;
            }

            // Start updating progress
            Thread th = new Thread() {
                private int updateIntervalMS = 1000;

                @Override
                public void run() {
                    while (!finished) {
                        try {
                            Thread.sleep(updateIntervalMS);
                        } catch (Exception e) {
                        }
                        publishProgress(progress);
                    }
                }

            };
            th.start();

            for (int i = 0; i < filter.encryptedFiles.size(); i++) {
                // Checked before each file; the early return still passes through finally, so
                // files decrypted so far are announced.
                if (isCancelled()) {
                    return false;
                }
                final FileItem encryptedFile = filter.encryptedFiles.get(i);
                progress.currentName = encryptedFile.getName();
                publishProgress(progress);
                FileDecryptor decryptor = new FileDecryptor(encryptedFile, credentials.password,
                        credentials.decryptOption);
                try {
                    result = decryptor.decrypt();
                } catch (EncryptException e) {
                    JSONObject jsonObject = new JSONObject();
                    // Matched on the exact message text; a wrong password records the name and
                    // moves on, so the remaining files are still tried.
                    if ("Password is incorrect".equals(e.getMessage())) {
                        // remember the file; a wrong password is reported after the loop
                        wrongPassItemNames.add(encryptedFile.getName());
                        try {
                            // decrypt fail with wrong password, sd_decrypt_fail : 0
                            jsonObject.put("sd_decrypt_fail", 0);
                            StatisticsManager.getInstance().logEvent("encrypt_lb", jsonObject);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        continue;
                    } else {
                        // Any other EncryptException is logged with 1 and the file is skipped,
                        // without an error message for it.
                        try {
                            // decrypt fail with other reason, sd_decrypt_fail : 1
                            jsonObject.put("sd_decrypt_fail", 1);
                            StatisticsManager.getInstance().logEvent("encrypt_lb", jsonObject);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        continue;
                    }
                }
                // A false return without an exception stops all remaining files.
                if (!result) {
                    // unknown error -> abort
                    return false;
                }

                // Keeps only the first successful output.
                if (firstOutputPath == null) {
                    firstOutputPath = decryptor.getOutputPath();
                }

                // Only sources on a media path are queued for MediaStore removal and their outputs
                // scanned.
                if (PathUtils.isMediaPath(encryptedFile.getPath())) {
                    encryptedNames.add(encryptedFile.getPath());
                    scanResult = scanResult
                            | ErrorUtils.scanFile(new File(decryptor.getOutputPath())
                            , folderPaths, filePaths, mediaPaths, mediaFolders);
                }
                outputPaths.add(decryptor.getOutputPath());

                // Set only after a success, so skipped files leave the count behind the loop
                // index.
                progress.doneCount = i + 1;
            }
            // A single wrong password makes the whole task return false with one message, though
            // the other files may have been decrypted and are still announced in finally.
            if (wrongPassItemNames.size() > 0) {
                Exception e = new Exception(FileExplorerApplication.getInstance().getResources().getString(R.string.msg_wrong_password));
                onMessage(10000, new TaskResult.TaskError(e.getMessage(), e));
                return false;
            }
            onMessage(0, (Object) null);
        } catch (Exception e) {
            e.printStackTrace();
            onMessage(10000, new TaskResult.TaskError(e.getMessage(), e));
        } finally {
            // Runs on every exit path: it stops the progress thread and passes along whatever
            // outputs were produced.
            finished = true;
            TransferManager.getInstance().notifyFilesChanged(outputPaths);
        }
        return result;
    }

    private boolean prepareDecryption() {
        // The scan shares the task's listener but has its own progress publishing switched off, so
        // only this task's progress reaches the listener.
        filter = new EncryptedFileFilter(sourceFiles, FileSystem.getInstance(context));
        filter.setListener(getListener());
        filter.setNotifyEnabled(false);
        // Blocks until the scan ends; any status other than 4 forwards the filter's result code
        // and data as this task's message.
        int kind = filter.runSync();
        if (kind != 4) {
            TaskResult r = filter.getResult();
            onMessage(r.code, r.data);
            return false;
        }
        if (filter.encryptedFiles.size() == 0) {
            Exception e = new Exception(
                    FileExplorerApplication.getInstance().getResources().getString(R.string.no_encrypted_files));
            onMessage(10000, new TaskResult.TaskError(e.getMessage(), e));
            return false;
        }
        // Both counts equal the number of encrypted files found, not the number of items selected.
        progress.totalCount = filter.encryptedFiles.size();
        progress.fileCount = filter.encryptedFiles.size();
        return true;
    }

    @Override
    public void onMessage(int status, Object... params) {
        switch (status) {
            // Both params must be Long, or the casts throw.
            case 9: {
                // progress of the current item: done, total
                progress.subProgress = (Long) params[0];
                progress.subTotal = (Long) params[1];
                break;
            }
            case 2: {
                // bytes processed and the name of the current item
                progress.doneSize += (Long) params[0];
                progress.currentName = (String) params[1];
                break;
            }
            // Other statuses, including 0, 1 and 10000 sent by execute, go to the parent.
            default:
                super.onMessage(status, params);
        }
    }

    @Override
    public void cancel() {
        // Stops a scan that is still running; before prepareDecryption there is nothing to stop.
        if (filter != null) {
            filter.cancel();
        }
        super.cancel();
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // Runs the MediaStore update after the parent's preparation.
        updateMediaStore();
    }

    protected void updateMediaStore() {
        try {
            // Encrypted source entries are removed before the media folders are inserted; only an
            // insert failure is caught and reported through ErrorUtils.
            MediaStoreUtils.removeFileEntries(encryptedNames);
            MediaStoreUtils.insertFiles(mediaFolders, null);
        } catch (MediaStoreInsertException e) {
            e.printStackTrace();
            ErrorUtils.onMediaStoreError();
        }
    }

    /**
     * The listener that shows this task's progress, or null.
     */
    public BackupSettings getListener() {
        // Takes the first BackupSettings listener, so any further ones are not passed to the scan.
        List<BackupSettings> listeners = getListeners(BackupSettings.class);
        return listeners.isEmpty() ? null : listeners.get(0);
    }

    public String getFirstOutputPath() {
        return firstOutputPath;
    }

    public List<FileItem> getSourceFiles() {
        return sourceFiles;
    }

    public List<String> getOutputPaths() {
        return outputPaths;
    }

    @Override
    public boolean canStop() {
        // Always false.
        return false;
    }

    /**
     * A FolderSizeTask whose shouldScan hook records encrypted files while the folder walk runs.
     */
    static class EncryptedFileFilter extends FolderSizeTask {

        /**
         * Filled in scan order and read directly by DecryptTask after runSync returns.
         */
        List<FileItem> encryptedFiles = new ArrayList<>();
        private boolean notifyEnabled = true;

        public EncryptedFileFilter(List<FileItem> fileItems, FileSystem fileSystem) {
            super(fileItems, fileSystem, false);
        }

        /**
         * The scan reports to the listener of the task it works for.
         */
        void setListener(BackupSettings listener) {
            if (listener != null) {
                addListener(listener);
            }
        }

        /**
         * Whether the scan's own progress goes to its listeners.
         */
        void setNotifyEnabled(boolean enabled) {
            notifyEnabled = enabled;
        }

        @Override
        public void publishProgress(BackupSettings.ProgressInfo info) {
            // Turned off by DecryptTask so the scan does not overwrite the task's progress
            // display.
            if (notifyEnabled) {
                super.publishProgress(info);
            }
        }

        /**
         * Scans on the calling thread; returns the status it ended with.
         */
        int runSync() {
            runTask(false);
            return getStatus();
        }

        @Override
        protected boolean shouldScan(FileItem file) {
            String name = file.getPath();
            // Case-sensitive suffix test on the full path; returning true keeps every item in the
            // scan, matched or not.
            if (name.endsWith(".eslock")) {
                encryptedFiles.add(file);
            }
            return true;
        }
    }

}
