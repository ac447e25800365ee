/*
 * Entry point for the daily new-file report. A lazily created singleton owns one NewFileScanner
 * and starts or resets its scans for the report screen. It also opens the report and analysis
 * screens with the intent flags each launch needs. The report's enabled flag is kept in
 * AppSettings2, and toggling it through either setter logs a status event via the static
 * logStatus.
 */
package com.manager.explorer.pop.app.analysis.daily;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.util.CountPreference;

import controlfile.NewFileScanner;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class DailyReportManager {
    private static DailyReportManager instance;
    private CountPreference cmsStatus = new CountPreference("daily_cms_status");

    private String trackingTag;
    private NewFileScanner loader;

    private DailyReportManager() {
        loader = new NewFileScanner();
    }

    /**
     * Double-checked creation. The unlocked null check skips the lock once the instance exists.
     * The second check inside the lock stops two threads that both saw null from each building a
     * manager and its scanner.
     */
    public static DailyReportManager getInstance() {
        if (instance == null) {
            synchronized (DailyReportManager.class) {
                if (instance == null) {
                    instance = new DailyReportManager();
                }
            }
        }
        return instance;
    }

    /**
     * An application context has no task of its own, so the intent needs FLAG_ACTIVITY_NEW_TASK to
     * start. That path goes through the main explorer activity with an action naming the report,
     * while any other context opens the report screen directly.
     */
    public void openReport(Context context) {
        Intent intent;
        if (context instanceof FileExplorerApplication) {
            intent = new Intent(context, FileExplorerActivity.class);
            intent.setAction("show_disk_daily_report");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent = new Intent(context, NewFileDailyActivity.class);
        }
        context.startActivity(intent);
    }

    /**
     * CLEAR_TOP reuses a report screen already in the back stack and closes the activities above
     * it, instead of stacking a new one.
     */
    public void openReportClearTop(Context context) {
        Intent intent = new Intent(context, NewFileDailyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Starts a scan on the shared scanner immediately rather than only registering the callback.
     * The report screen relies on the callback's onStart and onResult.
     */
    public void addLoadListener(NewFileScanner.ScanCallback callback) {
        loader.scanNewFiles(callback);
    }

    /**
     * Resets the shared scanner. The report screen calls this both on back press and on destroy.
     */
    public void stopLoading() {
        loader.reset();
    }

    public void openAnalysisScene(Activity activity) {
        Intent intent = new Intent(activity, FileExplorerActivity.class);
        intent.setAction("com.manager.explorer.pop.app.analysis.AnalysisSceneDialog");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // Finishing the calling activity leaves the analysis screen in its place.
        activity.finish();
    }

    /**
     * Besides storing the flag, records that the user touched the setting, which isSettingClicked
     * reads back. Then logs setting_open or setting_close.
     */
    public void setSettingEnabled(boolean enabled) {
        AppSettings2.getInstance().putBoolean("key_newfile_daily_report_enabled", enabled);
        AppSettings2.getInstance().putBoolean("key_newfile_daily_report_setting_clicked", true);
        if (enabled) {
            logStatus("setting_open");
        } else {
            logStatus("setting_close");
        }
    }

    /**
     * Always stores the flag, but logs cms_open or cms_close only while the cmsStatus count is
     * below 1. The count is raised before logging, so later calls store the value silently as long
     * as the count stays raised.
     */
    public void setCmsEnabled(boolean enabled) {
        AppSettings2.getInstance().putBoolean("key_newfile_daily_report_enabled", enabled);
        if (cmsStatus.getCount() < 1) {
            cmsStatus.increase();
            if (enabled) {
                logStatus("cms_open");
            } else {
                logStatus("cms_close");
            }
        }
    }

    public boolean isEnabled() {
        return AppSettings2.getInstance().getBoolean("key_newfile_daily_report_enabled", false);
    }

    public boolean isSettingClicked() {
        return AppSettings2.getInstance().getBoolean("key_newfile_daily_report_setting_clicked", false);
    }

    /**
     * Example: source "push" and state "on" give "(push-on)". The getter returns null until this
     * has been called.
     */
    public void setTrackingTag(String source, String state) {
        trackingTag = "(" + source + "-" + state + ")";
    }

    public String getTrackingTag() {
        return trackingTag;
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting 1 gives 0 for Sunday
     * through 6 for Saturday, and the max keeps the array index from going below 0.
     */
    public static int getDayOfWeekIndex(Date date) {
        int[] values = new int[]{0, 1, 2, 3, 4, 5, 6};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int order = values[Math.max(calendar.get(Calendar.DAY_OF_WEEK) - 1, 0)];
        return order;
    }

    /**
     * A null status is dropped. Any exception while building the JSON or logging is printed and
     * swallowed, so callers never see a failure.
     */
    public static void logStatus(String status) {
        if (status == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("eventValue", status);
            StatisticsManager.getInstance().logEvent("storagedailyrepory_status", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
