package controlfile;

/**
 * Values a task is given through its params (DownloadTask.putInfo) and finds again by their type
 * (DownloadTask.getParam).
 */
public class TaskParams {

    /**
     * Asks a copy to leave out files that already exist at the target.
     */
    public static class SkipExisting {
        public final boolean skip;

        public SkipExisting(boolean skip) {
            this.skip = skip;
        }
    }
}
