/*
 * Runs as a DownloadTask: execute flattens the sources into files not yet encrypted, sums their
 * sizes for the progress totals, then encrypts them one at a time and records each output path.
 * Messages 9 and 2 reaching onMessage update the current file's progress and the bytes done, and
 * other ids go to the base class. The output paths gathered so far are reported through
 * TransferManager in a finally block, so they go out on cancel and on an early stop too.
 */
package controlfile;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.fs.FileItem;
import com.manager.fs.impl.local.LocalFile;
import com.manager.fs.util.EncryptException;
import com.manager.fs.util.FileEncryptor;
import com.manager.explorer.util.PathUtils;
import com.velvatra.exfile.explorer.exmanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Encrypts the chosen files, and the files in the chosen folders, each into an ".eslock" file
 * next to it (FileEncryptor). Files that are encrypted already are left as they are. A file that
 * fails does not stop the others; the first failure is the task's error.
 */
public class EncryptTask extends DownloadTask {

    private final List<FileItem> sourceFiles;
    private final String password;
    private final boolean encryptFileName;
    /**
     * Holds only the outputs of files whose encrypt call returned true; filled during execute.
     */
    private final List<String> outputPaths = new ArrayList<String>();

    public EncryptTask(List<FileItem> sourceFiles, String password, boolean encryptFileName) {
        this.sourceFiles = sourceFiles;
        this.password = password;
        this.encryptFileName = encryptFileName;
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < sourceFiles.size(); i++) {
            if (i > 0) {
                names.append(" , ");
            }
            // With seven sources the title reads "a , b , c , d , e , ...": the separator is added
            // before the ellipsis, then the loop stops.
            if (i >= 5) {
                names.append("...");
                break;
            }
            names.append(sourceFiles.get(i).getName());
        }
        progress.title = names.toString();
        progress.showSpeed = false;
        progress.showTimeRemaining = false;
        setDescription(FileExplorerApplication.getInstance().getString(R.string.action_encrypt));
    }

    @Override
    public boolean execute() {
        List<File> files = new ArrayList<File>();
        for (FileItem item : sourceFiles) {
            collect(new File(item.getPath()), files);
        }
        long totalSize = 0;
        for (File file : files) {
            totalSize += file.length();
        }
        // Both counts are the file total, and the sizes are summed up front, so sizeKnown is set
        // before any file is worked on.
        progress.totalCount = files.size();
        progress.fileCount = files.size();
        progress.totalSize = totalSize;
        progress.sizeKnown = true;
        publishProgress(progress);

        EncryptException failure = null;
        try {
            for (int i = 0; i < files.size(); i++) {
                // Checked before each file; returning here skips the failure report, though the
                // finally block still runs.
                if (isCancelled()) {
                    return false;
                }
                File file = files.get(i);
                progress.currentName = file.getName();
                publishProgress(progress);
                FileEncryptor encryptor = new FileEncryptor(new LocalFile(file), password, encryptFileName);
                try {
                    // A false result ends the whole task at once with no error message, while an
                    // EncryptException only records the first failure and moves on.
                    if (!encryptor.encrypt()) {
                        return false;
                    }
                    outputPaths.add(encryptor.getOutputPath());
                } catch (EncryptException e) {
                    if (failure == null) {
                        failure = e;
                    }
                }
                // Counts the files tried, failed ones included.
                progress.doneCount = i + 1;
                publishProgress(progress);
            }
        } finally {
            TransferManager.getInstance().notifyFilesChanged(outputPaths);
        }
        if (failure != null) {
            onMessage(RESULT_EXCEPTION, new TaskResult.TaskError(failure.getMessage(), failure));
            return false;
        }
        return true;
    }

    /**
     * The files of a file or folder that are not encrypted yet.
     */
    private static void collect(File file, List<File> files) {
        if (file.isDirectory()) {
            // listFiles gives null for a folder it cannot read; such a folder adds nothing.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    collect(child, files);
                }
            }
        } else if (file.isFile() && !PathUtils.isLockedFile(file.getPath())) {
            files.add(file);
        }
    }

    @Override
    public void onMessage(int msgId, Object... params) {
        switch (msgId) {
            case 9:
                // progress of the current file: done, total
                progress.subProgress = (Long) params[0];
                progress.subTotal = (Long) params[1];
                publishProgress(progress);
                break;
            case 2:
                // bytes of a finished file and its name
                progress.doneSize += (Long) params[0];
                progress.currentName = (String) params[1];
                publishProgress(progress);
                break;
            default:
                super.onMessage(msgId, params);
        }
    }

    public List<String> getOutputPaths() {
        // Returns the live list, not a copy; it is complete only after execute ends.
        return outputPaths;
    }
}
