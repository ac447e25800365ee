/*
 * Hands out notification builders on a channel named by id, creating that channel through the
 * system NotificationManager the first time it is missing. A single shared instance is built on
 * the application object, and the channel's visible name comes from channelName.
 */
package controlfile;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.FileExplorerApplication;

/**
 * Makes notification builders on a named channel ("general_remind", "other_remind"), creating the
 * channel the first time it is used.
 */
public class NotificationBuilderFactory {
    /**
     * Shared instance; replaced by getInstance whenever the application object it holds is no
     * longer the current one.
     */
    private static NotificationBuilderFactory instance;

    private final Context context;

    private NotificationBuilderFactory(Context context) {
        this.context = context;
    }

    public static synchronized NotificationBuilderFactory getInstance(Context context) {
        // The instance is always built around FileExplorerApplication.getInstance(), and rebuilt
        // when that object changes.
        if (instance == null || instance.context != FileExplorerApplication.getInstance()) {
            instance = new NotificationBuilderFactory(FileExplorerApplication.getInstance());
        }
        return instance;
    }

    public NotificationCompat.Builder createBuilder(String channelId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only when the system has none with this id, so later calls reuse
        // it. A null manager skips creation, and the builder is still returned.
        if (manager != null && manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId, channelName(channelId),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        return new NotificationCompat.Builder(context, channelId);
    }

    /**
     * "general_remind" and "other_remind" get their names from string resources; any other id is
     * shown as its own name.
     */
    private CharSequence channelName(String channelId) {
        if ("general_remind".equals(channelId)) {
            return context.getString(R.string.channel_general_remind);
        }
        if ("other_remind".equals(channelId)) {
            return context.getString(R.string.channel_other_remind);
        }
        return channelId;
    }
}
