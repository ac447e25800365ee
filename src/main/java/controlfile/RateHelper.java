/*
 * Decides when to show the rating dialog after user actions. Most hooks first raise the trigger
 * count for their scene through reportEvent, then call showRateScene. showRateScene builds a
 * RateDialogRule for the scene and shows the dialog only if that rule allows it, then logs show
 * and click events. For the sender scene, onSender only counts and onSenderDialog only shows.
 * showRateDialog shows the dialog with no rule and stores a click flag in AppSettings2.
 */
package controlfile;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.esclasses.BaseActivity;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.util.StringUtils;

import java.util.List;

public class RateHelper {

    /**
     * Ignores any rule: the dialog shows on every call, and the card-click event is logged as soon
     * as it is shown, before any tap.
     */
    public static void showRateDialog(Context context, final String scene) {
        RatingDialog rateDialog = new RatingDialog(context);
        rateDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings2.getInstance().putBoolean("rate_dialog_clicked", true);
            }
        });
        rateDialog.show();
        StatisticsManager.getInstance().logEvent("feedback_rate_card_click", scene);
    }

    public static void showRateScene(Context context, final String scene) {
        // A null context returns before any rule is built, so nothing is marked shown or logged.
        if (context == null) {
            return;
        }
        final RateDialogRule rule = RateDialogHelper.createRule(scene);
        if (rule.shouldShow()) {
            RatingDialog rateDialog = new RatingDialog(context);
            rateDialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rule.markClicked();
                    StatisticsManager.getInstance().logEvent("feedback_rate_scene_click", scene);
                }
            });
            rateDialog.show();
            // The rule is marked shown right after show(), whether or not the user taps; only a
            // positive tap calls markClicked.
            rule.markShown();
            StatisticsManager.getInstance().logEvent("feedback_rate_scene_show", scene);
        }
    }

    public static void reportEvent(String scene) {
        RateDialogRule rule = RateDialogHelper.createRule(scene);
        // Only counts: unlike most hooks, it never shows a dialog by itself.
        rule.incrementTriggerCount();
    }

    public static void handleDeleteFile(Context context, String filter){
        reportEvent("delete_file");
        showRateScene(context, "delete_file");
    }

    public static void onExitMusic(final Context context){
        reportEvent("exit_music");
        List<Activity> activityList = BaseActivity.getActivities();
        // The dialog is posted only when more than one activity is open, and it uses the first
        // activity in the list rather than the passed context; with one activity or none, only the
        // count is recorded.
        if (activityList != null && activityList.size() > 1) {
            final Activity activity = activityList.get(0);
            // The dialog is posted to the main handler with a 500 ms delay, so it runs after the
            // work already queued on that thread.
            StringUtils.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRateScene(activity, "exit_music");
                }
            }, 500);
        }
    }

    public static void onEncrypt(Context context){
        reportEvent("encrypt");
        showRateScene(context, "encrypt");
    }

    public static void onCompress(Context context){
        reportEvent("compress");
        showRateScene(context, "compress");
    }

    public static void onSender() {
        reportEvent("sender");
    }

    public static void onSenderDialog(Context context) {
        showRateScene(context, "sender");
    }

    public static void onExitLogger(Context context) {
        reportEvent("exit_logger");
        showRateScene(context, "exit_logger");
    }

    public static void onExitCompress(Context context) {
        reportEvent("exit_compress");
        showRateScene(context, "exit_compress");
    }

    public static void onExitNetwork(Context context) {
        reportEvent("exit_mynetwork");
        showRateScene(context, "exit_mynetwork");
    }

    public static void onExitDownload(Context context) {
        reportEvent("exit_download");
        showRateScene(context, "exit_download");
    }

    public static void onExitMusicWindow(Context context){
        reportEvent("exit_music_window");
        showRateScene(context, "exit_music_window");
    }
}
