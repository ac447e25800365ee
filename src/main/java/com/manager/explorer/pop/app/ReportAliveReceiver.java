/*
 * Reports that the app is alive every twelve hours through a one-shot alarm that reschedules
 * itself. scheduleAlarm arms the alarm, and its broadcast reaches onReceive. onReceive reports,
 * cancels the spent PendingIntent and arms the next alarm. Both sides build the same intent (same
 * component, action and request code 0), so the FLAG_NO_CREATE lookup finds the one PendingIntent
 * they share.
 */
package com.manager.explorer.pop.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.manager.explorer.statistics.StatisticsManager;

public class ReportAliveReceiver extends BroadcastReceiver
{
        @Override
    public void onReceive(Context context, Intent intent) {
        if ("alarm_receiver".equals(intent.getAction())) {
            StatisticsManager.getInstance().reportAlive();
            Intent fired = new Intent(context, ReportAliveReceiver.class);
            fired.setAction("alarm_receiver");
            PendingIntent pending = PendingIntent.getBroadcast(context, 0, fired, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (pending != null) {
                // A PendingIntent still exists after its alarm fires. If it were not cancelled
                // here, the lookup in scheduleAlarm would find it and skip arming the next alarm.
                pending.cancel();
            }
            scheduleAlarm(context);
        }
    }

    /**
     * While a matching PendingIntent exists, a call does nothing, so repeated calls do not stack
     * alarms.
     */
    public static void scheduleAlarm(Context context) {
        Intent intent = new Intent(context, ReportAliveReceiver.class);
        intent.setAction("alarm_receiver");
        // FLAG_NO_CREATE: only schedule when no alarm is pending yet
        if (PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) == null) {
            // FLAG_UPDATE_CURRENT
            PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // A SecurityException from the alarm call is swallowed, so scheduling can fail without
            // any sign to the caller.
            try {
                // RTC_WAKEUP, 12 hours from now
                if (Build.VERSION.SDK_INT >= 19) {
                    // 43200000 ms = 12 × 60 × 60 × 1000. From API 19, set() became inexact, so
                    // setExact is used there.
                    alarmManager.setExact(0, System.currentTimeMillis() + 43200000, broadcast);
                } else {
                    alarmManager.set(0, System.currentTimeMillis() + 43200000, broadcast);
                }
            } catch (SecurityException ignored) {
            }
        }
    }
}
