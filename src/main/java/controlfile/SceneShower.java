package controlfile;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.SparseArray;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.app.scene.info.show.InfoShowScene;
import com.manager.explorer.pop.app.scene.info.show.InfoShowSceneNotification;
import com.manager.explorer.pop.app.scene.show.dialog.SceneDialogActivity;
import com.manager.explorer.pop.app.unlock.info.InfoUnlockNotification;

/**
 * Puts a scene on screen: a notification scene is posted as a notification (an unlock prompt
 * here, a guide through BaseNotification), any other scene opens SceneDialogActivity. The scene
 * object is handed over by id, so it keeps every field.
 */
public class SceneShower {
    private static final SparseArray<InfoShowScene> scenes = new SparseArray<InfoShowScene>();
    private static int nextId = 1;

    public static void show(Context context, InfoShowScene scene) {
        if (context == null || scene == null) {
            return;
        }
        if (scene instanceof InfoShowSceneNotification) {
            BaseNotification.showScene(context, (InfoShowSceneNotification) scene);
            return;
        }
        int id = put(scene);
        if (scene instanceof InfoUnlockNotification) {
            notify(context, (InfoUnlockNotification) scene, id);
            return;
        }
        Intent intent = dialogIntent(context, id);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The scene handed over under id, or null when it is unknown (for example after a restart). */
    public static InfoShowScene get(int id) {
        synchronized (scenes) {
            return scenes.get(id);
        }
    }

    public static void remove(int id) {
        synchronized (scenes) {
            scenes.remove(id);
        }
    }

    private static int put(InfoShowScene scene) {
        synchronized (scenes) {
            int id = nextId++;
            scenes.put(id, scene);
            return id;
        }
    }

    private static Intent dialogIntent(Context context, int id) {
        Intent intent = new Intent(context, SceneDialogActivity.class);
        intent.putExtra(SceneDialogActivity.EXTRA_SCENE_ID, id);
        return intent;
    }

    /** Tapping the notification opens the same scene as a dialog. */
    private static void notify(Context context, InfoUnlockNotification scene, int id) {
        Intent intent = dialogIntent(context, id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = NotificationBuilderFactory.getInstance(context)
                .createBuilder("general_remind")
                .setSmallIcon(R.drawable.logo_estrongs)
                .setContentTitle(scene.title)
                .setContentText(scene.msg)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setPriority(scene.isHeadUp ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT);
        // One notification per lock: a new prompt for the same lock replaces the old one.
        int notificationId = scene.lockId == null ? id : scene.lockId.hashCode();
        NotificationManagerCompat.from(context).notify(notificationId, builder.build());
    }
}
