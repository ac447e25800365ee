package controlfile;

/**
 * Told once a task has finished running.
 */
public interface DownloadListener {
    void onPostTask(DownloadTask task, boolean success);
}
