package controlfile;

import java.io.File;

/**
 * The extraction's side of an archive task: it hands the progress to the task's handler
 * (message 4 start, 5 the entry in work, 6 bytes done, 3 a file in the way), asks for a password
 * and for overwrite answers, and can be cancelled. A worker waiting for an answer sleeps on this
 * object; the dialog that gets the answer sets it and notifies this object.
 */
public class ExtractCallback {
    protected final BaseTaskHandler handler;
    protected final String outputPath;
    private volatile boolean cancelled;
    private volatile boolean overwrite;
    private volatile boolean applyToAll;
    private volatile boolean answered;
    private int entriesDone;
    private long lastReported;

    public ExtractCallback(BaseTaskHandler handler, String outputPath) {
        this.handler = handler;
        this.outputPath = outputPath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * The extraction starts with this many files of this total size.
     */
    public void onStart(int fileCount, long totalSize) {
        entriesDone = 0;
        lastReported = 0;
        handler.fileCount = fileCount;
        handler.totalSize = totalSize;
        handler.doneSize = 0;
        handler.sendEmptyMessage(4);
    }

    /**
     * An entry is being written to filePath; fileType is its MimeUtils type. The handler's count
     * field shows how many entries are done.
     */
    public void onEntryProgress(String filePath, long fileSize, int fileType) {
        entriesDone++;
        handler.summaryText = new File(filePath).getName();
        handler.errorCount = entriesDone;
        handler.sendEmptyMessage(5);
    }

    /**
     * doneSize bytes of the total are written; the handler hears of it about every percent.
     */
    public void onBytes(long doneSize, long totalSize) {
        handler.doneSize = doneSize;
        long step = Math.max(totalSize / 100, 64 * 1024);
        if (doneSize - lastReported >= step || doneSize >= totalSize) {
            lastReported = doneSize;
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * The password for encrypted entries; null when none can be had. Tasks that can ask the user
     * override it.
     */
    public String requestPassword() {
        return null;
    }

    /**
     * Whether the file at path, which is in the way, is to be replaced. Unless an earlier answer
     * was for all files, the handler shows the question (message 3) and the worker waits for
     * setOverwrite.
     */
    public boolean confirmOverwrite(String path) {
        if (applyToAll && answered) {
            return overwrite;
        }
        answered = false;
        handler.sendMessage(handler.obtainMessage(3, path));
        synchronized (this) {
            while (!answered && !cancelled) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    cancel();
                }
            }
        }
        return overwrite && !cancelled;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
        this.answered = true;
    }

    public void setApplyToAll(boolean applyToAll) {
        this.applyToAll = applyToAll;
    }

    /**
     * Stops the extraction after the entry in work; a worker waiting for an answer wakes up.
     */
    public void cancel() {
        cancelled = true;
        synchronized (this) {
            notifyAll();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
