package controlfile;

/**
 * The screen of one auto-backup type, told how that type's backup goes.
 */
public interface BackupTask {
    /**
     * The backup of this type (1 pictures, 2 videos, 3 music, 4 folders) moved from one state to
     * another.
     */
    void onStateChanged(int type, int preState, int curState);

    void onProgress(BackupSettings.ProgressInfo info);

    /**
     * The scheduled run of this type came due; running is true while its backup starts.
     */
    void onTimerTick(boolean running);
}
