/*
 * Fills the black storage-notification layout. bindVolumes runs from the base constructor and
 * always wires the analysis, log and settings targets and their labels. If volumes exist, it fills
 * the first volume's row and then either shows a large progress bar for a single volume or fills a
 * second row for two; entries after the second are ignored. setLoggerCount is called on the
 * finished object to show or hide the log count badge.
 */
package controlfile;

import android.content.Context;
import android.view.View;

import com.velvatra.exfile.explorer.exmanager.R;

import java.util.List;

public class SdcardNotificationViews extends BaseNotificationViews {


    public SdcardNotificationViews(Context context, List<VolumeInfo> volumes) {
        super(context, volumes);
    }

    @Override
    public int getLayoutId() {
        return R.layout.sdcard_notification_black;
    }

    @Override
    public void bindVolumes(List<VolumeInfo> volumes) {
        // 通知被点击时的操作
        views.setOnClickPendingIntent(R.id.sdcard_notification_analysis_rl,
                createAnalysisIntent(context));

        views.setOnClickPendingIntent(R.id.sdcard_notification_logger_rl,
                createLogIntent(context));

        views.setOnClickPendingIntent(R.id.sdcard_notification_setting_iv_rl,
                createSettingsIntent(context));

        // Labels are set before the empty check, so with no volumes only the three action targets
        // are filled.
        views.setTextViewText(R.id.sdcard_notification_analysis_tv, getString(R.string.analysis_flag));
        views.setTextViewText(R.id.sdcard_notification_logger_tv, getString(R.string.log_recent_file));

        if (volumes == null || volumes.isEmpty()) {
            return;
        }

        // 更新第一个标题
        VolumeInfo sdcard1 = volumes.get(0);
        views.setTextViewText(R.id.sdcard_notification_sdcard1_name_tv, sdcard1.label);
        views.setTextViewText(R.id.sdcard_notification_sdcard1_size_tv, sdcard1.availableText + "/" + sdcard1.sizeText);
        // Progress and max are addVolumeInfo's kilobyte-scaled values, e.g. progress 3000 of max
        // 4000.
        views.setProgressBar(R.id.sdcard_notification_sdcard1_progress, sdcard1.max, sdcard1.progress, false);

        views.setOnClickPendingIntent(R.id.sdcard_notification_sdcard1_rl,
                createVolumeIntent(context, sdcard1.path));

        try {
            // The settings icon is set as a bitmap. Any failure while converting it is printed,
            // and the layout's own icon stays.
            views.setImageViewBitmap(R.id.sdcard_notification_setting_iv, DensityUtil.drawableToBitmap(R.drawable.toolbar_more));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 更新第二个标题
        if (volumes.size() == 1) {
            // 只显示一行标题，显示大进度条
            views.setViewVisibility(R.id.sdcard_notification_sdcard2_rl, View.GONE);
            // With one volume, the second row and its progress bar are hidden, and the large bar
            // shows the same values as the first row's bar.
            views.setViewVisibility(R.id.sdcard_notification_sdcard2_progress, View.GONE);
            views.setViewVisibility(R.id.sdcard_notification_sdcard1_large_progress, View.VISIBLE);
            views.setProgressBar(R.id.sdcard_notification_sdcard1_large_progress, sdcard1.max,
                    sdcard1.progress, false);
        } else {
            // 显示两行标题，显示小进度条
            VolumeInfo sdcard2 = volumes.get(1);
            views.setTextViewText(R.id.sdcard_notification_sdcard2_name_tv, sdcard2.label);
            views.setTextViewText(R.id.sdcard_notification_sdcard2_size_tv, sdcard2.availableText + "/" + sdcard2.sizeText);
            views.setProgressBar(R.id.sdcard_notification_sdcard2_progress, sdcard2.max, sdcard2.progress, false);

            // With two volumes, the second row is shown and the large bar hidden, and tapping the
            // row opens its own volume.
            views.setViewVisibility(R.id.sdcard_notification_sdcard2_rl, View.VISIBLE);
            views.setViewVisibility(R.id.sdcard_notification_sdcard1_large_progress, View.GONE);
            views.setOnClickPendingIntent(R.id.sdcard_notification_sdcard2_rl,
                    createVolumeIntent(context,sdcard2.path));
        }
    }

    public void setLoggerCount(int loggerCount) {
        // Zero hides the badge. Counts above 999 show as 999+, so 1200 gives 999+ while 12 gives
        // 12.
        if (loggerCount == 0) {
            views.setViewVisibility(R.id.sdcard_notification_logger_count_tv, View.GONE);
        } else {
            views.setViewVisibility(R.id.sdcard_notification_logger_count_tv, View.VISIBLE);
            String count = "";
            if (loggerCount > 999) {
                count = "999+";
            } else {
                count = String.valueOf(loggerCount);
            }

            views.setTextViewText(R.id.sdcard_notification_logger_count_tv, count);
        }
    }

    private String getString(int id) {
        // Reads through the context that the base constructor sets before bindVolumes runs.
        return context.getResources().getString(id);
    }

}
