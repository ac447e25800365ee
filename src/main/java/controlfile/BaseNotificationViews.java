/*
 * Builds the RemoteViews of a storage notification and the PendingIntents that its tap targets
 * fire. The constructor stores the context, inflates the layout id returned by the subclass's
 * getLayoutId into views, and then calls the subclass's bindVolumes. Because of that order,
 * bindVolumes runs before any subclass field initializers and may only rely on views and context.
 * Each intent factory targets an activity with the new-task and clear-top flags and wraps it with
 * request code 0, FLAG_UPDATE_CURRENT and FLAG_IMMUTABLE.
 */
package controlfile;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.manager.explorer.pop.app.PopPreferenceActivity;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.navigation.NaviPanel;
import com.manager.explorer.ui.preference.TabletSettingsActivity;
import com.manager.explorer.util.PathUtils;

import java.io.File;
import java.util.List;

/**
 * 抽象类
 */
public abstract class BaseNotificationViews {

    // RemoteViews
    protected RemoteViews views;

    protected Context context;

    /**
     * 构造函数，初始化并绑定相关数据
     */
    public BaseNotificationViews(Context context, List<VolumeInfo> volumes) {
        this.context = context;
        // createViews must run before bindVolumes, because bindVolumes writes into views.
        createViews();
        bindVolumes(volumes);
    }

    /**
     * 创建视图
     */
    public void createViews() {
        views = new RemoteViews(context.getPackageName(), getLayoutId());
    }

    /**
     * 生成打开标题列表中卷对应文件列表的intent
     */
    public PendingIntent createVolumeIntent(Context context, String path) {
        // 通知被点击时的操作
        Intent intent = new Intent();
        intent.setClass(context, FileExplorerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The file Uri of the volume path tells two volume intents apart. PendingIntents match on
        // action, data and component but not on extras, so with the shared request code 0 each
        // distinct path still gets its own PendingIntent.
        intent.setData(Uri.fromFile(new File(path)));

        // A path that is a USB volume but not a TF card gets the usb action. Every other path gets
        // the sd action, including a TF card that is also a USB volume.
        boolean isUsbVolume = PathUtils.isUsbVolume(path);
        boolean isTfCard = PathUtils.isTfCard(path);
        if (isUsbVolume && !isTfCard) {
            intent.setAction("select_notification_usb");
        } else {
            intent.setAction("select_notification_sd");
        }

        // FLAG_IMMUTABLE stops whoever sends the PendingIntent from altering the wrapped intent
        // when it fires.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    /**
     * 生成打开文件日志的intent
     */
    public PendingIntent createLogIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, FileExplorerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("show_file_log");
        // The action is set both as the intent action and as the action extra. With
        // FLAG_UPDATE_CURRENT, a later call replaces the extras of the existing PendingIntent
        // rather than making a new one.
        intent.putExtra("action", "show_file_log");
        intent.putExtra("showAd", true);
        //统计来用
        intent.putExtra("input", "sd_notification");

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    /**
     * 生成打开分析的intent
     */
    public PendingIntent createAnalysisIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, FileExplorerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(SdcardNotificationManager.ACTION_ANALYSIS);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    public PendingIntent createSettingsIntent(Context context) {
        Intent intent = new Intent();
        // Phones open the preference activity and other devices open the tablet settings activity;
        // both receive the same category extras.
        if (NaviPanel.isPhone(context)) {
            intent.setClass(context, PopPreferenceActivity.class);
        } else {
            intent.setClass(context, TabletSettingsActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("category", "preference_display_settings_category");
        // SdcardNotificationManager.handleClickIntent checks this category_from value before
        // logging a notification click.
        intent.putExtra("category_from", "sd_notification");

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    /**
     * 返回布局id，子类实现
     */
    public abstract int getLayoutId();

    /**
     * 绑定卷数据，需子类实现
     */
    public abstract void bindVolumes(List<VolumeInfo> volumes);
    
}
