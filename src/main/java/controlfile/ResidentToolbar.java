/*
 * Posts a single custom notification about the resident toolbar and tears itself down when it is
 * tapped, swiped away, or after four seconds. The constructor registers a receiver for the click
 * and delete broadcasts, which the notification's PendingIntents send back to this package. show
 * posts the notification and schedules hide on the main handler. Once hide has run,
 * notificationManager is null, so the same instance cannot show again.
 */
package controlfile;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.ui.notification.NotificationHelper;
import com.manager.explorer.util.StringUtils;

public class ResidentToolbar {

    protected Context context;
    private NotificationManager notificationManager;
    private ToolbarReceiver receiver;

    /**
     * Posted with a 4000 ms delay by scheduleAutoHide, and removed in each teardown path so a
     * pending timer does not fire after a click or dismissal.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public ResidentToolbar(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        receiver = new ToolbarReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CLICK_INTENT_STR);
        intentFilter.addAction(DELETE_INTENT_STR);
        NotificationHelper.registerAppReceiver(context, receiver, intentFilter);
    }

    public void show() {
        // Clears any earlier toolbar notification with the same id, so only one is visible at a
        // time.
        notificationManager.cancel(TOOLBAR_ID);

        // The request code equals the notification id. The click and delete intents share it but
        // differ by action, so FLAG_CANCEL_CURRENT does not make one replace the other.
        PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, TOOLBAR_ID, createClickIntent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = NotificationBuilderFactory
                .getInstance(FileExplorerApplication.getInstance())
                .createBuilder("general_remind")
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.notification_eslogo)
                .setCustomContentView(buildRemoteViews())
                .setAutoCancel(true)
                .setDeleteIntent(PendingIntent.getBroadcast(context, TOOLBAR_ID, createDeleteIntent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setContentIntent(clickPendingIntent);

        notificationManager.notify(TOOLBAR_ID, builder.build());

        // The timer starts only after notify, so the four seconds count from when the notification
        // is posted.
        scheduleAutoHide();
    }

    /**
     * Each step checks for null first, so a second call from the timer after a click only removes
     * the callback again. The application context is kept; any other context is dropped. A failed
     * unregister is caught and logged.
     */
    private void hide() {
        try {
            if (context != null && receiver != null) {
                context.unregisterReceiver(receiver);
                if (!(context instanceof FileExplorerApplication)) {
                    context = null;
                }
            }
            if (notificationManager != null) {
                notificationManager.cancel(TOOLBAR_ID);
                notificationManager = null;
            }
            receiver = null;
            StringUtils.getMainHandler().removeCallbacks(hideRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private RemoteViews buildRemoteViews() {
        RemoteViews videoUnlockRemoteViews = new RemoteViews(this.context.getPackageName(),
                R.layout.unlock_notification);
        // The layout's button is hidden, leaving the title, description and image; taps go to the
        // content intent set on the notification.
        videoUnlockRemoteViews.setInt(R.id.unlock_notifi_btn, "setVisibility", View.GONE);

        videoUnlockRemoteViews.setTextViewText(R.id.unlock_notifi_txt_title,
                this.context.getString(R.string.resident_toolbar_enable_notification_title));
        videoUnlockRemoteViews.setTextViewText(R.id.unlock_notifi_txt_desc,
                this.context.getString(R.string.resident_toolbar_enable_notification_desc));
        videoUnlockRemoteViews.setImageViewResource(R.id.unlock_notifi_img,
                R.drawable.image_nt_space);

        return videoUnlockRemoteViews;
    }

    private void onNotificationClicked() {
        hide();
    }

    private void scheduleAutoHide() {
        // Runs hideRunnable on the main handler after 4000 ms, which goes through the same
        // teardown as a click.
        StringUtils.getMainHandler().postDelayed(hideRunnable, 4000);
    }

    private static final String CLICK_INTENT_STR = "com.manager.explorer.pop.app.residenttoolbar.click.intent";
    private static final String DELETE_INTENT_STR = "com.manager.explorer.pop.app.residenttoolbar.delete.intent";
    /**
     * Serves both as the notification id and as the PendingIntent request code.
     */
    private static final int TOOLBAR_ID = 1989;

    private Intent createClickIntent() {
        Intent intent = new Intent();
        intent.setAction(CLICK_INTENT_STR);
        // Scoping the intent to this package limits delivery to this app's receivers.
        intent.setPackage(context.getPackageName());
        return intent;
    }

    private Intent createDeleteIntent() {
        Intent intent = new Intent();
        intent.setAction(DELETE_INTENT_STR);
        intent.setPackage(context.getPackageName());
        return intent;
    }

    /**
     * An inner class, so it can reach and clear the outer context, receiver and hideRunnable.
     */
    private class ToolbarReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (CLICK_INTENT_STR.equals(intent.getAction())) {
                onNotificationClicked();
            } else if (DELETE_INTENT_STR.equals(intent.getAction())) {
                try {
                    if (ResidentToolbar.this.context != null && receiver != null) {
                        ResidentToolbar.this.context.unregisterReceiver(receiver);
                        if (!(ResidentToolbar.this.context instanceof FileExplorerApplication)) {
                            ResidentToolbar.this.context = null;
                        }
                    }
                    receiver = null;
                    StringUtils.getMainHandler().removeCallbacks(hideRunnable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
