/*
 * Keeps a periodic background job registered with WorkManager and, on each run, flushes pending
 * statistics and logs one event carrying the OS API level. schedule() enqueues this worker under
 * one unique name, so later calls replace the earlier registration rather than adding another.
 */
package com.manager.explorer.util;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import com.manager.explorer.statistics.StatisticsManager;

public class KAWorker extends Worker {

    private static final String WORK_NAME = "KAWorker";

    public KAWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void schedule(Context context) {
        // Below API 23 nothing is scheduled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        Context appContext = context.getApplicationContext();

        // No network is required, so runs don't wait for connectivity.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                .build();

        // The interval is 3 × 60 × 60 × 1000 = 10,800,000 ms, so the worker repeats every three
        // hours.
        PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(
                KAWorker.class, 3L * 60 * 60 * 1000,
                TimeUnit.MILLISECONDS)
                .setConstraints(constraints)
                .build();

        try {
            // Initialization and enqueueing share one try block, so an exception from initialize
            // also skips the enqueue; every exception is dropped.
            WorkManager.initialize(appContext, new Configuration.Builder().build());
            WorkManager.getInstance().enqueueUniquePeriodicWork(
                    WORK_NAME,
                    ExistingPeriodicWorkPolicy.REPLACE,
                    workRequest);
        } catch (Exception e) {
            // Ignore
        }


    }

    @NonNull
    @Override
    public Result doWork() {
        // The flush runs before the new event is logged; a JSON error only skips the event, and
        // the run still reports success.
        StatisticsManager.getInstance().flush();
        try {
            JSONObject payload = new JSONObject();
            payload.put("os", Build.VERSION.SDK_INT);
            StatisticsManager.getInstance().logEvent("cat_daemon", payload);
        } catch (JSONException e) {
            // Ignore
        }
        return Result.success();
    }
}
