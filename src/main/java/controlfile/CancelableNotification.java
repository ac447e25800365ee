/*
 * Replaces the previous notification: show cancels the id saved by the last show in AppSettings2,
 * shows this one, then saves its id. setIntent also keeps the intent in lastIntent.
 */
package controlfile;

import android.content.Context;
import android.content.Intent;

import com.manager.explorer.ui.notification.NotificationHelper;

/**
 * Cancels the previously shown notification before showing a new one
 * and keeps the last intent that was set.
 */

public class CancelableNotification extends NotificationHelper {
    public Intent lastIntent;

    public CancelableNotification(Context context, boolean floatUseNumber, boolean isFLoatActive) {
        super(context, floatUseNumber, isFLoatActive);
    }

    @Override
    public void show() {
        com.manager.explorer.pop.AppSettings2 appSettings = com.manager.explorer.pop.AppSettings2.getInstance();
        // -1 means no id was saved yet, so nothing is cancelled. Cancelling before super.show
        // keeps a reused id from removing the new notification.
        int lastId = appSettings.getLastNotificationId(-1);
        if (lastId != -1) {
            notificationManager.cancel(lastId);
        }

        super.show();

        appSettings.setLastNotificationId(getNotificationId());
    }

    @Override
    public void setIntent(Intent intent, boolean cancelable) {
        super.setIntent(intent, cancelable);
        this.lastIntent = intent;
    }
}
