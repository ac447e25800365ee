/*
 * Builds notification style 1 from a notification scene and a PendingIntent supplied by the
 * caller. build starts from the factory's builder for the "general_remind" channel and sets the
 * text, priority and auto-cancel. It adds the large icon and the action only when the scene
 * provides them, and returns the notification without posting it.
 */
package com.manager.explorer.pop.app.scene.show.notification.style;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.manager.explorer.pop.app.scene.info.show.InfoShowSceneNotification;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.NotificationBuilderFactory;

/**
 * Notification style 1: the app's icon, the scene's title and message, and its button as the
 * one action; a tap anywhere does what the button does.
 */
public class SceneNotificationStyle01 {

    /**
     * The empty subclass only marks style 1; build accepts any notification scene.
     */
    public static class InfoShowSceneNotificationStyle01 extends InfoShowSceneNotification {
    }

    public static Notification build(Context context, InfoShowSceneNotification info, PendingIntent click) {
        // A heads-up scene gets high priority, any other gets the default priority; auto-cancel
        // removes the notification once it is tapped.
        NotificationCompat.Builder builder = NotificationBuilderFactory.getInstance(context)
                .createBuilder("general_remind")
                .setSmallIcon(R.drawable.notification_eslogo)
                .setContentTitle(info.title)
                .setContentText(info.msg)
                .setContentIntent(click)
                .setAutoCancel(true)
                .setPriority(info.isHeadUp ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT);
        // Only iconId is used; a remote icon url on the scene is ignored here.
        if (info.iconId != 0) {
            builder.setLargeIcon(android.graphics.BitmapFactory.decodeResource(context.getResources(), info.iconId));
        }
        // The action reuses the same PendingIntent as a tap on the body. A null or empty button
        // text adds no action.
        if (info.btn != null && info.btn.length() > 0) {
            builder.addAction(0, info.btn, click);
        }
        return builder.build();
    }
}
