/*
 * Posts a custom-layout status-bar notification about a newly found file and limits how often it
 * appears. notify filters a FileEntity by size, then either shows it or keeps it as the single
 * pending item with a counter. A main-thread timer, restarted on every show, and the screen-on
 * broadcast both flush that pending item. Showing queues a short runnable that may load a
 * thumbnail, rebuilds the notification and its views, and resolves a subtitle, possibly after a
 * background size scan, before posting. The layout style and two storage thresholds are kept in
 * AppSettings2.
 */
package controlfile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.biz.cards.cardfactory.CardFactoryManager;
import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.ClipboardHolder;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.app.openscreenad.NewSplashActivity;
import com.manager.explorer.pop.utils.AppInstallChecker;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.notification.NotificationHelper;
import com.manager.explorer.util.Logger;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.StringUtils;
import com.manager.fs.FileFilter2;
import com.manager.fs.FileItem;
import com.manager.fs.FileSystem;
import com.manager.fs.FileSystemException;
import com.manager.fs.impl.local.LocalFile;
import com.manager.fs.util.FileSizeFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 新文件通知栏提醒
 */

public class NewFileNotifier {

    // 静态单例对象
    private static NewFileNotifier instance;
    /**
     * Application the singleton was built for; getInstance compares it with the current
     * application to decide whether to rebuild.
     */
    private FileExplorerApplication app;
    /**
     * Broadcast actions carried by the delete and content intents; the receiver from
     * registerActionReceiver listens for both.
     */
    private final String NOTIFY_CANCEL_DEL_ACTION = "com.manager.explorer.pop.newfile.notification.cancelordel.action";
    private final String NOTIFY_ACTION = "com.manager.explorer.pop.newfile.notification.click.action";
    /**
     * Extra key carrying the notification id, so the receiver can ignore broadcasts from a
     * notification other than the current one.
     */
    private final String NOTIFICATION_ID = "notification_id";
    /**
     * Sent as the "input" value in the bundle that a click passes to NewSplashActivity.
     */
    public static String inputSource = "notificationbar";
    /**
     * Rebuilt for each notification by buildNotification and filled by the setters before
     * postNotification attaches it.
     */
    private RemoteViews remoteViews;
    /**
     * Layout style code. "02" to "05" pick their own layouts and anything else picks the default.
     * Any value other than "01" counts as custom for icons.
     */
    private String style = "01";
    private Handler mainHandler;
    /**
     * Current notification. It is replaced on every build, so notify and the receiver only check
     * the most recent one.
     */
    private CancelableNotification cn;
    /**
     * Throttle window of 300000 ms, five minutes. It is both the minimum gap between shows and the
     * delay of the pending flush.
     */
    private long showIntvTimeYu = 300000L;
    /**
     * These numbers match the category switches below: 1 image, 2 music, 3 video, 4 document, 5
     * archive, 6 app.
     */
    private final int typeImg = 1;
    private final int typeMusic = 2;
    private final int typeVideo = 3;
    private final int typeDoc = 4;
    private final int typeZip = 5;
    private final int typeApp = 6;
    private final int typeOther = 7;

    /**
     * The file size is compared in whole KB. With the filter on, 1,049,599 bytes gives 1024 and is
     * dropped, while 2,000,000 bytes gives 1953 and passes.
     */
    private double sizeDivisor = 1024 /*KB*/;  // 开启过滤时不超过 1024KB 的文件不通知
    private FolderSizeTask scanTask;
    /**
     * Latest deferred item. Each deferral overwrites it, so a flush shows only the newest file.
     */
    private FileEntity pendingItem;
    /**
     * Runnable that builds the next notification, kept so a newer show can remove it if it has not
     * run yet.
     */
    private Runnable getIconRunnable;
    private ScreenStateReceiver screenReceiver;// 屏幕状态监听广播接收器
    private BroadcastReceiver notifAction;
    /**
     * Storage thresholds in percent used by resolveSubtitle, loaded from and saved to
     * AppSettings2.
     */
    private int firstPercent =10;
    private int secondPercent =30;
    /**
     * Settings key holding the wall-clock time of the last show, read by isWithinShowInterval.
     */
    private final String SHOW_TIME = "SP_KEY_NOTIFICATION_SHOW_TIME";
     /**
      * Flush posted by resetHideTimer once the throttle window has passed.
      */
     private Runnable showNotifyRunnable = new Runnable() {
        @Override
        public void run() {
            showPendingNotification();
        }
    };
    /**
     * Number of deferrals since the last show; a flush does nothing while it is zero.
     */
    private int pendingCount =0;

