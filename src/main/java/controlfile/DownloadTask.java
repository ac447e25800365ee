package controlfile;

import com.manager.fs.FileItem;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A background job. While it runs, code on its thread finds it with getCurrent, and hands it
 * messages (such as message 11 with entries found by a listing) through sendMessage.
 * <p>
 * Status goes 1 (waiting) to 2 (running), then ends at 4 (succeeded) or 5 (failed or cancelled);
 * 3 is paused. The outcome is a TaskResult: code 0 is success, any other code tells what went
 * wrong, with optional data.
 */
public abstract class DownloadTask {
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 3;
    public static final int STATUS_SUCCEEDED = 4;
    public static final int STATUS_FAILED = 5;

    public static final int RESULT_SUCCEEDED = 0;
    public static final int RESULT_FAILED = 5;
    public static final int RESULT_CANCELLED = 7;
    public static final int RESULT_EXCEPTION = 10000;

    private static final ThreadLocal<DownloadTask> current = new ThreadLocal<DownloadTask>();

    /**
     * Tasks that have been started and have not ended yet, by id.
     */
    private static final Map<Long, DownloadTask> runningTasks = new HashMap<Long, DownloadTask>();
    private static long nextId = 1;

    private final long id;
    private volatile int status = STATUS_WAITING;
    private volatile boolean cancelled = false;
    private volatile TaskResult result;
    private String description;

    /**
     * Named values describing the task (title, target, sizes...), kept for lists and statistics.
     */
    private JSONObject params = new JSONObject();

    private final List<Object> listeners = new ArrayList<Object>();
    private final List<FileItem> skippedItems = new ArrayList<FileItem>();
    private final Object pauseLock = new Object();

    /**
     * The task's progress, handed to its progress listeners by publishProgress; it also holds the
     * latest values for a view that starts showing the task late.
     */
    public BackupSettings.ProgressInfo progress = new BackupSettings.ProgressInfo();

    /**
     * Step of a task that works in several passes; 0 before the first.
     */
    protected int stage = 0;
    /**
     * Set once the task has its work lined up.
     */
    protected boolean started = false;
    protected boolean restartable = false;
    /**
     * Set by tasks whose work waits in waitWhilePaused, so pause can hold them.
     */
    protected boolean pausable = false;
    protected int taskType = 0;
    /**
     * Time the task was first set up, or -1 before that.
     */
    protected long startTimestamp = -1;
    /**
     * Id of the status-bar notification that follows the task, or 0 while it has none.
     */
    public int notificationId = 0;

    public DownloadTask() {
        synchronized (runningTasks) {
            id = nextId++;
        }
    }

    /**
     * The task running on the calling thread, or null.
     */
    public static DownloadTask getCurrent() {
        return current.get();
    }

    /**
     * The started and not yet ended task with this id, or null.
     */
    public static DownloadTask findById(long id) {
        synchronized (runningTasks) {
            return runningTasks.get(id);
        }
    }

    /**
     * Does the work; true when it succeeded.
     */
    public abstract boolean execute();

    /**
     * Runs the task on a thread of its own. A paused task goes on instead, and a failed one that
     * was not cancelled runs again.
     */
    public void start() {
        if (status == STATUS_PAUSED) {
            resume();
            return;
        }
        if (status == STATUS_FAILED && !cancelled) {
            result = null;
        }
        runTask(true);
    }

    /**
     * Stops the task for good; same as cancel.
     */
    public void stop() {
        cancel();
    }

