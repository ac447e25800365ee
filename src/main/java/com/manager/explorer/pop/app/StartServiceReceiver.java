/*
 * Handles a broadcast by running background tasks on a new thread and, in most cases, refreshing
 * the SD card notification. A disabled receiver only records that fact and returns. When
 * AppConfig.skipBackground is set, the refresh happens only while the app is in the foreground,
 * but the background tasks run either way.
 */
package com.manager.explorer.pop.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.manager.explorer.pop.AppConfig;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.util.BackgroundTasks;
import com.manager.explorer.util.ReceiverUtils;

import controlfile.SdcardNotificationManager;

import java.util.Random;

public class StartServiceReceiver extends BroadcastReceiver
{
    private static final Random random = new Random();

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (ReceiverUtils.isDisabled()) {
            ReceiverUtils.record(context.getApplicationContext(), "f_rece_r");
            return;
        }
        // The thread is not joined, so onReceive returns while the tasks may still be running.
        new Thread(new Runnable() {
           
            @Override
            public void run() {
                BackgroundTasks.execute();
            }
        }).start();
        if (AppConfig.skipBackground && !FileExplorerApplication.getInstance().isAppForeground()) {
            return;
        }
        "com.manager.action.PERFNOTIFY".equalsIgnoreCase(intent.getAction());
        startMonitoring(context, intent);
    }
    
    private void startMonitoring(Context context, Intent intent) {
        // Refreshes only while the notification manager reports itself enabled.
        if (!SdcardNotificationManager.getInstance().isEnabled()) {
            return;
        }
        SdcardNotificationManager.getInstance().refresh();
    }
}