    /**
     * The count is cleared before showing, so showNotification can raise it again if the screen is
     * still off.
     */
    private void showPendingNotification() {
         if (pendingCount > 0) {
            pendingCount = 0;
            FileEntity pendingItem = this.pendingItem;
            if (pendingItem != null) {
                showNotification(pendingItem);
            }
        }
    }

    /**
     * Creates a new notification and RemoteViews on each call. The delete intent carries this
     * notification's id, so a dismissal only cancels the matching one.
     */
    private void buildNotification() {
        cn = new CancelableNotification(this.app, false, true);
        // 通知栏
        this.cn.setAutoCancel(true);  // 设置无消息点击自动清除
        this.cn.setSmallIcon(R.drawable.notification_eslogo);
        // 设置通知栏删除事件
        int notificationId = this.cn.getNotificationId();
        Intent delIntent = this.createActionIntent(this.NOTIFY_CANCEL_DEL_ACTION);
        delIntent.putExtra(this.NOTIFICATION_ID, notificationId);
        this.cn.setDeleteIntent(
                delIntent,
                false
        );

        // 设置通知栏显示自定义样式
        this.cn.setCustomViewMode(1);  // 允许设置自定义view到通知栏
        String notititle = app.getString(R.string.log_recent_file);
        this.cn.setTitle(notititle);

        // Reads the style field, which picks the layout the setters write into.
        int layoutId = getLayoutId();
        this.remoteViews = new RemoteViews(this.app.getPackageName(), layoutId);
    }

    private int getLayoutId() {
        int layoutId = R.layout.notification_new_file;
        switch (style){
            case "02":
                layoutId = R.layout.notification_new_file_02;
                break;
            case "03":
                layoutId = R.layout.notification_new_file_03;
                break;
            case "04":
                layoutId = R.layout.notification_new_file_04;
                break;
            case "05":
                layoutId = R.layout.notification_new_file_05;
                break;
            default:
                layoutId = R.layout.notification_new_file;
        }
        return layoutId;
    }

