/*
 * Keeps a job that runs whenever anything under the media store changes, and refreshes the storage
 * notification each time. schedule registers JOB_ID with a content trigger on the media authority
 * root that also covers every descendant URI. onStartJob does the refresh on the spot and then
 * calls schedule again to catch the next change. cancel and isScheduled act on the same ID through
 * the shared scheduler helper.
 */
package com.manager.explorer.scanner.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import controlfile.SdcardNotificationManager;

/**
 * Runs when anything in the media store changes, refreshes the storage notification, and waits
 * for the next change.
 */
public class ESMediaContentJob extends JobService {
    public static final Uri MEDIA_URI = Uri.parse("content://" + MediaStore.AUTHORITY + "/");
    /**
     * Scheduling with an ID that is already pending replaces that job, so this value must stay
     * distinct from the app's other job IDs.
     */
    static final int JOB_ID = 0x4d43;

    public static void schedule(Context context) {
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(context, ESMediaContentJob.class));
        builder.addTriggerContentUri(new JobInfo.TriggerContentUri(MEDIA_URI,
                JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
        scheduler(context).schedule(builder.build());
    }

    public static void cancel(Context context) {
        scheduler(context).cancel(JOB_ID);
    }

    public static boolean isScheduled(Context context) {
        // getPendingJob returns null when nothing with this ID is waiting.
        return scheduler(context).getPendingJob(JOB_ID) != null;
    }

    static JobScheduler scheduler(Context context) {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        SdcardNotificationManager.getInstance().refreshIfEnabled();
        // A content trigger fires once; it is set up again for the next change.
        schedule(this);
        // False tells the system the work finished inside this call.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False asks the system not to retry the job after a stop.
        return false;
    }
}
