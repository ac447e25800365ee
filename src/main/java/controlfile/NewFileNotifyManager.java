/*
 * Turns each file the watch reports into a new-file reminder: it filters by category, APK source,
 * size and a shown count, then raises a float window or a notification-bar reminder, or, while
 * both are off, the guide asking to turn them on. The singleton is rebuilt whenever the
 * application object changes, reloading persisted switches and type tables from AppSettings2 and
 * registering its file listener. Setters and switchFloat/switchNotificationBar persist choices and
 * update the in-memory flags the listener reads. reportDailyStats sends statistics events, each
 * only while its own CountPreference count is below 1.
 */
package controlfile;

import android.os.Bundle;
import android.os.FileObserver;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseBooleanArray;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.utils.AppInstallChecker;
import com.manager.explorer.pop.utils.DeviceChecker;
import com.manager.explorer.pop.utils.DeviceUtil;
import com.manager.explorer.pop.view.AppInfo;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.floatingwindows.FloatSource;
import com.manager.explorer.util.BackgroundExecutor;
import com.manager.explorer.util.CountPreference;
import com.manager.explorer.util.Logger;
import com.manager.explorer.util.StringUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NewFileNotifyManager {
    private static final String TAG = "NewFileNotify";

    /**
     * Told through notifyListener when a reminder is switched on; the static listener is shared by
     * all instances.
     */
    public interface Callback {
        void onEvent();
    }

    /**
     * Replaced by getInstance once FileExplorerApplication.getInstance() returns an object other
     * than this instance's app.
     */
    private static NewFileNotifyManager instance;
    /** The scene of the guide that asks to turn the reminders on, and its one action ("newfile1"). */
    private static final int GUIDE_SCENE = 1;
    /**
     * Static, so one action object, with its scene data and arguments, is shared by every
     * instance; showGuide overwrites both for each new file.
     */
    private static final NewFileActionNotification GUIDE_ACTION = new NewFileActionNotification(1, 0);
    /** The scene the action was added to; a scene registered anew needs it again. */
    private static Scene guideScene;
    /**
     * Files seen since the guide last showed; it grows on each showGuide call and drops to 0 only
     * when startScene reports the guide shown.
     */
    private int guideFileCount;
    private static Callback listener;
    // The application run this instance registered its file listener in.
    private final FileExplorerApplication app = FileExplorerApplication.getInstance();
    /**
     * Master switch, set true on every initState; the file listener, postFloatWindow,
     * postNotificationBar and the float open in setFloatOpened all require it.
     */
    private boolean enabled;
    /**
     * In-memory copies of the persisted float and notification switches; the post methods read
     * these, not AppSettings2.
     */
    private boolean floatOpened;
    private boolean notificationBarOpened;
    /**
     * Gates for modified files: grouped files need cmsEnabled, files without a group name need
     * pending; both start false.
     */
    private boolean cmsEnabled;
    private boolean pending;
    /**
     * Minimum hours between float windows, compared with AppSettings2's last float show time; 0
     * lets any later moment pass.
     */
    private int intervalHours;
    /**
     * Category tables with keys 1 to 6; SparseBooleanArray.get gives false for an absent key, so
     * any other category never raises a reminder.
     */
    private SparseBooleanArray floatTypes = new SparseBooleanArray();
    private SparseBooleanArray notificationBarTypes = new SparseBooleanArray();
    private CountPreference keepAliveStat;
    private CountPreference newFileFloatStat;
    private CountPreference splashAdStat;
    private CountPreference dailyReportStat;

    private boolean resetFlag;
    /**
     * Limits from the remote config: files below sizeLimitKb KB and reminders beyond showLimit a
     * day are skipped; 0 means no limit.
     */
    private long sizeLimitKb;
    private int showLimit;
    /**
     * Increased once per float window or notification-bar reminder raised, and compared with
     * showLimit in isWithinLimits.
     */
    private CountPreference shownToday = new CountPreference("new_file_reminder_shown");
    /**
     * The APK sources (group names) whose new files raise the float window; null for all.
     */
    private Set<String> apkFilter;

    /**
     * State is loaded before the listener is registered, so the first file event already sees the
     * persisted switches and type tables.
     */
    private NewFileNotifyManager() {
        initState();
        registerLogListener();
    }

    /**
     * Reads the APK sources again after the user chose them (ApkReminderDialog).
     */
    public void reloadApkFilter() {
        // A null set means no saved choice; the listener treats an empty set the same way, letting
        // every source through.
        apkFilter = AppSettings2.getInstance().getStringSet("new_file_apk_from_setting");
    }

    private void initState() {
        reloadApkFilter();
        // After the period checked by isSettingExpired, and only if the user never saved float
        // types, the persisted float switch is cleared; floatOpened is read after this, so it
        // picks up the cleared value.
        if (isSettingExpired() && !AppSettings2.getInstance().contains("new_file_notify_setting")) {
            AppSettings2.getInstance().setNewFileFloatOpened(false);
        }
        enabled = true;
        cmsEnabled = false;
        pending = false;
        resetFlag = false;
        intervalHours = 0;
        floatOpened = AppSettings2.getInstance().isNewFileFloatOpened();
        notificationBarOpened = AppSettings2.getInstance().isNewFileNotificationOpened();
        loadFloatTypes();

        keepAliveStat = new CountPreference("keep_alive", 6);
        newFileFloatStat = new CountPreference("new_file_float_opened");
        splashAdStat = new CountPreference("splash_ad_opened");
        dailyReportStat = new CountPreference("daily_report");

        loadNotificationBarTypes();
    }

    public static NewFileNotifyManager getInstance() {
        // Double-checked: the second test inside the lock keeps two threads from both building a
        // new instance for the same application object.
        if (instance == null || instance.app != FileExplorerApplication.getInstance()) {
            synchronized (NewFileNotifyManager.class) {
                if (instance == null || instance.app != FileExplorerApplication.getInstance()) {
                    instance = new NewFileNotifyManager();
                }
            }
        }
        return instance;
    }

    public static void init() {
        // Only builds the instance, which loads the settings and registers the file listener.
        getInstance();
    }

    /**
     * The watch (TaskManager) hands each new or rewritten file to a FileEventDispatcher, which
     * skips hidden, temporary and housekeeping files and tells the listener below.
     */
    private void registerLogListener() {
        final FileEventDispatcher dispatcher = new FileEventDispatcher();
        TaskManager.getInstance().addListener(new ChangeListener() {
            @Override
            public void onFileCreated(FileEntity info) {
                // Created files are tagged with FileObserver.CREATE, rewritten ones with
                // CLOSE_WRITE, before the dispatcher filters them.
                dispatcher.onEvent(new SingleEvent(ChangeEvent.TYPE_CREATED, FileObserver.CREATE, info));
            }

            @Override
            public void onFileModified(FileEntity info) {
                dispatcher.onEvent(new SingleEvent(ChangeEvent.TYPE_MODIFIED, FileObserver.CLOSE_WRITE, info));
            }
        });
        dispatcher.addListener(new ChangeListener() {
            @Override
            public void onFileCreated(FileEntity info) {
                // Recording and the query index run for every created file, whether reminders are
                // enabled or not.
                FileChangeRecorder.getInstance().record(info.getSize(), System.currentTimeMillis());
                FileQueryManager.getInstance().addRecord(info);
                if (isEnabled()) {
                    // apkFilter is read once, so the null check and contains use the same set; it
                    // gates only the float window, not the notification bar.
                    Set<String> pkgs = apkFilter;
                    boolean passPkg = true;
                    // Example: with a filter of {"Download"}, a file whose group name is "Camera"
                    // skips the float window but can still reach the notification bar and the
                    // guide.
                    if (pkgs != null && pkgs.size() > 0) {
                        passPkg = pkgs.contains(info.getGroupName());
                    }
                    if (passPkg && isFloatTypeEnabled(info.getCategory())) {
                        Logger.e("--newFile--", "onCreateLog:" + info.getName());
                        // showFloatWindow goes through postFloatWindow with action 0, so
                        // floatOpened, intervalHours and the limits all apply.
                        showFloatWindow(info, isScreenshotOrCamera(info));
                    }
                    if (isNotificationTypeEnabled(info.getCategory())) {
                        Logger.e("--newFile--", "onCreateLog:" + info.getName());
                        // showFloatWindowModified goes through postNotificationBar with action 0,
                        // which needs notificationBarOpened but no interval.
                        showFloatWindowModified(info, isScreenshotOrCamera(info));
                    }
                    // The guide needs the notification reminder off here and, inside
                    // shouldShowGuide, the persisted float switch off and the new-file setting
                    // never marked changed.
                    if (!notificationBarOpened && shouldShowGuide()) {
                        showGuide(info);
                    }
                }
                SdcardNotificationManager.getInstance().refreshIfEnabled();
            }

            @Override
            public void onFileModified(FileEntity info) {
                // Example: a rewritten image with an empty group name passes only while pending is
                // true; one in a named group needs cmsEnabled.
                if (isEnabled() && isFloatTypeEnabled(info.getCategory())) {
                    // Files without a group need the pending flag, others need the CMS switch
                    if (TextUtils.isEmpty(info.getGroupName()) ? !isPending() : !isCmsEnabled()) {
                        // This return leaves onFileModified entirely, so the notification-bar
                        // branch below and the SdcardNotificationManager refresh are skipped as
                        // well.
                        return;
                    }
                    Logger.e("--newFile--", "onModifyLog:" + info.getName());
                    // Goes through postFloatWindow with action 1, so it is gated by floatOpened
                    // and the float interval.
                    showNotificationBar(info, isScreenshotOrCamera(info));
                }
                if(isEnabled() && isNotificationTypeEnabled(info.getCategory())){
                    if(TextUtils.isEmpty(info.getGroupName()) ? !isPending() : !isCmsEnabled()){
                        return;
                    }
                    Logger.e("--newFile--", "onModifyLog:" + info.getName());
                    // Goes through postNotificationBar with action 1.
                    showNotificationBarModified(info,isScreenshotOrCamera(info));
                }
                SdcardNotificationManager.getInstance().refreshIfEnabled();
            }
        });
    }

    /**
     * New files keep coming while both reminders are off: the guide scene asks the user to turn
     * them on (as a dialog while the app is in front, else as a notification), as often as its
     * settings allow. It counts the files that came since it last showed.
     */
    private void showGuide(FileEntity info) {
        guideFileCount++;
        SceneManager scenes = SceneManager.getInstance();
        // Registers the default scenes when the guide scene is missing, so the lookup below finds
        // one.
        if (scenes.getScene(GUIDE_SCENE) == null) {
            scenes.registerDefaultScenes();
        }
        // Comparing object identity adds the action once per registered scene object, never twice
        // to the same one.
        if (guideScene != scenes.getScene(GUIDE_SCENE)) {
            guideScene = scenes.getScene(GUIDE_SCENE);
            scenes.addAction(GUIDE_SCENE, GUIDE_ACTION);
        }
        Bundle args = new Bundle();
        // NewFileActionNotification.canShow copies this size into the first FileInfoHolder item.
        args.putLong("size", info.getSize());
        GUIDE_ACTION.setSceneData(new NewFileSceneData(GUIDE_SCENE, info, guideFileCount));
        GUIDE_ACTION.setArguments(args);
        // The scene is started on the main thread; guideFileCount is cleared in the callback only
        // when the scene reports it was shown, so files that did not show it keep counting.
        StringUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                SceneManager.getInstance().startScene(GUIDE_SCENE, GUIDE_ACTION.getActionType(), new SceneCallback() {
                    @Override
                    public void onResult(boolean shown) {
                        if (shown) {
                            guideFileCount = 0;
                        }
                    }
                });
            }
        });
    }

    /**
     * Each block runs only while its CountPreference count is below 1 and then increases it, so a
     * second call sends nothing unless that count has been reset.
     */
    public void reportDailyStats() {
        if (keepAliveStat.getCount() < 1) {
            reportKeepAlive();
            reportGoogleChannel();
            reportDeviceInfo();
            keepAliveStat.increase();
        }
        if (newFileFloatStat.getCount() < 1) {
            reportNewFileStatus();
            newFileFloatStat.increase();
        }
        if (splashAdStat.getCount() < 1) {
            // The count is raised before the 2-second delayed post, so a second call inside those
            // 2 seconds does not schedule the splash events again.
            splashAdStat.increase();
            StringUtils.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportSplashOpen();
                    reportSplashChannel();
                }
            }, 2000);
        }
        if (dailyReportStat.getCount() < 1) {
            // Two separate events, "esuen" with su 1 or 0 and "prstre" with premium 1 or 0; a JSON
            // failure in the first does not stop the second.
            boolean isSu = AppSettings.getInstance().isRoot();
            try {
                JSONObject params = new JSONObject();
                params.put("su", isSu ? 1 : 0);
                StatisticsManager.getInstance().logEvent("esuen", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            boolean isPremium = PremiumManager.getInstance().isPremium();
            try {
                JSONObject params = new JSONObject();
                params.put("premium", isPremium ? 1 : 0);
                StatisticsManager.getInstance().logEvent("prstre", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dailyReportStat.increase();
        }
    }

    private void reportKeepAlive() {
        StatisticsManager.getInstance().logImmediateEvent("act6", "keepalive_daily");
    }

    private void reportGoogleChannel() {
        // Logged only with the Play Store package installed, oem "Market" and an empty channel.
        if (AppInstallChecker.isInstalled("com.android.vending")) {
            if (AppInfo.oem.equals("Market") && AppInfo.channel.equals("")) {
                StatisticsManager.getInstance().logEvent("google_online_channel", "online");
            }
        }
    }

    private void showFloatWindow(FileEntity info, boolean isScreenshotOrCamera) {
        postFloatWindow(info, 0, isScreenshotOrCamera);
    }

    private void showNotificationBar(final FileEntity info, boolean pending) {
        postFloatWindow(info, 1, pending);
    }


    private void showFloatWindowModified(final FileEntity info, boolean isScreenshotOrCamera){
        postNotificationBar(info,0,isScreenshotOrCamera);
    }

    private void showNotificationBarModified(final FileEntity info,boolean isScreenshotOrCamera){
        postNotificationBar(info,1,isScreenshotOrCamera);
    }

    /**
     * Example: intervalHours 2 makes the gap 7,200,000 ms, so a float window comes only more than
     * two hours after the stored last show time; with 0 any later moment passes. The file must
     * also have a path and pass isWithinLimits.
     */
    private void postFloatWindow(final FileEntity info, final int action, final boolean isScreenshotOrCamera) {
        long lastShowTime = AppSettings2.getInstance().getLastFloatShowTime();
        long now = System.currentTimeMillis();
        if (info != null
                && !TextUtils.isEmpty(info.getPath())
                && enabled
                && floatOpened
                && now - lastShowTime > intervalHours * 3600000
                && isWithinLimits(info)) {
            StringUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The count rises on the main thread when the window is shown, while
                    // postNotificationBar counts on the calling thread.
                    shownToday.increase();
                    FloatSource.getInstance().show(info, action, isScreenshotOrCamera);
                }
            });
        }
    }

    /**
     * Unlike postFloatWindow there is no interval check, and the notifier is called directly on
     * the calling thread.
     */
    private void postNotificationBar(FileEntity info, int action, boolean isScreenshotOrCamera) {
        if (info != null
                && !TextUtils.isEmpty(info.getPath())
                && enabled
                && notificationBarOpened
                && isWithinLimits(info)) {
            shownToday.increase();
            NewFileNotifier.getInstance().notify(info, isScreenshotOrCamera);
        }
    }

    public static boolean isScreenshotOrCamera(FileEntity info) {
        //相机或截屏目录中的图片
        final String[] keys = {"DCIM", "Screenshots"};
        for (String key : keys) {
            String dir = info.getGroupName();
            // Example: group "DCIM/Camera" with category 1 gives true, the same group with
            // category 3 gives false; contains is case-sensitive.
            if ((dir != null && dir.contains(key)) && info.getCategory() == 1) {
                return true;
            }
        }
        return false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Also opens or closes the float window on the main thread; nothing is persisted here.
     */
    public void setFloatEnabled(boolean enabled) {
        setFloatOpened(enabled, true);
    }

    /**
     * Changes only the in-memory flag; switchNotificationBar also persists it.
     */
    public void setNotificationBarEnabled(boolean enabled){
        this.notificationBarOpened = enabled;
    }

    /**
     * Hands the type to NewFileNotifier.setFirstPercent; floatTypes is not changed.
     */
    public void addFloatType(int type) {
        NewFileNotifier.getInstance().setFirstPercent(type);
    }

    /**
     * Hands the type to NewFileNotifier.setSecondPercent; floatTypes is not changed.
     */
    public void removeFloatType(int type) {
        NewFileNotifier.getInstance().setSecondPercent(type);
    }

    /**
     * Hands the tag to NewFileNotifier.setStyle.
     */
    public void addFileTag(String type){
        NewFileNotifier.getInstance().setStyle(type);
    }

    /**
     * With isNotifyListener false only the flag changes, as in
     * NewFileActionNotification.shouldSkipShow; otherwise the window opens only if opened and
     * enabled are both true when the post runs, and closes in every other case.
     */
    public void setFloatOpened(final boolean opened, boolean isNotifyListener) {
        floatOpened = opened;
        if (isNotifyListener) {
            StringUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (opened && enabled) {
                        FloatSource.getInstance().open();
                    } else {
                        FloatSource.getInstance().close();
                    }
                }
            });
        }
    }

    public boolean isCmsEnabled() {
        return cmsEnabled;
    }

    public void setCmsEnabled(boolean cmsEnabled) {
        this.cmsEnabled = cmsEnabled;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * Returns false for any category missing from the table.
     */
    public boolean isFloatTypeEnabled(int type) {
        return floatTypes.get(type);
    }

    public boolean isNotificationTypeEnabled(int type){
        return notificationBarTypes.get(type);
    }

    public void setIntervalHours(int intervalHours) {
        this.intervalHours = intervalHours;
    }

    public void setSizeLimit(long sizeLimitKb) {
        this.sizeLimitKb = sizeLimitKb;
    }

    public void setShowLimit(int showLimit) {
        this.showLimit = showLimit;
    }

    private boolean isWithinLimits(FileEntity info) {
        // Example: sizeLimitKb 100 rejects a 50,000-byte file (48 KB) but passes 102,400 bytes
        // (100 KB, not below); division truncates, so 103,423 bytes also counts as 100. With
        // showLimit 3, a count of 3 blocks further reminders.
        if (sizeLimitKb > 0 && info.getSize() / 1024 < sizeLimitKb) {
            return false;
        }
        return showLimit <= 0 || shownToday.getCount() < showLimit;
    }

    /**
     * The remote config's type keys, used for the float window and the notification bar while
     * the user has not chosen types of his own.
     */
    public void setFileTypes(String[] fileTypes) {
        // A null array changes nothing; each table is overwritten only while its own saved user
        // set is absent, so a saved user choice is never replaced by the remote config here.
        if (fileTypes == null) {
            return;
        }
        Set<String> types = new HashSet<String>(Arrays.asList(fileTypes));
        String[] keys = FileExplorerApplication.getInstance().getResources().getStringArray(R.array.new_file_notify_types);
        if (AppSettings2.getInstance().getStringSet("new_file_notify_setting") == null) {
            putTypes(floatTypes, types, keys);
        }
        if (AppSettings2.getInstance().getStringSet("new_file_notificationbar_setting") == null) {
            putTypes(notificationBarTypes, types, keys);
        }
    }

    /**
     * Same name-to-category mapping as loadFloatTypes.
     */
    private static void putTypes(SparseBooleanArray table, Set<String> types, String[] keys) {
        // Needs at least six keys. Example with the fallback keys in loadFloatTypes: 1 img, 2 mus,
        // 3 vid, 4 doc, 5 zip, 6 apk, which matches the log labels image, audio, video, text, zip
        // and apk.
        table.put(1, types.contains(keys[0]));
        table.put(2, types.contains(keys[2]));
        table.put(3, types.contains(keys[1]));
        table.put(4, types.contains(keys[4]));
        table.put(5, types.contains(keys[5]));
        table.put(6, types.contains(keys[3]));
    }

    public void loadFloatTypes() {
        String[] types;
        // If the resources cannot be read, the built-in six keys are used instead.
        try {
            types = FileExplorerApplication.getInstance().getResources().getStringArray(R.array.new_file_notify_types);
        } catch (Exception e) {
            e.printStackTrace();
            types = new String[]{"img", "vid", "mus", "apk", "doc", "zip"};
        }
        Set<String> savedTypes = AppSettings2.getInstance().getStringSet("new_file_notify_setting");
        // No saved set turns every category on; a saved empty set turns every one off.
        if (savedTypes == null) {
            floatTypes.put(1, true);
            floatTypes.put(2, true);
            floatTypes.put(3, true);
            floatTypes.put(4, true);
            floatTypes.put(5, true);
            floatTypes.put(6, true);
        } else {
            floatTypes.put(1, savedTypes.contains(types[0]));
            floatTypes.put(2, savedTypes.contains(types[2]));
            floatTypes.put(3, savedTypes.contains(types[1]));
            floatTypes.put(4, savedTypes.contains(types[4]));
            floatTypes.put(5, savedTypes.contains(types[5]));
            floatTypes.put(6, savedTypes.contains(types[3]));
        }
        Logger.e(TAG, "image: " + floatTypes.get(1) +
                ", audio: " + floatTypes.get(2) +
                ", video: " + floatTypes.get(3) +
                ", text: " + floatTypes.get(4) +
                ", zip: " + floatTypes.get(5) +
                ", apk: " + floatTypes.get(6));
    }

    /**
     * Same as loadFloatTypes, for the notification-bar table and its own saved set.
     */
    public void loadNotificationBarTypes(){
        String[] types;
        try {
            types = FileExplorerApplication.getInstance().getResources().getStringArray(R.array.new_file_notify_types);
        } catch (Exception e) {
            e.printStackTrace();
            types = new String[]{"img", "vid", "mus", "apk", "doc", "zip"};
        }
        Set<String> loadTypes = AppSettings2.getInstance().getStringSet("new_file_notificationbar_setting");
        if(loadTypes == null){
            notificationBarTypes.put(1, true);
            notificationBarTypes.put(2, true);
            notificationBarTypes.put(3, true);
            notificationBarTypes.put(4, true);
            notificationBarTypes.put(5, true);
            notificationBarTypes.put(6, true);
        }else{
            notificationBarTypes.put(1,loadTypes.contains(types[0]));
            notificationBarTypes.put(2,loadTypes.contains(types[2]));
            notificationBarTypes.put(3,loadTypes.contains(types[1]));
            notificationBarTypes.put(4,loadTypes.contains(types[4]));
            notificationBarTypes.put(5,loadTypes.contains(types[5]));
            notificationBarTypes.put(6,loadTypes.contains(types[3]));
        }
        Logger.e(TAG, "image: " + notificationBarTypes.get(1) +
                ", audio: " + notificationBarTypes.get(2) +
                ", video: " + notificationBarTypes.get(3) +
                ", text: " + notificationBarTypes.get(4) +
                ", zip: " + notificationBarTypes.get(5) +
                ", apk: " + notificationBarTypes.get(6));
    }

    public boolean isSettingExpired() {
        return DeviceChecker.isTimeElapsed(14 * DateUtils.DAY_IN_MILLIS);
    }



    private void reportNewFileStatus() {
        boolean isFloatOpen = AppSettings2.getInstance().isNewFileFloatOpened();
        boolean isNotificationBarOpened = AppSettings2.getInstance().isNewFileNotificationOpened();
        boolean isOptout = AppSettings2.getInstance().isNewFileSettingChanged();

        String status = "";
        String type = null;
        String eventName = "newfile_float_not_opened";
        // Example: float on, bar off and the setting once changed gives "newfile_float_opened"
        // with eventValue "setting" and openType "1"; both off, never changed and the CMS key true
        // gives "newfile_float_not_opened" with "success" and no openType.
        if (isFloatOpen || isNotificationBarOpened) {
            eventName = "newfile_float_opened";
            if (isOptout) {
                status = "setting";
            } else {
                status = "cms";
            }
            // openType is "2" for both, "1" for float only, "0" for the notification bar only.
            if (isFloatOpen && isNotificationBarOpened)
                type = "2";
            else if(isFloatOpen)
                type = "1";
            else
                type = "0";
        } else {
            if (isOptout) {
                status = "setting";
            } else {
                if (AppSettings2.getInstance().getBoolean("key_new_file_notify_cms_get_success", false)) {
                    status = "success";
                } else {
                    status = "fail";
                }
            }
        }
        JSONObject params = new JSONObject();
        try {
            params.put("eventValue", status);
            if (!TextUtils.isEmpty(type)) {
                params.put("openType", type);
            }
            StatisticsManager.getInstance().logEvent(eventName, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void reportSplashOpen() {
        if (AppSettings2.getInstance().getSplashAdType() == 1) {
            try {
                JSONObject params = new JSONObject();
                params.put("eventValue", "splash_ad_open");
                StatisticsManager.getInstance().logEvent("splash_ad_open", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void reportSplashChannel() {
        int splashType = AppSettings2.getInstance().getSplashAdType();
        String channelName = AppSettings2.getInstance().getString("splash_ad_channel", "");
        if (splashType == 1 && !TextUtils.isEmpty(channelName)) {
            // Only these two channel names are logged; any other name sends nothing.
            if ("ogury".equals(channelName)) {
                StatisticsManager.getInstance().logEvent("splash_ad_open_og");
            } else if ("duad".equals(channelName)) {
                StatisticsManager.getInstance().logEvent("splash_ad_open_du");
            }
        }
    }

    private void reportDeviceInfo() {
        // Runs on a background executor; any failure while probing the device is printed and
        // dropped.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FileExplorerApplication app = FileExplorerApplication.getInstance();
                    double inches = DeviceUtil.getScreenInches(app);
                    boolean isTablet = DeviceUtil.isTablet(inches);
                    boolean isOnRealAndroidTv = StringUtils.isOnRealAndroidTv();
                    boolean isOnTv = StringUtils.isTvDevice();
                    boolean hasGooglePlay = AppInstallChecker.isInstalled("com.android.vending");
                    boolean hasFacebook = AppInstallChecker.isInstalled("com.facebook.katana");
                    boolean isMonitor = StringUtils.isMonitor(app);
                    JSONObject params = new JSONObject();
                    params.put("isTablet", isTablet ? 1 : 0);
                    params.put("inches", inches);
                    params.put("isOnRealAndroidTv", isOnRealAndroidTv);
                    params.put("isOnTv", isOnTv);
                    params.put("hasGooglePlay", hasGooglePlay);
                    params.put("hasFaceBook", hasFacebook);
                    params.put("isMonitor", isMonitor);
                    StatisticsManager.getInstance().logImmediateEvent("device_screen_info", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Persists the switch, marks the setting as changed and clears the interval; opening then runs
     * enableFloatAndReset, which repeats the persistence and tells the listener.
     */
    public void switchFloat(boolean isOpen) {
        AppSettings2.getInstance().setNewFileFloatOpened(isOpen);
        AppSettings2.getInstance().markNewFileSettingChanged();
        setIntervalHours(0);

        setFloatEnabled(isOpen);
        if (isOpen) {
            enableFloatAndReset();
        }
    }

    public void switchNotificationBar(boolean isOpen) {
        AppSettings2.getInstance().setNewFileNotificationOpened(isOpen);
        AppSettings2.getInstance().markNewFileSettingChanged();
        // Marks both the general and the notification setting as changed, which keeps
        // shouldShowGuide false from then on.
        AppSettings2.getInstance().markNotificationSettingChanged();
        setNotificationBarEnabled(isOpen);
        if(isOpen){
            notifyListener();
        }
    }

    public boolean shouldShowGuide() {
        // Reads the persisted float switch, not floatOpened, and the current singleton's enabled
        // flag, which may belong to a newer object than this one after a rebuild.
        if (FileExplorerApplication.getInstance().limitedMode &&
                !AppSettings.getInstance().isGuideAllowed()) {
            return false;
        }
        if(!NewFileNotifyManager.getInstance().isEnabled()){
            return false;
        }
        if (AppSettings2.getInstance().isNewFileFloatOpened()) {
            return false;
        }
        return !AppSettings2.getInstance().isNewFileSettingChanged();
    }

    /**
     * Works through getInstance(), so after a rebuild it updates the new instance rather than this
     * one.
     */
    public void enableFloatAndReset() {
        AppSettings2.getInstance().markNewFileSettingChanged();
        AppSettings2.getInstance().setNewFileFloatOpened(true);
        getInstance().setIntervalHours(0);
        getInstance().setFloatEnabled(true);
        notifyListener();
    }

    /**
     * synchronized serializes calls; with no listener set nothing happens.
     */
    public synchronized void notifyListener() {
        if (NewFileNotifyManager.listener != null) {
            NewFileNotifyManager.listener.onEvent();
        }
    }

}
