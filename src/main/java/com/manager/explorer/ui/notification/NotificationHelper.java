package com.manager.explorer.ui.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import controlfile.NotificationBuilderFactory;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One status-bar notification of the app: built with a builder on the "general_remind" channel,
 * shown and cancelled under an id of its own. Intents given to it are wrapped as activity or
 * broadcast PendingIntents.
 */
public class NotificationHelper {
    private static final AtomicInteger nextId =
            new AtomicInteger(10000 + (int) (SystemClock.elapsedRealtime() % 1000000));

    protected Context context;
    protected NotificationManager notificationManager;
    protected NotificationCompat.Builder builder;
    private final int notificationId;
    /** Shows a running count of how often this notification was posted. */
    private final boolean useNumber;
    private int number = 0;
    /** The full bar of setProgress(int); 0 shows no bar. */
    private int max = 0;
    private boolean shown = false;
    private boolean cancelled = false;

    /**
     * useNumber puts the count of posts on the notification; active lets it pop up as a heads-up
     * notification.
     */
    public NotificationHelper(Context context, boolean useNumber, boolean active) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.useNumber = useNumber;
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.notificationId = nextId.getAndIncrement();
        this.builder = NotificationBuilderFactory.getInstance(this.context).createBuilder("general_remind");
        this.builder.setPriority(active ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT);
        this.builder.setWhen(System.currentTimeMillis());
    }

    /**
     * A notification with no count that does not pop up.
     */
    public NotificationHelper(Context context) {
        this(context, false, false);
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setPriority(int priority) {
        builder.setPriority(priority);
    }

    public void setOngoing(boolean ongoing) {
        builder.setOngoing(ongoing);
    }

    public void setAutoCancel(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
    }

    public void setSmallIcon(int icon) {
        builder.setSmallIcon(icon);
    }

    public void setTitle(String title) {
        builder.setContentTitle(title);
    }

    public void setText(CharSequence text) {
        builder.setContentText(text);
    }

    /**
     * A progress bar under the text; max 0 with indeterminate false removes it.
     */
    public void setProgress(int max, int progress, boolean indeterminate) {
        builder.setProgress(max, progress, indeterminate);
    }

    /**
     * The value of a full bar for setProgress(int).
     */
    public void setMax(int max) {
        this.max = max;
    }

    /**
     * A bar filled to progress out of the value set by setMax; shown on the next show or update.
     */
    public void setProgress(int progress) {
        builder.setProgress(max, Math.min(Math.max(progress, 0), max), false);
    }

    /**
     * Mode 1 shows the custom view inside the system's notification frame; mode 0 shows the
     * plain title and text.
     */
    public void setCustomViewMode(int mode) {
        builder.setStyle(mode == 1 ? new NotificationCompat.DecoratedCustomViewStyle() : null);
    }

    public void setContent(RemoteViews views) {
        builder.setCustomContentView(views);
    }

    public void setContentView(RemoteViews views) {
        setContent(views);
    }

    /**
     * The intent started when the notification is tapped: an activity when isActivity is true,
     * else a broadcast to this app.
     */
    public void setIntent(Intent intent, boolean isActivity) {
        builder.setContentIntent(wrap(intent, isActivity, 0));
    }

    public void setContentIntent(Intent intent, boolean isActivity) {
        setIntent(intent, isActivity);
    }

    /**
     * The intent sent when the user clears the notification.
     */
    public void setDeleteIntent(Intent intent, boolean isActivity) {
        builder.setDeleteIntent(wrap(intent, isActivity, 1));
    }

    private PendingIntent wrap(Intent intent, boolean isActivity, int kind) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        int requestCode = notificationId * 2 + kind;
        if (isActivity) {
            return PendingIntent.getActivity(context, requestCode, intent, flags);
        }
        if (intent.getPackage() == null && intent.getComponent() == null) {
            intent.setPackage(context.getPackageName());
        }
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

    public Notification build() {
        if (useNumber) {
            builder.setNumber(number + 1);
        }
        return builder.build();
    }

    public void show() {
        Notification notification = build();
        number++;
        notificationManager.notify(notificationId, notification);
        shown = true;
        cancelled = false;
    }

    public void cancel() {
        notificationManager.cancel(notificationId);
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * True while the posted notification is still in the status bar.
     */
    public boolean isShowing() {
        if (!shown || cancelled) {
            return false;
        }
        for (StatusBarNotification sbn : notificationManager.getActiveNotifications()) {
            if (sbn.getId() == notificationId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registers a receiver for this app's own broadcasts (such as those of notification
     * buttons); other apps cannot send to it.
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