    /**
     * Runs the task on a new thread when async is true, else on the calling thread and returns
     * once it has ended.
     */
    public void runTask(boolean async) {
        if (async) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runNow();
                }
            }).start();
        } else {
            runNow();
        }
    }

    private void runNow() {
        synchronized (runningTasks) {
            runningTasks.put(id, this);
        }
        DownloadTask outer = current.get();
        current.set(this);
        boolean succeeded = false;
        try {
            if (!cancelled) {
                setStatus(STATUS_RUNNING);
                succeeded = execute();
            }
        } catch (Exception e) {
            result = new TaskResult(RESULT_EXCEPTION, new TaskResult.TaskError(e.toString(), e));
        } finally {
            if (outer != null) {
                current.set(outer);
            } else {
                current.remove();
            }
        }
        if (cancelled) {
            succeeded = false;
        }
        if (result == null || (!succeeded && result.code == RESULT_SUCCEEDED)) {
            result = new TaskResult(succeeded ? RESULT_SUCCEEDED : (cancelled ? RESULT_CANCELLED : RESULT_FAILED), null);
        }
        onPrepare();
        synchronized (runningTasks) {
            runningTasks.remove(id);
        }
        setStatus(succeeded ? STATUS_SUCCEEDED : STATUS_FAILED);
        for (Object listener : copyListeners()) {
            if (listener instanceof DownloadListener) {
                ((DownloadListener) listener).onPostTask(this, succeeded);
            }
        }
    }

    /**
     * Runs after the work, once the result is known and before the final status is reported.
     */
    protected void onPrepare() {
        // the base task has nothing to do here
    }

    /**
     * Asks the task to stop; the work sees it through isCancelled and ends as cancelled.
     */
    public void cancel() {
        onCancel();
    }

    /**
     * Marks the task cancelled. Subclasses that run other tasks for it cancel those as well.
     */
    public void onCancel() {
        cancelled = true;
        if (status != STATUS_SUCCEEDED && status != STATUS_FAILED) {
            result = new TaskResult(RESULT_CANCELLED, null);
        }
        synchronized (pauseLock) {
            // A paused task goes on so that its work, and the workers waiting for a resume, can
            // see the cancel and end.
            if (status == STATUS_PAUSED) {
                setStatus(STATUS_RUNNING);
            }
            pauseLock.notifyAll();
        }
    }

    /**
     * True until the task has ended.
     */
    public boolean canStop() {
        return status != STATUS_SUCCEEDED && status != STATUS_FAILED;
    }

    public boolean supportsPause() {
        return pausable;
    }

    /**
     * Holds a running task at its next waitWhilePaused, with status 3 (paused).
     */
    public void pause() {
        synchronized (pauseLock) {
            if (pausable && status == STATUS_RUNNING) {
                setStatus(STATUS_PAUSED);
            }
        }
    }

    /**
     * Lets a paused task go on, with status 2 (running) again.
     */
    public void resume() {
        synchronized (pauseLock) {
            if (status == STATUS_PAUSED) {
                setStatus(STATUS_RUNNING);
                pauseLock.notifyAll();
            }
        }
    }

    /**
     * Called by the work between steps: returns once the task is not paused, or is cancelled.
     */
    protected void waitWhilePaused() {
        synchronized (pauseLock) {
            while (status == STATUS_PAUSED && !cancelled) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isRunning() {
        return status == STATUS_RUNNING;
    }

    public boolean isRestartable() {
        return restartable;
    }

    public long getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Changes the status and tells the status listeners, old status first.
     */
    public void setStatus(int newStatus) {
        int oldStatus = status;
        status = newStatus;
        if (oldStatus == newStatus) {
            return;
        }
        for (Object listener : copyListeners()) {
            if (listener instanceof TaskStatusListener) {
                ((TaskStatusListener) listener).onTaskStatusChange(this, oldStatus, newStatus);
            }
        }
    }

    /**
     * The outcome recorded so far: the last result code reported, or null before any.
     */
    public TaskResult getResult() {
        return result;
    }

    /**
     * Records the outcome directly, without going through onMessage, so a subclass that reads
     * some codes as progress does not take it for one.
     */
    public void reportError(int code, Object data) {
        result = new TaskResult(code, data);
    }

    /**
     * Notes an item the task left out.
     */
    protected void reportSkipped(FileItem item) {
        synchronized (skippedItems) {
            skippedItems.add(item);
        }
    }

    public List<FileItem> getSkippedItems() {
        synchronized (skippedItems) {
            return new ArrayList<FileItem>(skippedItems);
        }
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public JSONObject getParams() {
        return params;
    }

    /**
     * Takes over the given values, so a helper task describes itself like its parent.
     */
    public void setParams(JSONObject params) {
        this.params = params == null ? new JSONObject() : params;
    }

    /**
     * Stores one named value; a null value removes the name.
     */
    public void putInfo(String name, Object value) {
        try {
            params.put(name, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first stored value of this type, or null.
     */
    public <T> T getParam(Class<T> type) {
        Iterator<String> names = params.keys();
        while (names.hasNext()) {
            Object value = params.opt(names.next());
            if (type.isInstance(value)) {
                return type.cast(value);
            }
        }
        return null;
    }

    public void addListener(TaskStatusListener listener) {
        addListenerObject(listener);
    }

    public void addListener(DownloadListener listener) {
        addListenerObject(listener);
    }

    public void addListener(BackupSettings listener) {
        addListenerObject(listener);
    }

    public void removeListener(TaskStatusListener listener) {
        removeListenerObject(listener);
    }

    public void removeListener(DownloadListener listener) {
        removeListenerObject(listener);
    }

    public void removeListener(BackupSettings listener) {
        removeListenerObject(listener);
    }

    private void addListenerObject(Object listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    private void removeListenerObject(Object listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * The listeners of the given type, such as the one that answers a copy's questions.
     */
    protected <T> List<T> getListeners(Class<T> type) {
        List<T> result = new ArrayList<T>();
        for (Object listener : copyListeners()) {
            if (type.isInstance(listener)) {
                result.add(type.cast(listener));
            }
        }
        return result;
    }

    private List<Object> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<Object>(listeners);
        }
    }

    /**
     * Hands the progress to the progress listeners.
     */
    public void publishProgress(BackupSettings.ProgressInfo info) {
        for (Object listener : copyListeners()) {
            if (listener instanceof BackupSettings) {
                ((BackupSettings) listener).onProgress(this, info);
            }
        }
    }

    public void sendMessage(int msgId, Object... params) {
        onMessage(msgId, params);
    }

    /**
     * Receives the task's messages. Here 1 and 2 (progress of a count or of bytes), 10 and 11
     * (progress mode, an entry found by a listing) and 14 (bytes of one segment of a file copied
     * in parts) are notices for the tasks that expect them; any other id is an outcome code,
     * recorded as the result with the first parameter as its data.
     */
    public void onMessage(int msgId, Object... params) {
        switch (msgId) {
            case 1:
            case 2:
            case 10:
            case 11:
            case 14:
                break;
            default:
                result = new TaskResult(msgId, params == null || params.length == 0 ? null : params[0]);
                break;
        }
    }
}
