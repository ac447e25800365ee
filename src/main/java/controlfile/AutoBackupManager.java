/*
 * Runs periodic background copies of four file categories (image, video, audio, document) into a
 * folder under the configured backup root. scheduleJob posts one delayed message per category to a
 * private handler thread. handleMessage then records the run time, starts a transfer of the
 * category's saved folders and re-arms the timer, so each enabled category runs about every two
 * hours. Running transfers, their mapped states and the screen registered per category are kept in
 * maps keyed by category id. State changes are pushed to that screen and persisted through
 * AppSettings2.
 */
package controlfile;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.utils.FileTransferUtils;
import com.manager.fs.FileItem;
import com.manager.fs.FileSystem;
import com.manager.fs.impl.local.LocalFileCreator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoBackupManager implements Handler.Callback {

    /**
     * Minimum gap between two runs of one category: 2 h = 7,200,000 ms.
     */
    private static final long DEF_SCHEDUL_TIME = 2 * 60 * 60 * 1000L;

    /**
     * Category ids, used as map keys, in settings lookups and as the from argument of the public
     * methods.
     */
    private static final int BACKUP_FROM_IMAGE = 1;
    private static final int BACKUP_FROM_VIDEO = 2;
    private static final int BACKUP_FROM_AUDIO = 3;
    private static final int BACKUP_FROM_DOCUMENT = 4;

    /**
     * Mapped state of a failed transfer, as produced by toBackupState; rescheduleCompletedJobs
     * only retries categories in this state.
     */
    private static final int STATE_AUTOBACKUP_FAILED = 14;

    /**
     * Volatile so the double-checked lazy creation in getInstance publishes a fully built object.
     */
    private static volatile AutoBackupManager sInstance;
    /**
     * Screen registered per category, guarded by mLock; the two maps below use themselves as
     * locks.
     */
    private final Map<Integer, BackupTask> mBackupTasks = new HashMap<>();
    /**
     * Latest transfer started per category; an entry stays until cancelJob removes it or a new run
     * replaces it.
     */
    private final Map<Integer, TransferTask> mBackupJobs = new HashMap<>();
    /**
     * In-memory mapped state per category; setState also persists it, but getState reads only this
     * map.
     */
    private final Map<Integer, Integer> mBackupStates = new HashMap<>();

    private final Object mLock = new Object();

    private Handler mHandler;


    private AutoBackupManager() {
        // A dedicated looper thread runs handleMessage, so transfers are started off the caller's
        // thread; the thread must be started before getLooper can hand back its looper.
        HandlerThread thread = new HandlerThread("auto-back-up");
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
        mHandler = new Handler(thread.getLooper(), this);
    }

    public static AutoBackupManager getInstance() {
        if (sInstance == null) {
            synchronized (AutoBackupManager.class) {
                if (sInstance == null) {
                    sInstance = new AutoBackupManager();
                }
            }
        }

        return sInstance;
    }

    // TASK
    public void setTask(int from, BackupTask task) {
        // One screen per category: a second call replaces the first. The screen receives timer
        // ticks, state changes and progress until removeTask.
        synchronized (mLock) {
            mBackupTasks.put(from, task);
        }
    }

    public void removeTask(int from) {
        synchronized (mLock) {
            if (mBackupTasks.containsKey(from)) {
                mBackupTasks.remove(from);
            }
        }
    }

    public BackupTask getTask(int from) {
        synchronized (mLock) {
            if (mBackupTasks.containsKey(from)) {
                return mBackupTasks.get(from);
            } else {
                return null;
            }
        }
    }

    // STATE
    public int getState(int from) {
        // Returns -1 when no state has been set for the category since the process started.
        synchronized (mBackupStates) {
            if (mBackupStates.containsKey(from)) {
                return mBackupStates.get(from);
            } else {
                return -1;
            }
        }
    }

    public void setState(int from, int state) {
        synchronized (mBackupStates) {
            mBackupStates.put(from, state);
        }

        // Persisted outside the lock; getState never reads this stored copy back.
        AppSettings2.getInstance().setBackupState(from, state);
    }

    // JOB
    public BackupSettings.ProgressInfo getJobConfig(int from) {
        // Progress snapshot of the category's latest recorded transfer, or null if none is
        // recorded.
        synchronized (mBackupJobs) {
            if (mBackupJobs.containsKey(from)) {
                return mBackupJobs.get(from).getState();
            } else {
                return null;
            }
        }
    }

    /**
     * Result of the latest recorded transfer. It is null when none was started or cancelJob
     * removed it; rescheduleCompletedJobs reads its code.
     */
    public TaskResult getJobStatus(int from) {
        synchronized (mBackupJobs) {
            if (mBackupJobs.containsKey(from)) {
                return mBackupJobs.get(from).getResult();
            }
        }

        return null;
    }

    /**
     * Arms all four categories with their normal delay; scheduleJob skips any that are disabled.
     */
    public void startAllJobs() {
        scheduleJob(BACKUP_FROM_IMAGE, false);
        scheduleJob(BACKUP_FROM_VIDEO, false);
        scheduleJob(BACKUP_FROM_AUDIO, false);
        scheduleJob(BACKUP_FROM_DOCUMENT, false);
    }

    /**
     * Disabled or unknown ids return here, so exactly one case below always matches. The stored
     * time is the last run time, written by handleMessage when a run starts.
     */
    public void scheduleJob(int from, boolean force) {
        if (!isEnabled(from)) {
            return;
        }

        long lastBackupTime = 0L;

        int message = -1;

        switch (from) {
            case BACKUP_FROM_IMAGE: {
                lastBackupTime = AppSettings2.getInstance().getImageBackupTime();
                message = MESSAGE_BACKUP_IMAGE;
                break;
            }
            case BACKUP_FROM_VIDEO: {
                lastBackupTime = AppSettings2.getInstance().getVideoBackupTime();
                message = MESSAGE_BACKUP_VIDEO;
                break;
            }
            case BACKUP_FROM_AUDIO: {
                lastBackupTime = AppSettings2.getInstance().getAudioBackupTime();
                message = MESSAGE_BACKUP_AUDIO;
                break;
            }
            case BACKUP_FROM_DOCUMENT: {
                lastBackupTime = AppSettings2.getInstance().getDocumentBackupTime();
                message = MESSAGE_BACKUP_DOCUMENT;
                break;
            }
        }

        long now = System.currentTimeMillis();
        long delayMs = 0;

        // Example: a last run 30 min ago gives 7,200,000 − 1,800,000 = 5,400,000 ms (90 min). A
        // last run 3 h ago, or exactly 2 h ago, gives 0 and runs at once.
        if (!force) {
            delayMs = now - lastBackupTime;
            delayMs = delayMs >= DEF_SCHEDUL_TIME ? 0 : (DEF_SCHEDUL_TIME - delayMs);
        }

        // Dropping any pending message first keeps at most one queued run per category, so
        // repeated calls move the timer instead of stacking runs.
        mHandler.removeMessages(message);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(message), delayMs);
    }

    /**
     * Per-category enable flags from AppSettings2; any other id reads as disabled.
     */
    private boolean isEnabled(int from) {
        AppSettings2 appSettings = AppSettings2.getInstance();

        boolean result = false;

        switch (from) {
            case BACKUP_FROM_IMAGE: {
                result = appSettings.isImageBackupEnabled();
                break;
            }
            case BACKUP_FROM_VIDEO: {
                result = appSettings.isVideoBackupEnabled();
                break;
            }
            case BACKUP_FROM_AUDIO: {
                result = appSettings.isAudioBackupEnabled();
                break;
            }
            case BACKUP_FROM_DOCUMENT: {
                result = appSettings.isDocumentBackupEnabled();
                break;
            }
        }

        return result;
    }

    /**
     * Handler message codes, one per category; handleMessage maps each back to its category id.
     */
    private static final int MESSAGE_BACKUP_IMAGE = 0x01;
    private static final int MESSAGE_BACKUP_VIDEO = 0x02;
    private static final int MESSAGE_BACKUP_AUDIO = 0x03;
    private static final int MESSAGE_BACKUP_DOCUMENT = 0x04;

    @Override
    public boolean handleMessage(Message msg) {
        Context app = FileExplorerApplication.getInstance();

        int from = -1;

        // Runs on the handler thread. The run time is stored before the copy starts, so the next
        // delay is counted from the start of this run.
        switch (msg.what) {
            case MESSAGE_BACKUP_IMAGE: {
                from = BACKUP_FROM_IMAGE;
                AppSettings2.getInstance().setImageBackupTime(System.currentTimeMillis());
                break;
            }
            case MESSAGE_BACKUP_VIDEO: {
                from = BACKUP_FROM_VIDEO;
                AppSettings2.getInstance().setVideoBackupTime(System.currentTimeMillis());
                break;
            }
            case MESSAGE_BACKUP_AUDIO: {
                from = BACKUP_FROM_AUDIO;
                AppSettings2.getInstance().setAudioBackupTime(System.currentTimeMillis());
                break;
            }
            case MESSAGE_BACKUP_DOCUMENT: {
                from = BACKUP_FROM_DOCUMENT;
                AppSettings2.getInstance().setDocumentBackupTime(System.currentTimeMillis());
                break;
            }
        }

        BackupTask screen = getTask(from);
        if (screen != null) {
            // Tells an open screen that the timer fired.
            screen.onTimerTick(true);
        }
        // startBackup may return without starting anything, when there are no saved folders or no
        // backup root; the timer is re-armed either way.
        startBackup(app, from, getBackupPath(app, from));

        // The run time was just stored, so this queues the next run about two hours out. If the
        // category was disabled meanwhile, nothing is queued and the cycle stops.
        scheduleJob(from, false);

        // Returning false lets Handler's own handleMessage run too, which does nothing for a plain
        // Handler.
        return false;
    }

    /**
     * Copies every folder saved for the category in BackupFolderDao as one transfer into the
     * category's folder under the backup root.
     */
    private void startBackup(Context context, int from, String backup2) {
        ArrayList<FileItem> files = new ArrayList<>();
        ArrayList<BackupFolder> backupFolders = BackupFolderDao.getInstance(context).getFolders(from);

        for (int i = 0; i < backupFolders.size(); i++) {
            files.add(LocalFileCreator.create(backupFolders.get(i).path));
        }

        // With no saved folders the recorded job and state stay as they were.
        if (files.size() <= 0)
            return;

        FileItem item = AppSettings.getInstance().getBackupRoot(context);

        if (item == null) {
            return;
        }

        // The relative path from getBackupPath is appended directly to the root path, with no
        // separator inserted between them.
        item = FileSystem.resolve(item.getPath().concat(backup2));

        TransferTask task = FileTransferUtils.startTransfer(context, files, item, true, from);

        // Recorded before followJob, so getJobStatus and getJobConfig can already see the job when
        // its state is first reported.
        synchronized (mBackupJobs) {
            mBackupJobs.put(from, task);
        }
        followJob(from, task);
    }

    /**
     * Keeps the category's state, and its screen while one is open, up to date with the
     * transfer. The task already runs, so its status at this point is recorded too.
     */
    private void followJob(final int from, TransferTask task) {
        task.addListener(new TaskStatusListener() {
            @Override
            public void onTaskStatusChange(DownloadTask t, int oldStatus, int newStatus) {
                int state = toBackupState(newStatus);
                setState(from, state);
                BackupTask screen = getTask(from);
                if (screen != null) {
                    // Both statuses go through the same mapping, so the screen sees old and new in
                    // backup-state terms.
                    screen.onStateChanged(from, toBackupState(oldStatus), state);
                }
            }
        });
        task.addListener(new BackupSettings() {
            @Override
            public void onProgress(DownloadTask t, BackupSettings.ProgressInfo info) {
                BackupTask screen = getTask(from);
                if (screen != null) {
                    screen.onProgress(info);
                }
            }
        });
        int state = toBackupState(task.getStatus());
        setState(from, state);
        BackupTask screen = getTask(from);
        if (screen != null) {
            // -1 marks that no earlier state exists for this first report.
            screen.onStateChanged(from, -1, state);
        }
    }

    /**
     * The state the backup screens show for a transfer's status: 12 copying, 13 done, 14 failed;
     * 10 (looking for files) and the others as they are.
     */
    private static int toBackupState(int status) {
        switch (status) {
            case DownloadTask.STATUS_RUNNING:
                return 12;
            case DownloadTask.STATUS_SUCCEEDED:
                return 13;
            case DownloadTask.STATUS_FAILED:
                return 14;
            default:
                return status;
        }
    }

    /**
     * Removes the job first, so getJobStatus and getJobConfig return null afterwards, then cancels
     * it inside the lock. Any queued timer message is left in place.
     */
    public void cancelJob(int from) {
        synchronized (mBackupJobs) {
            TransferTask task = mBackupJobs.remove(from);
            if (task != null) {
                task.cancel();
            }
        }
    }

    /**
     * Cancels the current copy and replaces the queued timer message with an immediate run,
     * provided the category is still enabled.
     */
    public void restartJob(int from) {
        cancelJob(from);
        scheduleJob(from, true);
    }

    /**
     * Reruns at once only those categories whose saved state is STATE_AUTOBACKUP_FAILED and
     * whose last transfer result code is 15.
     */
    public void rescheduleCompletedJobs() {
        List<Integer> froms = Arrays.asList(BACKUP_FROM_IMAGE, BACKUP_FROM_VIDEO, BACKUP_FROM_AUDIO, BACKUP_FROM_DOCUMENT);

        int from;
        for (int i = 0; i < froms.size(); i++) {
            from = froms.get(i);

            // getState reads only in-memory state, so only failures seen in this process qualify.
            int state = getState(from);

            if (state != STATE_AUTOBACKUP_FAILED)
                continue;

            TaskResult status = getJobStatus(from);

            if (status == null || status.code != 15)
                continue;

            scheduleJob(from, true);
        }
    }

    /**
     * Relative destination for a category: the auto_backup_path string formatted with Build.MODEL,
     * a slash, and a per-category folder name. Any other id gives null.
     */
    public String getBackupPath(Context context, int from) {
        String root = context.getString(R.string.auto_backup_path, Build.MODEL);
        String backup2 = null;

        switch (from) {
            case BACKUP_FROM_IMAGE: {
                backup2 = root + "/" + context.getString(R.string.auto_backup_image_path);
                break;
            }
            case BACKUP_FROM_VIDEO: {
                backup2 = root + "/" + context.getString(R.string.auto_backup_video_path);
                break;
            }
            case BACKUP_FROM_AUDIO: {
                backup2 = root + "/" + context.getString(R.string.auto_backup_audio_path);
                break;
            }
            case BACKUP_FROM_DOCUMENT: {
                backup2 = root + "/" + context.getString(R.string.auto_backup_folder_path);
                break;
            }
        }

        return backup2;
    }
}
