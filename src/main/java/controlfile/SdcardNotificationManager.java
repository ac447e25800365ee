/*
 * Keeps an ongoing status-bar notification that shows how full the current path's storage is and,
 * when present, one extra USB storage root. refresh runs at most one background pass at a time.
 * The pass measures the volumes and stops if the first volume's usage percent and the volume count
 * match the last pass; otherwise it queries a count for the log badge. Then, on the main thread,
 * updateView builds SdcardNotificationViews and posts the notification with a usage-level icon.
 * cancelAndReset removes the notification and clears the cached state so the next refresh posts
 * again.
 */
package controlfile;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppConfig;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.ClipboardHolder;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.notification.NotificationHelper;
import com.manager.explorer.ui.topclassify.ClassifyStatsLoader;
import com.manager.explorer.util.BackgroundExecutor;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.StringUtils;
import com.manager.fs.impl.usb.UsbFsUtils;
import com.manager.fs.util.FileSizeFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdcardNotificationManager {

    /**
     * Action when opening the analysis
     */
    public static String ACTION_ANALYSIS = "com.manager.sdcard.notification.analysis";

    /**
     * Action when opening the main interface
     */
    public static String ACTION_MAIN = "com.manager.sdcard.notification.main";

    // 唯一实例
    private static SdcardNotificationManager instance;

    // 通知id及布局
    private final int layoutId = R.layout.sdcard_notification_ics;

    // 1%以下显示为0.01%
    private final float minUsageStep = 0.01f;

    private Context context;

    // 用于状态栏通知条目封装的工具类
    private NotificationHelper notification;

    private NotificationManagerCompat compatManager;

    /**
     * True while a refresh pass is running. It is reset either when the pass is skipped or after
     * updateView has run on the main thread.
     */
    private boolean updating = false;
    /**
     * Holds the usage percent and volume count of the last pass that got past the skip check. A
     * value of 0 means there was no such pass, which disables skipping.
     */
    private int lastUsagePercent = 0;
    private int lastItemCount = 0;

    /**
     * Count shown on the log badge. Each refresh pass stores it before updateView reads it.
     */
    private int loggerCount = 0;

    // 通知栏小图标，按使用百分比（0-100）取，每10%一档
    private final int[] progressSteps = buildProgressSteps();

    private static int[] buildProgressSteps() {
        int[] levels = {R.drawable.image_nt_sd_0, R.drawable.image_nt_sd_1, R.drawable.image_nt_sd_2,
                R.drawable.image_nt_sd_3, R.drawable.image_nt_sd_4, R.drawable.image_nt_sd_5,
                R.drawable.image_nt_sd_6, R.drawable.image_nt_sd_7, R.drawable.image_nt_sd_8,
                R.drawable.image_nt_sd_9, R.drawable.image_nt_sd_10};
        // The array has 101 entries so every percent from 0 to 100 is a valid index. Percent i
        // maps to levels[i / 10]; for example, 37 maps to image_nt_sd_3 and 100 maps to
        // image_nt_sd_10.
        int[] steps = new int[101];
        for (int i = 0; i < steps.length; i++) {
            steps[i] = levels[i / 10];
        }
        return steps;
    }

    public static SdcardNotificationManager getInstance() {
        // The cached instance is replaced when the application object differs from the context it
        // holds, which also drops its notification helper and cached usage values. The check is
        // repeated inside the class lock so two threads cannot both create an instance.
        if (instance == null || instance.context != FileExplorerApplication.getInstance()){
            synchronized ( SdcardNotificationManager.class) {
                if (instance == null || instance.context != FileExplorerApplication.getInstance()){
                    instance = new SdcardNotificationManager();
                }
            }
        }
        return instance;
    }

    /**
     * 构造函数，初始化
     */
    private SdcardNotificationManager() {
        setContext(FileExplorerApplication.getInstance());
    }

    private void setContext(Context context) {
        this.context = context;
        // The compat manager is created once, from the first non-null context; later context
        // changes keep it.
        if (this.context != null && compatManager == null) {
            this.compatManager = NotificationManagerCompat.from(this.context);
        }
    }

    /**
     * 取消默认的通知
     */
    private void cancelNotification() {
        if (compatManager != null) {
            compatManager.cancel(layoutId);
        }
    }

    /**
     * 显示通新的通知
     */
    private void showNotification(int number, RemoteViews views) {
        // The helper and its fixed flags are built only on the first show after construction or
        // after cancelAndReset. Later calls only swap the icon and the content.
        if (notification == null) {
            notification = new NotificationHelper(context, false, true);
            notification.setPriority(1);
            notification.setOngoing(true);
            notification.setAutoCancel(false);
            notification.setSmallIcon(R.drawable.image_nt_sd_0);
        }
        // number is a drawable id taken from progressSteps, not a percent.
        notification.setSmallIcon(number);
        notification.setContent(views);
        Notification sdNotification = notification.build();

        // Without a compat manager, the notification is built but neither posted nor logged.
        if (compatManager != null) {
            compatManager.notify(layoutId, sdNotification);
            StatisticsManager.getInstance().logEvent("", "show");
        }
    }

    /**
     * 取消通知并重置状态
     */
    public void cancelAndReset() {
        cancelNotification();

        // Dropping the helper makes the next showNotification build a new one.
        notification = null;

        // A zero percent turns off the unchanged-usage check in refreshAsync, so the next refresh
        // always posts.
        lastUsagePercent = 0;

        lastItemCount = 0;
        loggerCount = 0;
    }

    /**
     * 将参数封装成对象信息，并添加到列表中
     */
    private void addVolumeInfo(List<VolumeInfo> volumes, String path, boolean internal) {
        VolumeInfo volume = new VolumeInfo();
        volume.internal = internal;
        volume.path = path;
        //获取卷标
        String label = AppConfig.getDisplayName(path);

        // When there is no configured display name, a USB path falls back to the label of its USB
        // file system, if one is found.
        if (TextUtils.isEmpty(label) && PathUtils.isUsbPath(path)) {
            if (UsbFsUtils.getFileSystem(path) != null) {
                label = UsbFsUtils.getFileSystem(path).getLabel();
            }
        }

        volume.label = label;
        long[] data = FileSizeFormatter.getBlockStats(path);
        // available is the block count data[0] minus data[1], and both values are then scaled by
        // data[2]. For example, {1000, 250, 4096} gives an available of 3,072,000 and a size of
        // 4,096,000.
        long available = data[0] - data[1];
        long size = data[0];
        available *= data[2];
        size *= data[2];

        volume.available = available;
        volume.size = size;
        volume.availableText = FileSizeFormatter.formatSize(available);
        volume.sizeText = FileSizeFormatter.formatSize(size);

        // Dividing by 1024 keeps the values within int range for the progress bar, while a
        // negative size leaves both values unscaled. The example above gives progress 3000 and max
        // 4000.
        int progress = size >= 0 ? (int) (available / 1024) :(int) available;
        int max = size >= 0 ? (int) (size / 1024) : (int) size;

        volume.progress = progress;
        volume.max = max;
        float per = 0;
        if (progress <= 0) {
            per = 0;
        } else {
            // 3000 / 4000 * 100 gives 75. If max is 0, the float division yields infinity, which
            // the clamp below turns into 100.
            per = progress * 1.0f / volume.max * 100;

        }

        if (per < 0) {
            per = 0;
        } else if (per > 100) {
            per = 100;
        }

        volume.usedPercent = Math.round(per);

        DecimalFormat df = new DecimalFormat("#.##%");
        StringBuffer percentString = new StringBuffer();
        // Above 10, the percent is rounded and printed without a sign, e.g. 75. From just above
        // 0.01 up to 10, DecimalFormat prints it with a percent sign, so 5.5 becomes 5.5%, and 0
        // prints as 0%.
        if (per > 0 && per <= minUsageStep) {
            percentString.append(minUsageStep);
        } else {
            percentString.append(per > 10 ? Math.round(per) : df.format(per / 100));
        }
        volume.percentText = percentString.toString();
        volumes.add(volume);
    }

    /**
     * 获取卷数据列表
     */
    private List<VolumeInfo> buildVolumeList() {
        ArrayList<VolumeInfo> volumes = new ArrayList<VolumeInfo>();
        List<String> volumeList = new ArrayList<String>();
        // The current path's volume always comes first and is marked internal; refreshAsync reads
        // its usage from index 0.
        String volume = ClipboardHolder.getCurrentPath();
        volumeList.add(volume);
        addVolumeInfo(volumes, volume, true);
        List<String> externalVolumes = PathUtils.getStorageRoots();

        // 最多取两个卷
        for (String path : externalVolumes) {
            // Only USB roots that are neither TF cards nor already listed are added, and only
            // while fewer than two volumes are present, so the list holds one or two entries.
            if (volumeList.size() < 2 && PathUtils.isUsbVolume(path) && !volumeList.contains(path)) {
                if (PathUtils.isTfCard(path)) {
                    continue;
                }
                volumeList.add(path);
                addVolumeInfo(volumes, path, false);
            }
        }
        return volumes;
    }

    public void refresh() {
            refreshAsync();
    }

    private synchronized void refreshAsync() {
        // A call made while a pass is running is dropped, not queued.
        if (updating) return;
        updating = true;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                List<VolumeInfo> result = buildVolumeList();
                VolumeInfo firstVolume = result.get(0);
                int usedPercent = firstVolume.usedPercent;
                // Example: if the last pass saw 42% with 2 volumes and the new pass also sees 42%
                // with 2 volumes, it stops here and leaves the notification as it is. Since the
                // percents are ints, any change of 1 or more posts an update.
                if (lastUsagePercent != 0) {
                    if (Math.abs(usedPercent - lastUsagePercent) < 1 && lastItemCount != 0 && lastItemCount == result.size()) {
                        updating = false;
                        return;
                    }
                }
                lastUsagePercent = usedPercent;
                //更新完之后再查询loggerCount
                long installedCount = ClassifyStatsLoader.getStatTime(1);
                Map<Integer, Long> inquireNumTypes = new HashMap<Integer, Long>();
                inquireNumTypes.put(20165, installedCount);
                Map<Integer, Integer> nums = FileQueryManager.getInstance().queryCounts(inquireNumTypes,
                        AppSettings.getInstance().isShowHiddenFiles());
                int loggerCount = 0;
                if (nums.get(20165) != null) {
                    loggerCount = nums.get(20165);
                }
                SdcardNotificationManager.this.loggerCount = loggerCount;
                final int progress = lastUsagePercent;
                // The volume count is saved only on passes that go on to post, in step with
                // lastUsagePercent.
                lastItemCount = result.size();
                final List<VolumeInfo> finalResult = result;
                // The notification is built on the main thread, and updating is cleared only after
                // that, so no new pass starts until this one has posted.
                StringUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        updateView(finalResult, progress);
                        updating = false;
                    }
                });
            }
        };
        BackgroundExecutor.execute(runnable);
    }

    private void updateView(List<VolumeInfo> volumeList, int percent) {
        if (volumeList == null || volumeList.isEmpty()) {
            return;
        }
        // Re-reads the application context before building the views, which use it for their
        // layout and intents.
        setContext(FileExplorerApplication.getInstance());
        SdcardNotificationViews sdcardNotificationRemoteViews = new SdcardNotificationViews(context, volumeList);
        sdcardNotificationRemoteViews.setLoggerCount(loggerCount);

        // Clamped so the percent is a valid index into the 101-entry progressSteps.
        if (percent < 0) {
            percent = 0;
        } else if (percent > 100) {
            percent = 100;
        }

        showNotification(progressSteps[percent], sdcardNotificationRemoteViews.views);
    }

    /**
     * 开启时更新通知栏
     */
    public void refreshIfEnabled() {
        if (isEnabled()) {
            refresh();
        }
    }

    /**
     * 进入文件管理器以后
     */
    public void onEntered() {
        // Refreshes without checking isEnabled, unlike refreshIfEnabled.
        refresh();
        // 上报一次统计
        StatisticsManager.getInstance().logEvent("", "");
    }

    /**
     * 设置参数以后调用，取消通知并重置
     */
    public void onSettingChanged() {
        // Only cancels and resets; the notification comes back on the next refresh.
        cancelAndReset();

        StatisticsManager.getInstance().logEvent("", "set");
    }

    /**
     * 退出文件管理器之后
     */
    public void onLeft() {
        refresh();

        // 上报一次统计
        StatisticsManager.getInstance().logEvent("", "");
    }

    public void clear() {
        cancelAndReset();
    }

    /**
     * 当前状态是否是开启
     */
    public boolean isEnabled() {
        return ResidentToolbarPrefs.isEnabled();
    }

    public static void handleClickIntent(Intent intent) {
        if (null == intent) {
            return;
        }
        String mFromCategory = intent.getStringExtra("category_from");
        // Counts a click only when the intent carries the category_from value set by
        // BaseNotificationViews.createSettingsIntent.
        if(!TextUtils.isEmpty(mFromCategory)&&mFromCategory.equals("sd_notification")){
            StatisticsManager.getInstance().logEvent("", "click");
        }

    }
}
