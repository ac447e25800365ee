package com.manager.explorer.pop;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;

import com.ads.core.AdCenter;
import com.manager.explorer.pop.esclasses.LocaleHelper;
import com.manager.explorer.pop.view.AppInfo;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.util.ReceiverUtils;

/**
 * The application: loads the manifest info and the chosen language at start, and once storage
 * access is granted listens for storage volumes coming and going.
 */
public class FileExplorerApplication extends Application {
    private static FileExplorerApplication instance;

    public static FileExplorerApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppInfo.loadAppInfo(this);
        LocaleHelper.refreshResources();
        AdCenter.init(this, new AdCenter.InitCallback() {
            @Override
            public void onCallBack(int code) {
                _$$Lambda$FexApplication$cadgXWAuwt9VB1u6YBv1BpKkC8A.INSTANCE.onCallBack(code);
            }
        });
    }

    /**
     * Records how the ad network's start-up went.
     */
    public static void _lambda$cadgXWAuwt9VB1u6YBv1BpKkC8A(int code) {
        StatisticsManager.getInstance().reportEvent("ad_init", String.valueOf(code));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHelper.refreshResources();
    }

    /**
     * Work that needs storage access. Runs each time the splash gets the permission; the
     * receivers are registered once per process.
     */
    public void initAfterPermission() {
        if (ReceiverUtils.isRegistered()) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addDataScheme("file");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                FileExplorerActivity activity = FileExplorerActivity.getInstance();
                if (activity != null) {
                    activity.refreshCurrentPage();
                }
            }
        }, filter);
        ReceiverUtils.setRegistered(this);
    }
}
