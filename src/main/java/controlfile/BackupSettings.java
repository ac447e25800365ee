package controlfile;

/**
 * Listens to a task's progress.
 */
public interface BackupSettings {

    void onProgress(DownloadTask task, ProgressInfo info);

    /**
     * A task's progress: totals, what is done so far and where the task is.
     */
    class ProgressInfo {
        /** -1 until counted. */
        public long totalCount = -1;
        public long totalSize = -1;
        public long doneCount = 0;
        public long doneSize = 0;
        /** Progress inside the item being handled. */
        public long subProgress = 0;
        public long subTotal = 0;
        /** Bytes per second. */
        public int speed = 0;
        public String currentPath;
        public String message;
        public int phase = 0;
        public int mode = 0;
        public boolean sizeKnown = false;
        public boolean remote = false;
        public boolean finished = false;
    }
}
