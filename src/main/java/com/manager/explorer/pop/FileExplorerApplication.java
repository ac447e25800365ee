package com.manager.explorer.pop;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.ads.core.AdCenter;
import com.manager.explorer.pop.esclasses.LocaleHelper;
import com.manager.explorer.pop.esclasses.ThemeResources;
import com.manager.explorer.pop.view.AppInfo;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.preference.PreferenceChangeListener;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.pop.app.messagebox.ModuleRegistry;
import com.manager.explorer.pop.app.unlock.UnlockManager;
import com.manager.explorer.pop.app.ReportAliveReceiver;
import com.manager.explorer.util.KAWorker;
import com.manager.explorer.util.ReceiverUtils;

import controlfile.NewFileNotifyManager;
import controlfile.ResidentToolbarManager;
import controlfile.SdcardNotificationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: loads the manifest info and the chosen language at start, and once storage
 * access is granted listens for storage volumes coming and going.
 */
public class FileExplorerApplication extends Application {
    private static FileExplorerApplication instance;
    /**
     * The library counts come from the file index (FileQueryManager), which follows changes.
     */
    public static boolean useFileQuery = true;
    /**
     * Remote-configured limits: the new-file guide and notices only with the user's consent.
     */
    public boolean limitedMode;
    public boolean notifyRestricted;
    /**
     * Whether this device can watch storage for new files as they come (a FileObserver does it on every device).
     */
    public boolean realTimeMonitorAvailable = true;
    private int startedActivities;
    private final List<PreferenceChangeListener> preferenceListeners = new ArrayList<PreferenceChangeListener>();
    private SharedPreferences.OnSharedPreferenceChangeListener settingsWatcher;

    public static FileExplorerApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * The apps installed on the device, with the PackageManager flags given.
     */
    public static List<ApplicationInfo> getInstalledApplications(int flags) {
        return instance.getPackageManager().getInstalledApplications(flags);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppInfo.loadAppInfo(this);
        LocaleHelper.refreshResources();
        limitedMode = AppSettings2.getInstance().getBoolean("limited_mode", false);
        notifyRestricted = AppSettings2.getInstance().getBoolean("notify_restricted", false);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // The background jobs: the heartbeat alarm and the periodic keep-alive work.
        ReportAliveReceiver.scheduleAlarm(this);
        KAWorker.schedule(this);
        AdCenter.init(this, new AdCenter.InitCallback() {
            @Override
            public void onCallBack(int code) {
                _$$Lambda$FexApplication$cadgXWAuwt9VB1u6YBv1BpKkC8A.INSTANCE.onCallBack(code);
            }
        });
        // The remote-config loaders and the feature locks.
        ModuleRegistry.getInstance().registerAll();
        UnlockManager.getInstance().init();
        // An installed partner app releases the lock that waits for it.
        IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packages.addDataScheme("package");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UnlockManager.getInstance().refreshLock(intent.getData().getSchemeSpecificPart());
            }
        }, packages);
    }

    /**
     * Records how the ad network's start-up went.
     */
    public static void _lambda$cadgXWAuwt9VB1u6YBv1BpKkC8A(int code) {
        StatisticsManager.getInstance().logEvent("ad_init", String.valueOf(code));
    }

    /**
     * Makes sure the app info is loaded for a screen that runs before the main window did.
     */
    public static void init(Context context) {
        if (AppInfo.firstInstallTime == 0) {
            AppInfo.loadAppInfo(context.getApplicationContext());
        }
    }

    /**
     * True while one of the app's screens is on view.
     */
    public boolean isAppForeground() {
        return startedActivities > 0;
    }

    /**
     * True when an app store can open this app's page.
     */
    public boolean isMarketAvailable() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        return intent.resolveActivity(getPackageManager()) != null;
    }

    /**
     * True while premium is confirmed by the store.
     */
    public boolean isPremiumEnabled() {
        return AppSettings.getInstance().isPremium();
    }

    public ThemeManager getThemeManager() {
        return ThemeManager.getInstance();
    }

    /**
     * The app's resources as the current theme sees them.
     */
    public ThemeResources getThemeResources() {
        return ThemeResources.wrap(getResources());
    }

    /**
     * The listener hears of every change of a user setting (the "settings" preferences) until
     * it is removed.
     */
    public synchronized void addPreferenceListener(PreferenceChangeListener listener) {
        if (settingsWatcher == null) {
            // Kept in a field: the preferences hold their listeners weakly.
            settingsWatcher = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    List<PreferenceChangeListener> listeners;
                    synchronized (FileExplorerApplication.this) {
                        listeners = new ArrayList<PreferenceChangeListener>(preferenceListeners);
                    }
                    Object value = prefs.getAll().get(key);
                    for (PreferenceChangeListener l : listeners) {
                        l.onPreferenceChanged(key, value);
                    }
                }
            };
            getSharedPreferences("settings", MODE_PRIVATE).registerOnSharedPreferenceChangeListener(settingsWatcher);
        }
        if (!preferenceListeners.contains(listener)) {
            preferenceListeners.add(listener);
        }
    }

    public synchronized void removePreferenceListener(PreferenceChangeListener listener) {
        preferenceListeners.remove(listener);
    }

    public static List<PackageInfo> getInstalledPackages(int flags) {
        return instance.getPackageManager().getInstalledPackages(flags);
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
        // Watch for new files (reminders, the new-files log) and show the storage notification
        // when the user turned it on.
        NewFileNotifyManager.init();
        ResidentToolbarManager.getInstance().syncFromPreferences();
        SdcardNotificationManager.getInstance().refreshIfEnabled();
    }
}
