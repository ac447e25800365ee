/*
 * Holds the data of one scene action and decides whether and in which form it may appear. Scene
 * data, arguments and settings are set before the action runs, each setter turning null into an
 * empty default. canShow needs scene data, a context, and shouldSkipShow to allow it; show counts
 * the appearance and stamps its time in AppSettings2 under a key built from sceneId and data,
 * which shouldSkipShow reads back. The info getters fill notification, dialog or full-screen info
 * from the scene data, with sceneActionType set to sceneId.
 */
package controlfile;

import android.content.Context;
import android.os.Bundle;

import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.app.scene.info.show.InfoShowSceneDialog;
import com.manager.explorer.pop.app.scene.info.show.InfoShowSceneFullScreen;
import com.manager.explorer.pop.app.scene.info.show.InfoShowSceneNotification;
import com.manager.explorer.pop.esclasses.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A scene action shown as a notification, a dialog or a full-screen page, from the scene data
 * set before the scene starts. It shows at most settings.showLimit times, settings.intervalHours
 * apart.
 */
public abstract class BaseNotificationAction extends SceneAction {
    protected SceneData sceneData;
    protected List<SceneItem> items = new ArrayList<SceneItem>();
    protected Bundle arguments = new Bundle();
    protected SceneSettings settings = new SceneSettings();

    public BaseNotificationAction(int sceneId, int data) {
        super(sceneId, data);
    }

    public void setSceneData(SceneData sceneData) {
        this.sceneData = sceneData;
        // items becomes the very list held by sceneData, not a copy, so changes to one show in the
        // other.
        this.items = sceneData == null ? new ArrayList<SceneItem>() : sceneData.items;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments == null ? new Bundle() : arguments;
    }

    public void setSettings(SceneSettings settings) {
        this.settings = settings == null ? new SceneSettings() : settings;
    }

    @Override
    public boolean canShow() {
        return sceneData != null && getContext() != null && !shouldSkipShow();
    }

    /**
     * True once the action was shown showLimit times, or while its interval since the last show
     * runs.
     */
    protected boolean shouldSkipShow() {
        AppSettings2 prefs = AppSettings2.getInstance();
        // A showLimit of zero or less means no limit; with limit 3 and a stored count of 3 the
        // action is skipped.
        if (settings.showLimit > 0 && prefs.getInt(recordKey() + "_count", 0) >= settings.showLimit) {
            return true;
        }
        long last = prefs.getLong(recordKey() + "_time", 0L);
        // A stored time of 0 means never shown. With intervalHours 24 and the last show 10 hours
        // ago, 36,000,000 ms is below 86,400,000 ms, so it is skipped.
        return last > 0 && System.currentTimeMillis() - last < settings.intervalHours * 3600000L;
    }

    /**
     * Counts the show; subclasses then put the scene on screen.
     */
    @Override
    protected void show() {
        AppSettings2 prefs = AppSettings2.getInstance();
        // The count and time are written here, before the subclass puts the scene on screen.
        prefs.putInt(recordKey() + "_count", prefs.getInt(recordKey() + "_count", 0) + 1);
        prefs.putLong(recordKey() + "_time", System.currentTimeMillis());
        SceneLog.log("scene action " + sceneId + " shown");
    }

    private String recordKey() {
        // For sceneId 7 and data 2 the keys are "scene_action_7_2_count" and
        // "scene_action_7_2_time".
        return "scene_action_" + sceneId + "_" + data;
    }

    protected boolean isNotificationType() {
        if (settings.showType == SceneSettings.SHOW_AUTO) {
            // In auto mode the notification form is chosen only while the app is in the
            // background.
            return !FileExplorerApplication.getInstance().isAppForeground();
        }
        return settings.showType == SceneSettings.SHOW_NOTIFICATION;
    }

    protected boolean isFullScreenType() {
        return settings.showType == SceneSettings.SHOW_FULL_SCREEN;
    }

    protected InfoShowSceneNotification getNotificationInfo() {
        InfoShowSceneNotification info = new InfoShowSceneNotification();
        fill(info);
        return info;
    }

    protected InfoShowSceneDialog getDialogInfo() {
        InfoShowSceneDialog info = new InfoShowSceneDialog();
        fill(info);
        return info;
    }

    protected InfoShowSceneFullScreen getFullScreenInfo() {
        InfoShowSceneFullScreen info = new InfoShowSceneFullScreen();
        fill(info);
        return info;
    }

    private void fill(com.manager.explorer.pop.app.scene.info.show.InfoShowScene info) {
        if (sceneData != null) {
            // Copying first and then setting sceneType keeps the scene data's type over whatever
            // the copied info held; sceneActionType is set even without data.
            info.copy(sceneData.info);
            info.sceneType = sceneData.sceneType;
        }
        info.sceneActionType = sceneId;
    }

    /**
     * The screen in front when the app is, else the application.
     */
    protected Context getContext() {
        FileExplorerApplication app = FileExplorerApplication.getInstance();
        // The top activity is asked for only in the foreground, and the application is used
        // whenever it gives none.
        Context top = app.isAppForeground() ? BaseActivity.getTopActivity() : null;
        return top != null ? top : app;
    }

    public void onDismiss() {
        // Only logs the dismissal; the show count and time stay as show wrote them.
        SceneLog.log("scene action " + sceneId + " dismissed");
    }
}
