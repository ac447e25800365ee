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
        /** Files among the items, for tasks that count folders apart. */
        public long fileCount = 0;
        /** Progress inside the item being handled. */
        public long subProgress = 0;
        public long subTotal = 0;
        /** Bytes of a second pass, such as removing the sources of a move. */
        public long deleteTotal = 0;
        public long deleteCompleted = 0;
        /** Bytes per second. */
        public int speed = 0;
        public String currentPath;
        /** Name of the item being handled, shown instead of the one in currentPath. */
        public String currentName;
        /** What the task works on, in words, such as the names of the items. */
        public String title;
        public String message;
        /** 1 counting, 2 working, 3 removing the sources, 4 connecting. */
        public int state = 0;
        /** Pass of a task that works in several passes; 0 before the first. */
        public int stage = 0;
        public int mode = 0;
        public boolean sizeKnown = false;
        public boolean remote = false;
        public boolean finished = false;
        /** Set once the work on the items has begun. */
        public boolean started = false;
        /** Progress is shown in bytes; otherwise in items. */
        public boolean showSize = true;
        public boolean showSpeed = true;
        public boolean showCount = true;
        public boolean showTimeRemaining = true;
        /** Whether the source and target folders are shown. */
        public boolean fromToShown = true;
        /** Whether the result is opened once the task is done. */
        public boolean autoOpen = true;
    }
}
