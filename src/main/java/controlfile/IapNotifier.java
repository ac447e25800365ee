/*
 * Shows one custom-layout notification whose title and description come from two string resource
 * ids; tapping it opens FileExplorerActivity and dismisses it. The builder comes from the shared
 * NotificationBuilderFactory with the general_remind key. The notification id is the layout
 * resource id, so each new call replaces any such notification still on screen.
 */
package controlfile;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.view.FileExplorerActivity;

public class IapNotifier {
    public static void showIapNotification(Context context, int name, int content) {
        final String title = context.getResources().getString(name);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_iap_success);
        views.setTextViewText(R.id.title, title);
        views.setTextViewText(R.id.description, context.getResources().getString(content));

        Intent resultIntent = new Intent(context, FileExplorerActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls, and
        // FLAG_IMMUTABLE stops a fill-in intent from altering it.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        final NotificationBuilderFactory notificationBuilderFactory = NotificationBuilderFactory.getInstance(FileExplorerApplication.getInstance());
        NotificationCompat.Builder builder = notificationBuilderFactory.createBuilder("general_remind").setCustomContentView(views).setContentIntent(resultPendingIntent)
                .setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.logo_estrongs)
                .setAutoCancel(true);
        NotificationManagerCompat.from(context).notify(R.layout.notification_iap_success, builder.build());
    }

}
