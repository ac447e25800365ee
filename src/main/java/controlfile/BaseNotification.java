/*
 * Posts a scene as a system notification and routes its tap back to the same object through a
 * broadcast. show records the object in the static shown map under its notification id, makes sure
 * a click receiver is registered with the application, and builds a pending broadcast carrying
 * that id. When the broadcast arrives, the receiver takes the object out of the map and calls
 * onClick, which removes the notification and replays the scene's texts as a dialog through
 * SceneShower. The map and receiver are shared by all instances.
 */
package controlfile;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationManagerCompat;
import android.util.SparseArray;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.app.scene.info.show.InfoShowSceneDialog;
import com.manager.explorer.pop.app.scene.info.show.InfoShowSceneNotification;
import com.manager.explorer.pop.app.scene.show.notification.style.SceneNotificationStyle01;
import com.manager.explorer.ui.notification.NotificationHelper;

/**
 * A scene posted as a notification. Tapping it (or its button) calls onClick, which by default
 * shows the guide dialog of the scene.
 */
public abstract class BaseNotification {
    private static final String ACTION_CLICK = "com.manager.explorer.pop.scene.notification.click";
    private static final String EXTRA_ID = "scene_notification_id";
    /**
     * Scenes waiting for a tap, keyed by notification id; a later scene with the same id replaces
     * the earlier one.
     */
    private static final SparseArray<BaseNotification> shown = new SparseArray<BaseNotification>();
    /**
     * The click receiver and the context it was registered with; a new receiver is made only when
     * that context changes.
     */
    private static BroadcastReceiver clickReceiver;
    private static Context receiverOwner;

    protected final Context context;
    protected final InfoShowSceneNotification notification;

    public BaseNotification(Context context, InfoShowSceneNotification notification) {
        this.context = context;
        this.notification = notification;
    }

    /**
     * Posts the notification scenes that SceneShower hands over: style 1 is the new-file guide.
     */
    public static void showScene(Context context, InfoShowSceneNotification scene) {
        // Unlock notification info goes to its own scene; any other info is shown as the new-file
        // guide.
        if (scene instanceof com.manager.explorer.pop.app.unlock.info.InfoUnlockNotification) {
            new com.manager.explorer.pop.app.unlock.UnlockNotificationScene(context, scene).show();
            return;
        }
        new NewFileGuideNotification(context, scene).show();
    }

    /**
     * Only with scene data and while the user lets the app post notifications.
     */
    public boolean canShow() {
        Context app = FileExplorerApplication.getInstance();
        // The application instance is checked too, since show and the notification manager both
        // need it.
        return notification != null && app != null && NotificationManagerCompat.from(app).areNotificationsEnabled();
    }

    public boolean show() {
        if (!canShow()) {
            return false;
        }
        Context app = FileExplorerApplication.getInstance();
        // The id serves as map key, pending intent request code and notification id, tying the tap
        // to this object.
        int id = notificationId();
        synchronized (shown) {
            shown.put(id, this);
        }
        registerClickReceiver(app);
        Intent click = new Intent(ACTION_CLICK);
        // Setting the package keeps the click broadcast within this app.
        click.setPackage(app.getPackageName());
        click.putExtra(EXTRA_ID, id);
        // Request code equal to the id gives each scene its own pending intent, and
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one with that id.
        PendingIntent pending = PendingIntent.getBroadcast(app, id, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManagerCompat.from(app).notify(id, SceneNotificationStyle01.build(app, notification, pending));
        onShown();
        return true;
    }

    /**
     * One notification per scene: a new prompt of the same scene replaces the old one.
     */
    protected int notificationId() {
        // For sceneType 2 and sceneActionType 5 the id is 0x5c000 + 2000 + 5 = 0x5c7d5; ids stay
        // apart only while sceneActionType stays within 0 to 999.
        return 0x5c000 + notification.sceneType * 1000 + notification.sceneActionType;
    }

    public void onShown() {
        SceneLog.log("notification scene " + notification.sceneType + " shown");
    }

    public void onClick() {
        // Removes the notification by the same id before the dialog shows.
        NotificationManagerCompat.from(FileExplorerApplication.getInstance()).cancel(notificationId());
        showGuideDialog();
    }

    /**
     * Shows the scene's texts again as a dialog.
     */
    public void showGuideDialog() {
        InfoShowSceneDialog dialog = new InfoShowSceneDialog();
        dialog.copy(notification);
        // Falls back to the application when the scene was made without a context.
        SceneShower.show(context == null ? FileExplorerApplication.getInstance() : context, dialog);
    }

    private static synchronized void registerClickReceiver(Context app) {
        // Registering again with the same context is skipped, so taps are delivered once.
        if (clickReceiver != null && receiverOwner == app) {
            return;
        }
        clickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BaseNotification scene;
                int id = intent.getIntExtra(EXTRA_ID, 0);
                synchronized (shown) {
                    // Get and remove happen under one lock, so a second tap of the same id finds
                    // nothing and does nothing.
                    scene = shown.get(id);
                    shown.remove(id);
                }
                if (scene != null) {
                    scene.onClick();
                }
            }
        };
        receiverOwner = app;
        NotificationHelper.registerAppReceiver(app, clickReceiver, new IntentFilter(ACTION_CLICK));
    }
}
