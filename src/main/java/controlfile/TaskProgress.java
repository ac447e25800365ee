package controlfile;

import android.os.Message;

/**
 * The progress of an archive task, told to a BaseTaskHandler in its message codes: 4 start (file
 * count and total size), 6 progress (bytes done), 5 summary (the file being added and how many
 * files were reached), 1 finished
 * (arg1 10: an archive was made, obj its name), 2 error (obj the message), 7 stopped. It also
 * holds the cancel flag the task checks between steps.
 */
public class TaskProgress {
    private final BaseTaskHandler handler;
    private volatile boolean cancelled = false;
    private long totalSize = 0;
    private long lastPercent = -1;
    private int filesStarted = 0;

    public TaskProgress(BaseTaskHandler handler) {
        this.handler = handler;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Asks the task to stop at its next step; the handler hears message 7.
     */
    public synchronized void cancel() {
        if (!cancelled) {
            cancelled = true;
            handler.sendEmptyMessage(7);
        }
    }

    /**
     * The work on count files of totalSize bytes in all begins; name is what is made.
     */
    public void start(String name, int count, long totalSize) {
        this.totalSize = totalSize;
        handler.titleText = name;
        handler.fileCount = count;
        // the handler divides by the total, so an empty selection counts as one byte
        handler.totalSize = totalSize > 0 ? totalSize : 1;
        handler.doneSize = 0;
        handler.sendEmptyMessage(4);
    }

    /**
     * percent (0 to 100) of the total is done.
     */
    public void setProgress(long percent) {
        // the views change only with the percent, so the same one is not sent twice
        if (percent == lastPercent) {
            return;
        }
        lastPercent = percent;
        handler.doneSize = totalSize * percent / 100;
        handler.sendEmptyMessage(6);
    }

    /**
     * The file named name, of size bytes, is being added now.
     */
    public void setCurrentFile(String name, long size) {
        filesStarted++;
        handler.summaryText = name;
        // the summary's count is shown beside the file count, as the files reached so far
        handler.errorCount = filesStarted;
        handler.sendEmptyMessage(5);
    }

    /**
     * The archive at path is made.
     */
    public void finish(String path) {
        handler.doneSize = totalSize;
        Message msg = handler.obtainMessage(1, 10, 0, new java.io.File(path).getName());
        handler.sendMessage(msg);
    }

    /**
     * The task failed with this message.
     */
    public void fail(String message) {
        handler.sendMessage(handler.obtainMessage(2, message));
    }
}
