/*
 * Handles an alarm broadcast by posting one notification whose title and text are picked at random
 * from the lists ConfigFlurry provides. Tapping the notification opens NewSplashActivity through a
 * back stack built with TaskStackBuilder. On API 26 and later the notification is bound to a
 * channel, and that channel is registered again on every receipt before notify runs. Any exception
 * along the way is caught and printed, so a failed alarm posts nothing and the receiver does not
 * crash.
 */
package com.velvatra.explorer.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.velvatra.explorer.ConfigFlurry;
import com.manager.explorer.pop.app.openscreenad.NewSplashActivity;
import com.velvatra.explorer.ToolsAll;

import java.util.Random;

public class AlarmReceiver extends BroadcastReceiver {

    public static final String NAME = "com.commonsware.cwac.wakeful.WakefulIntentService";
    public static final String LAST_ALARM = "lastAlarm";
    private static final String CHANNEL_ID = "com.sampledev.notificationDemo.channelId";


    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.e("SampleDev", "AlarmReceiver");

            Intent i = new Intent(context, NewSplashActivity.class);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(NewSplashActivity.class);


            stackBuilder.addNextIntent(i);

            // Request code 0 with FLAG_UPDATE_CURRENT makes every alarm reuse the same
            // PendingIntent instead of adding a new one, and FLAG_IMMUTABLE states its mutability,
            // which Android 12 and later require.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            // If getSizeListContentNotifi returns 0, Random.nextInt throws
            // IllegalArgumentException a few lines below, and the catch ends this receipt without
            // a notification.
            Notification.Builder b = new Notification.Builder(context);

            Notification notification = null;

            // Pick one of the configured notification texts at random
            int random = new Random().nextInt(ConfigFlurry.getSizeListContentNotifi(context));

            // Channels exist only from API 26, and the builder must name the same CHANNEL_ID that
            // is registered below, or those versions do not show the notification.
            if (Build.VERSION.SDK_INT >= 26) {
                b.setChannelId(CHANNEL_ID);
            }

            if (Build.VERSION.SDK_INT >= 16) {
                // One random index serves both the title and the text arrays, so entry i of each
                // belongs together. If either array is shorter than the reported size, indexing
                // throws and the catch swallows it.
                notification = b
                    .setContentTitle(ConfigFlurry.getListContentNotifiTitle(context)[random])
                    .setContentText(ConfigFlurry.getListContentNotifiText(context)[random])
                    .setTicker("New Message Alert!")
                    .setSmallIcon(ToolsAll.getIdFromMimap(context, "ic_launcher"))
                    .setContentIntent(resultPendingIntent)
                    .build();
            }

            NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


            if (Build.VERSION.SDK_INT >= 26) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // Creating a channel whose ID already exists does not add a duplicate, so
                // repeating this on every alarm leaves a single channel.
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "NotificationDemo", importance);
                notificationManager.createNotificationChannel(notificationChannel);
            }


            // The fixed ID 0 makes each new alarm replace the previous notification rather than
            // stack another one.
            notificationManager.notify(0, notification);

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("SampleDev AlarmReceiver Noti: Exception : " + e.getMessage());
        }
    }

}
