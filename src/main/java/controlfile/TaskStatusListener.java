package controlfile;

/**
 * Told each time a task moves from one status to another.
 */
public interface TaskStatusListener {
    void onTaskStatusChange(DownloadTask task, int oldStatus, int newStatus);
}
