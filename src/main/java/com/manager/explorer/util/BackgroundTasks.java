package com.manager.explorer.util;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.app.ReportAliveReceiver;
import com.manager.explorer.statistics.StatisticsManager;

import controlfile.NewFileNotifyManager;

/**
 * What the app does when the system wakes it (boot, a system broadcast): keep the heartbeat
 * alarm set, send the daily reports once a day and send the recorded statistics. Runs on the
 * calling thread, so callers run it off the main thread.
 */
public class BackgroundTasks {

    public static void execute() {
        FileExplorerApplication app = FileExplorerApplication.getInstance();
        if (app == null) {
            return;
        }
        ReportAliveReceiver.scheduleAlarm(app);
        NewFileNotifyManager.getInstance().reportDailyStats();
        StatisticsManager.getInstance().flush();
    }
}
