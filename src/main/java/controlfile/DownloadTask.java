package controlfile;

/**
 * A background job. While it runs, code on its thread finds it with getCurrent, and hands it
 * messages (such as message 11 with entries found by a listing) through sendMessage.
 */
public abstract class DownloadTask {
    private static final ThreadLocal<DownloadTask> current = new ThreadLocal<DownloadTask>();

    /**
     * The task running on the calling thread, or null.
     */
    public static DownloadTask getCurrent() {
        return current.get();
    }

    /**
     * Does the work; true when it succeeded.
     */
    public abstract boolean execute();

    /**
     * Runs the task on a thread of its own.
     */
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                current.set(DownloadTask.this);
                try {
                    execute();
                } finally {
                    current.remove();
                }
            }
        }).start();
    }

    public void sendMessage(int msgId, Object... params) {
        onMessage(msgId, params);
    }

    /**
     * Receives the task's messages; a task that expects none ignores them.
     */
    public void onMessage(int msgId, Object... params) {
    }
}