    /**
     * Rebuilds the singleton when the application instance differs from the one it captured. The
     * check is repeated inside the lock so concurrent callers do not each create one.
     */
    public static NewFileNotifier getInstance() {
        if (instance == null || instance.app != FileExplorerApplication.getInstance()) {
            synchronized (NewFileNotifier.class) {
                if (instance == null || instance.app != FileExplorerApplication.getInstance()) {
                    instance = new NewFileNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the saved style and thresholds, with defaults "01", 10 and 30, then registers the
     * screen receiver.
     */
    private NewFileNotifier() {
         this.app = FileExplorerApplication.getInstance();
        AppSettings2 settings = AppSettings2.getInstance();
        style = settings.getString("key_new_file_notificationbar_style","01");
        firstPercent = settings.getInt("key_new_file_notificationbar_percent_first",10);
        secondPercent = settings.getInt("key_new_file_notificationbar_percent_second",30);
        mainHandler = StringUtils.getMainHandler();
         registerScreenReceiver();
    }

    /**
     * force 为 true 时立即展示，不受展示间隔限制
     */
    public void notify(FileEntity item, boolean force) {
         // force also skips the size filter, because it is passed as shouldNotify's second
         // argument.
         if (! shouldNotify(item,force)){
            return;
        }
        // While a notification is showing, a non-forced item is only parked if the last show was
        // under five minutes ago. For example, a show 200 s ago defers the item, while one 400 s
        // ago lets it show at once. With nothing showing, the item is shown directly.
        if (cn != null && cn.isShowing()){
            if (force){
                pendingCount =0;
                showNotification(item);
            }else {
                if (isWithinShowInterval()){
                    pendingItem = item;
                    pendingCount++;
                }else{
                    pendingCount =0;
                    showNotification(item);
                }
            }
        }else{
            showNotification(item);
        }
    }

    /**
     * Saved so a rebuilt instance reads the same value back.
     */
    public void setFirstPercent(int firstPercent) {
        this.firstPercent = firstPercent;
        AppSettings2.getInstance().putInt("key_new_file_notificationbar_percent_first",firstPercent);
    }

    public void setSecondPercent(int secondPercent) {
        this.secondPercent = secondPercent;
        AppSettings2.getInstance().putInt("key_new_file_notificationbar_percent_second",secondPercent);
    }

    /**
     * With the screen off, every item except screenshots and camera images is deferred. The
     * screen-on receiver or the flush timer retries it later.
     */
    private void showNotification(final FileEntity item) {
         if (!isScreenOn2() && !NewFileNotifyManager.isScreenshotOrCamera(item)) {
            pendingItem = item;
            pendingCount++;
            return;
        }
        // Restarts the five-minute flush and records the show time for the throttle. It then
        // removes any build runnable still queued, so only this item is built.
        resetHideTimer();
        saveShowTime();
        cancelHideTimer();
        // The thumbnail is loaded only for custom styles and image files, at 45 dp. The
        // notification is posted from the loader's completion callback.
        getIconRunnable = new Runnable() {
            @Override
            public void run() {
                // 当前支持的样式图片小图标
                if (isCustomStyle(style)&&item.getCategory() == 1) {
                    Context ctx = FileExplorerApplication.getInstance().getApplicationContext();
                    String path = item.getPath();
                    ImageView img = new ImageView(ctx);
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams((int) dpToPx(45), (int) dpToPx(45));
                    img.setLayoutParams(lp);
                    ImageLoaderHelper.displayFileWithListener(path, img, new ImageLoadListener() {
                        @Override
                        public void onLoadComplete(String s, View view, Bitmap bitmap) {
                            buildAndPost(item, bitmap);
                        }
                    });
                } else{
                    buildAndPost(item,null);
                }
            }
        };
        // Because of the 10 ms delay, a further show within that time can still remove this
        // runnable through cancelHideTimer.
        StringUtils.getMainHandler().postDelayed(getIconRunnable, 10);
    }

    private boolean isScreenOn2() {
        PowerManager pm = (PowerManager) FileExplorerApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }
    /**
     * Registered with the application context and kept in a field, so each instance registers it
     * at most once.
     */
    private void registerScreenReceiver() {
         if (screenReceiver == null) {
            screenReceiver = new ScreenStateReceiver();
            // 注册监听屏幕解锁的广播
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            FileExplorerApplication.getInstance().registerReceiver(screenReceiver, filter);
        }
    }

    /**
     * Only screen-on flushes the pending item. Screen-off and user-present are received but only
     * stored in lastAction.
     */
    private class ScreenStateReceiver extends BroadcastReceiver {
        private String lastAction = null;
        @Override
        public void onReceive(Context context, Intent intent) {
            lastAction = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(lastAction)) {
                showPendingNotification();
            }
        }
    }

    /**
     * The added 0.5 rounds the result when the caller casts it to int. For example, 45 dp at
     * density 3 gives 135.5, which casts to 135.
     */
    public float dpToPx(float dp) {
        float scale = app.getResources().getDisplayMetrics().density;
        dp = dp * scale + 0.5f;
        return dp;
    }

    /**
     * Empty or null styles are ignored, leaving both the current and the saved style unchanged.
     */
    public void setStyle(String style) {
        if (! TextUtils.isEmpty(style)){
            this.style = style;
            AppSettings2.getInstance().putString("key_new_file_notificationbar_style",this.style);
        }
    }

    /**
     * The size filter is on only when the notification-bar type set contains "1MB"; a missing or
     * empty set turns it off.
     */
    private boolean isSizeFilterEnabled() {
        Set<String> types = AppSettings2.getInstance().getStringSet("new_file_notificationbar_setting");
        if (types == null || types.size() == 0) {
            return false;
        }
        return types.contains("1MB");
    }
    /**
     * Null or zero-size items are always rejected. Otherwise a true second argument skips the size
     * filter.
     */
    private boolean shouldNotify(FileEntity item,boolean isDesktop){
        if (item == null || item.getSize() == 0) {
            return false;
        }
         if (isDesktop){
            return true;
        }
        boolean isFilterEnabled = isSizeFilterEnabled();
        if (isFilterEnabled&&item.getSize() / 1024 <= sizeDivisor) {
            // 开启过滤时不超过 1024KB 的文件不通知
            return false;
        }
        return true;
    }
    /**
     * 保存展示时间
     */
    private void saveShowTime() {
        long showTime = System.currentTimeMillis();
        AppSettings2.getInstance().putLong(SHOW_TIME, showTime);
    }
    /**
     * 判断是否在展示时间间隔内
     */
    private boolean isWithinShowInterval() {
         // -1 means no show has been recorded, which counts as outside the window.
         long lastShowTime = AppSettings2.getInstance().getLong(SHOW_TIME, (long) -1);
         long currentTime = System.currentTimeMillis();
         if (lastShowTime != -1 && currentTime - lastShowTime <= showIntvTimeYu) {
             return true;
        }
        return false;
    }

    /**
     * text is the subtitle type code from resolveSubtitle. It rides in the click intent, so a
     * click is logged with the same style, type and text as the show.
     */
    private void postNotification(FileEntity item, int text) {
        // 设置点击事件
        int notificationId = this.cn.getNotificationId();
        Intent analysis = createActionIntent(this.NOTIFY_ACTION);
        analysis.putExtra(this.NOTIFICATION_ID, notificationId);
        analysis.putExtra("style",this.style);
        analysis.putExtra("type",getTypeCode(item));
        analysis.putExtra("text",text);
        analysis.putExtra("path",item.getPath());
        this.cn.setContentIntent(
                analysis,
                false);
        // Only the first post actually registers; later calls find the receiver already set.
        registerActionReceiver();
        // 发通知
        cn.setContentView(this.remoteViews);
        cn.show();
        // The pending item is cleared only if it is the one just posted. An item deferred while
        // this notification was being built stays for the next timer or screen-on flush.
        if (pendingItem == item) {
            pendingItem = null;  // 消息发出后置空
        }
        // 统计
        StatisticsManager.getInstance().logEvent("act5");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("eventValue","show");
            jsonObject.put("style",style);
            jsonObject.put("type",getTypeCode(item));
            jsonObject.put("text",text);
            StatisticsManager.getInstance().logEvent("newfile_noti_show",jsonObject);
            Logger.e("notificationreport", "show style:" + style +" type:"+ getTypeCode(item) + " text:" +text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Short category letter for the statistics events. Documents, category 7 and any unlisted code
     * fall back to "d".
     */
    private String getTypeCode(FileEntity item) {
        String code = "d";
        switch (item.getCategory()){
            case 1:
                code = "i";
                break;
            case 2:
                code = "m";
                break;
            case 3:
                code = "v";
                break;
            case 6:
                code = "a";
                break;
            case 5:
                code = "c";
                break;
        }
        return code;
    }

    private Intent createActionIntent(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        return intent;
    }

    /**
     * Removes the last queued icon-build runnable if it has not run yet; the flush timer is not
     * touched.
     */
    private void cancelHideTimer() {
        Handler mainHandler = StringUtils.getMainHandler();
        Runnable getIconRunnable = this.getIconRunnable;
        if (getIconRunnable != null){
            mainHandler.removeCallbacks(getIconRunnable);
        }
    }

    /**
     * 监听点击事件
     */
    private void registerActionReceiver() {

        // Created and registered once. It handles both the delete and the click broadcast of
        // whichever notification is current.
        if (this.notifAction == null) {
            this.notifAction = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action == null) {
                        return;
                    }

                    int notifyId = intent.getIntExtra(NewFileNotifier.this.NOTIFICATION_ID, -1);
                    // Cancels only when the broadcast's id matches the current notification, so a
                    // broadcast from an older notification leaves the current one alone.
                    if (action.equals(NewFileNotifier.this.NOTIFY_CANCEL_DEL_ACTION)) {
                        // notification 点击删除
                        if (cn != null && cn.isCancelled() != true) {
                            if (cn.getNotificationId() == notifyId) {
                                cn.cancel();
                            }
                        }
                    } else if (action.equals(NewFileNotifier.this.NOTIFY_ACTION)){
                        // notification 事件点击跳转
                        if (cn != null && cn.isCancelled() != true) {
                            if (cn.getNotificationId() == notifyId) {
                                cn.cancel();
                            }
                        }
                     // The card refresh, the launch and the logging run for every click broadcast,
                     // whether or not the id matched.
                     CardFactoryManager.getInstance().notifyCard("lib_log");
                    context.startActivity(createClickIntent());
                    StatisticsManager.getInstance().logEvent("act2");
                    // 点击统计
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("eventValue","click");
                            jsonObject.put("style",intent.getStringExtra("style"));
                            jsonObject.put("type",intent.getStringExtra("type"));
                            jsonObject.put("text",intent.getIntExtra("text",0));
                            StatisticsManager.getInstance().logEvent("newfile_noti_click",jsonObject);
                            Analytics.getInstance().logEvent("newfile_noti_click", intent.getStringExtra("type") + "/" + intent.getStringExtra("path"), true);
                            Logger.e("notificationreport","click style:" +
                                    intent.getStringExtra("style") +
                                    " type:"+ intent.getStringExtra("type")
                                    + " text:" + intent.getIntExtra("text",0));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

            IntentFilter intentFiler = new IntentFilter(NewFileNotifier.this.NOTIFY_CANCEL_DEL_ACTION);
            intentFiler.addAction(NewFileNotifier.this.NOTIFY_ACTION);
            // A failed registration is only printed and notifAction stays set, so registration is
            // not tried again.
            try {
                NotificationHelper.registerAppReceiver(FileExplorerApplication.getInstance(), this.notifAction, intentFiler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * NEW_TASK lets the activity start from a receiver context that is not an activity. CLEAR_TOP
     * removes activities above an existing splash instance. The bundle asks the splash screen to
     * open the file log.
     */
    private Intent createClickIntent() {
        Bundle bundle = new Bundle();
        bundle.putString("action", "show_file_log");
        bundle.putBoolean("showAd", true);
        bundle.putBoolean("showSetting",true);
        bundle.putString("input",inputSource);
        Intent launch = new Intent(this.app, NewSplashActivity.class);
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launch.putExtra("key_extra_bundle", bundle);
        return launch;
    }

    /**
     * Fills the views first. The notification is posted only when resolveSubtitle calls back,
     * which for app files happens after a background folder scan.
     */
    private void buildAndPost(final FileEntity item, Bitmap bitmap){
        buildNotification();
        setTitle(item,this.remoteViews);
        setIcon(item, this.remoteViews,bitmap);
        setTimeText(style,this.remoteViews);
        setActionText(style,this.remoteViews);
        resolveSubtitle(item, new NotificationTextCallback() {
            @Override
            public void onText(CharSequence text, int type) {
                setSubtitle(text, NewFileNotifier.this.remoteViews);
                NewFileNotifier.this.postNotification(item, type);
            }
        });
    }

    /**
     * A loaded thumbnail is used only for images in custom styles, and if toIconBitmap throws, the
     * unconverted bitmap is still set. Otherwise style "01" gets the small library drawable and
     * other styles the larger icon.
     */
    private void setIcon(FileEntity item, RemoteViews rv, Bitmap iconBit) {
        int bigRes;
        int smallRes;
        boolean isCustomStyle= isCustomStyle(style);
        switch (item.getCategory()) {
            case 1:
                smallRes = R.drawable.library_image;
                bigRes = R.drawable.icon_nt_img;
                break;
            case 2:
                smallRes = R.drawable.library_musicplay;
                bigRes = R.drawable.icon_nt_music;
                break;
            case 3:
                smallRes = R.drawable.library_video;
                bigRes = R.drawable.icon_nt_video;
                break;
            case 6:
                smallRes = R.drawable.library_app;
                bigRes = R.drawable.icon_nt_app;
                break;
            case 5:
                smallRes = R.drawable.library_compress;
                bigRes = R.drawable.icon_nt_zip;
                break;
            default: // DOC 和其他类型取相同图片
                smallRes = R.drawable.library_document;
                bigRes = R.drawable.icon_nt_document;
                break;
        }
        if (iconBit != null && !iconBit.isRecycled() && 1 == item.getCategory()&&isCustomStyle) {
            try{
                iconBit = DensityUtil.toIconBitmap(iconBit);
            }catch (Exception e){
                e.printStackTrace();
            }
            rv.setImageViewBitmap(R.id.notification_new_file_img_icon,iconBit);
        } else {
            rv.setImageViewResource(R.id.notification_new_file_img_icon,isCustomStyle?bigRes : smallRes);
        }
    }

    private void setTitle(FileEntity item,RemoteViews rv){
        String title = getTitle(item);
        String size = FileSizeFormatter.formatSize(item.getSize());
        rv.setTextViewText(R.id.notification_new_file_title, title);
        rv.setTextViewText(R.id.notification_new_file_size,size);
    }

    /**
     * Only styles "01" and "02" get the action button label.
     */
    private void setActionText(String style, RemoteViews rv) {
        if("01".equals(style)|| "02".equals(style)){
            rv.setTextViewText(R.id.tv_action_view,app.getString(R.string.newfile_notificationbar_actionbtn_text));
        }
    }

    /**
     * Style "05" always shows the fixed touch-to-view text and ignores the resolved subtitle.
     */
    private void setSubtitle(CharSequence subtitle, RemoteViews rv) {
        if ("05".equals(style)){
            rv.setTextViewText(R.id.notification_new_file_subtitle,app.getString(R.string.touch_to_view));
        }else{
            rv.setTextViewText(R.id.notification_new_file_subtitle,subtitle);
        }
    }

    /**
     * Style "04" shows the current time in 24-hour H:mm form, for example 9:05 or 21:30.
     */
    private void setTimeText(String style, RemoteViews rv) {
        if ("04".equals(style)){
            Calendar now = Calendar.getInstance();
            rv.setTextViewText(R.id.tv_time,String.format("%d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)));
        }
    }

    /**
     * Any style other than "01", unknown values included, counts as custom.
     */
    private boolean isCustomStyle(String style) {
        return !"01".equals(style);
    }

    /**
     * The category name array is indexed image 0, video 1, music 2, app 3, document 4, archive 5.
     * Other categories keep the generic files string, which then goes into the title format.
     */
    private String getTitle(FileEntity item) {
        String title = app.getString(R.string.notification_new_file_title);

        String cat = app.getString(R.string.category_files);
        String[] additionalCategories = app.getResources().getStringArray(R.array.new_file_category_names);

        switch (item.getCategory()) {
            case 1:
                cat = additionalCategories[0];
                break;
            case 2:
                cat = additionalCategories[2];
                break;
            case 3:
                cat = additionalCategories[1];
                break;
            case 6:
                cat = additionalCategories[3];
                break;
            case 4:
                cat = additionalCategories[4];
                break;
            case 5:
                cat = additionalCategories[5];
                break;
        }
         return String.format(title, cat);
    }

    /**
     * 根据文件类型解析文件描述
     *
     * @param item
     */
    private void resolveSubtitle(final FileEntity item, NotificationTextCallback callback) {

        // Type codes given to the callback are: 1 pictures, 2 APK, 3 video, 4 music, 5 below the
        // first threshold, 6 app files, 7 display path. APK files are handled first, whatever the
        // storage level.
        if(callback ==null){return;}
        CharSequence text ;
        if(item.getCategory() ==6){
            text =app.getString(R.string.notification_new_file_subtitle_apk);
            callback.onText(text,2);
           return;
        }
         // With the defaults 10 and 30, a result of 5 gives type 5, 25 gives the count-based text,
         // and 50 gives the owning-app text.
         int percentUsed = getPercentUsed(item.getPath());
        if (percentUsed < firstPercent){
            text = String.format(app.getString(R.string.notification_new_file_subtitle_first_percent), firstPercent);
            callback.onText(text,5);
            return;
        }else if(percentUsed <= secondPercent){
            // Number of files of the same size that fit in the available space, shown highlighted
            // by buildFullText.
            long count = estimateCount(item);
            if(isScreenshotOrCamera(item)){
                int cntRes = R.string.category_files;
                if(count!=-1){
                    cntRes =R.string.category_picture;
                }
                text = buildFullText(count, app.getString(cntRes));
                callback.onText(text,1);
                return;
            }if(item.getCategory() ==6){
                text =app.getString(R.string.notification_new_file_subtitle_apk);
                callback.onText(text,2);
                return;
            } else if(item.getCategory() ==3){
                int cntRes = R.string.category_files;
                if(count!=-1){
                    cntRes =R.string.category_movie;
                }
                text = buildFullText(count, app.getString(cntRes));
                callback.onText(text,3);
                return;
            }else if(item.getCategory() ==2){
                int cntRes = R.string.category_files;
                if(count!=-1){
                    cntRes =R.string.category_music;
                }
                text = buildFullText(count, app.getString(cntRes));
                callback.onText(text,4);
                return;
            }else {
                text = getDisplayPath(item);
                callback.onText(text,7);
                return;
            }
        }else{
            // The group name is looked up as a package name; if no package is found, the display
            // path is shown instead.
            PackageInfo pack = getPackageInfo2(item.getGroupName());
            if(pack != null){
                resolveAppSubtitle(item, pack,callback);
            }else{
                text = getDisplayPath(item);
                callback.onText(text,7);
                return;
            }
        }
    }

    /**
     * True only for image files whose group name contains DCIM or Screenshots, compared without
     * case by uppercasing.
     */
    private boolean isScreenshotOrCamera(FileEntity item){
        String path = item.getGroupName();
        if(TextUtils.isEmpty(path)){return false;}
        path = path.toUpperCase();
        if(item.getCategory() != 1){return false;}
        return (path.contains("DCIM".toUpperCase())||path.contains("Screenshots".toUpperCase()));
    }
    /**
     * Wraps the first %1$s placeholder in a red font tag, skipping its four characters for the
     * suffix. It then formats the string with the count and category and parses it as HTML. A
     * string without the placeholder, or one that fails to format, is returned unformatted.
     */
    private CharSequence buildFullText(long count,String category){
        String willFullString = app.getString(R.string.notification_new_file_subtitle_will_full);
        try{
            int indexStart = willFullString.indexOf("%1$s");
            if(indexStart!=-1){
                String prefix = willFullString.substring(0,indexStart);
                String suffix = willFullString.substring(indexStart+4);
                String red = prefix+"<font color='#ef5028'>%1$s</font>" + suffix;
                willFullString = String.format(red,count,category);
                return Html.fromHtml(willFullString);
            }else{
                return willFullString;
            }
        }catch (Exception e){
            return willFullString;
        }
    }

    /**
     * An empty app label falls back to "app".
     */
    private String buildAppSubtitle(String appName, int appCnt,long appSize) {
         return String.format(app.getString(R.string.notification_new_file_subtitle_link_app),
                 TextUtils.isEmpty(appName)?"app":appName,
                appCnt, FileSizeFormatter.formatSize(appSize));
    }

    /**
     * 设置应用描述数据源
     *
     * @param pack
     */
    private void resolveAppSubtitle(final FileEntity item, PackageInfo pack, final NotificationTextCallback callback) {
        final String appName = AppInstallChecker.getAppLabel(app.getPackageManager(), pack.applicationInfo);
        LocalFile root = new LocalFile();
        root.setPath("appfolder://");
        FileFilter2 filter = FileFilter2.DEFAULT;
        final List<FileItem> files = new ArrayList<>();
        try {
            AppFileLister appFileLister = new AppFileLister();
            List<FileItem> groups = appFileLister.listFiles(root, filter, null);
            if (groups != null) {
                for(FileItem it:groups){
                    AnalysisGroup group = (AnalysisGroup) it;
                    if (group.appInfo.packageName.equals(pack.packageName)) {
                        files.addAll(appFileLister.listFiles(group, filter, null));
                    }
                }
            }
        } catch (FileSystemException e) {
            e.printStackTrace();
        }
        if (files.size() != 0) {
            scanTask = new FolderSizeTask(files, FileSystem.getInstance(), true) {
                @Override
                public boolean execute() {
                    boolean ret = super.execute();
                    if (callback != null) {
                        if(scanTask==null){return ret;}
                        FolderSizeTask.FileNode node = scanTask.getTotals();
                        String subtitle = "";
                        if (node != null) {
                            subtitle = buildAppSubtitle(appName, node.itemCount, node.size);
                        }
                        callback.onText(subtitle, 6);
                    }
                    return ret;
                }
            };
            // The callback fires from the task's execute, not from this method.
            scanTask.setScanMode(FolderSizeTask.MODE_CATEGORIZE);
            scanTask.start();
        }else {
            String text = getDisplayPath(item);
            callback.onText(text,7);
        }
    }

    /**
     * Swaps a storage root found in the path for /sdcard. For example, root /storage/emulated/0
     * and path /storage/emulated/0/Download/a.apk give /sdcard/Download/a.apk. String.replace
     * removes every occurrence of the root. A null path, or one under no root, is returned as it
     * is.
     */
    private String getDisplayPath(FileEntity item) {
        String itemPath = item.getPath();
        for (String root : PathUtils.getStorageRoots()){
             if (itemPath != null && itemPath.contains(root)){
                return "/sdcard"+ itemPath.replace(root, "");
            }
        }
        return itemPath;
    }

    /**
     * Receives the subtitle and its type code, either on the calling thread or from the folder
     * scan.
     */
    public interface NotificationTextCallback {
        void onText(CharSequence text,int type);
    }

    /**
     * 按剩余空间估算还能存放多少个同样大小的文件
     *
     * @param item
     * @return
     */
    private long estimateCount(FileEntity item) {
         // Available blocks times block size, divided by the file size. For example, 100000 blocks
         // of 4096 bytes over a 4096000-byte file gives 100. The size is nonzero here because
         // shouldNotify rejects empty files.
         long[] infos = FileSizeFormatter.getBlockStats(item.getPath());
        long space = infos[1]*infos[2];
        return  space / item.getSize();
    }


    /**
     * Any lookup failure, an unknown package included, gives null.
     */
    private PackageInfo getPackageInfo2(String groupName) {
        PackageInfo packageInfo;
        try {
            packageInfo = app.getPackageManager().getPackageInfo(groupName, 0);
        } catch (Exception e) {
            e.printStackTrace();
            packageInfo = null;
        }
        return packageInfo;
    }

    /**
     * Returns available blocks as a truncated whole percentage of total blocks, so 250 of 1000
     * gives 25. The block size cancels out.
     */
    private int getPercentUsed(String path) {
        long infos[] = FileSizeFormatter.getBlockStats(path);
        float total = infos[0];
        float available = infos[1];
        float block = infos[2];
        return (int) (((available * block) / (total * block)) * 100);
    }

    /**
     * Removes any queued flush and posts a new one five minutes out, so the flush always follows
     * the latest show by the full window.
     */
    private void resetHideTimer() {
        mainHandler.removeCallbacks(showNotifyRunnable);
        mainHandler.postDelayed(showNotifyRunnable, showIntvTimeYu);
    }
}
