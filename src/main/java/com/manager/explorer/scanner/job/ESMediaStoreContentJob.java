package com.manager.explorer.scanner.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.provider.MediaStore;

import controlfile.AutoBackupManager;

/**
 * Runs when pictures are added to the media store and starts the picture auto backup.
 */
public class ESMediaStoreContentJob extends JobService {
    static final int JOB_ID = 0x4d53;
    /** The auto-backup type of pictures. */
    private static final int BACKUP_PICTURES = 1;

    /**
     * replace sets the job up again even when one is already waiting.
     */
    public static void schedule(Context context, boolean replace) {
        if (!replace && isScheduled(context)) {
            return;
        }
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(context, ESMediaStoreContentJob.class));
        builder.addTriggerContentUri(new JobInfo.TriggerContentUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
        ESMediaContentJob.scheduler(context).schedule(builder.build());
    }

    public static void cancel(Context context) {
        ESMediaContentJob.scheduler(context).cancel(JOB_ID);
    }

    public static boolean isScheduled(Context context) {
        return ESMediaContentJob.scheduler(context).getPendingJob(JOB_ID) != null;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        AutoBackupManager.getInstance().scheduleJob(BACKUP_PICTURES, false);
        schedule(this, true);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
