package controlfile;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.app.FileSharingNotificationActivity;
import com.velvatra.exfile.explorer.exmanager.R;

/**
 * LAN sharing of files another app shared in: while it is on, this phone's FileShareServer runs
 * (so phones on the LAN find it and it finds them) and an ongoing notification, id 1, says so;
 * tapping it opens FileSharingNotificationActivity, whose OK stops the sharing.
 */
public class FileSharingHelper {
    public static final int NOTIFICATION_ID = 1;

    /**
     * Starts the share server and shows the notification naming what is shared.
     */
    public static synchronized void startSharing(Context context, String fileName) {
        FileShareServer.start2(null);
        Context app = context.getApplicationContext();
        Intent intent = new Intent(app, FileSharingNotificationActivity.class);
        intent.putExtra("file_name", fileName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(app, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = NotificationBuilderFactory.getInstance(app).createBuilder("general_remind");
        builder.setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle(app.getString(R.string.file_sharing_notify_title))
                .setContentText(app.getString(R.string.file_sharing_notify_text, fileName))
                .setOngoing(true)
                .setContentIntent(pending);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Stops the share server; the caller removes the notification.
     */
    public static synchronized void stopSharing() {
        FileShareServer.stop();
    }
}
