/*
 * Action behind the new-file guide scene: it decides whether the guide may show, turns on
 * whichever reminder the user ticked, and shows the guide in the form the scene asks for. canShow
 * needs the base check, NewFileNotifyManager.shouldShowGuide and a notification reminder still
 * off, and passes the "size" argument to the first FileInfoHolder item. show builds a
 * notification, full-screen or dialog parcel and fills its missing texts and icons through
 * NotifyStyleFiller.
 */
package controlfile;

import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.app.scene.show.dialog.style.SceneDialogStyle02;
import com.manager.explorer.pop.app.scene.show.fullScreen.style.SceneFullScreenStyle02;
import com.manager.explorer.pop.app.scene.show.notification.style.SceneNotificationStyle01;
import com.manager.explorer.util.Logger;

public class NewFileActionNotification extends BaseNotificationAction {
    public NewFileActionNotification(int type, int action) {
        super(type, action);
    }

    @Override
    public boolean canShow() {
        boolean parentRet = super.canShow();
        final NewFileSceneData newFileSceneData = (NewFileSceneData) sceneData;
        if (parentRet) {
            if (NewFileNotifyManager.getInstance().shouldShowGuide()) {
                if (AppSettings2.getInstance().isNewFileNotificationOpened()) {
                    Logger.d("========Action 新文件引导notification已打开");
                    return false;
                }
                // Only the first FileInfoHolder gets the size, which
                // NewFileNotifyManager.showGuide puts in the arguments as the new file's byte
                // count; -1 stands when the bundle has no "size".
                for (SceneItem item : items) {
                    if (item instanceof FileInfoHolder) {
                        ((FileInfoHolder) item).size = arguments.getLong("size", -1L);
                        break;
                    }
                }
                return true;
            }
            Logger.d("========Action 不需要显示新文件引导");
        }
        return false;
    }

    @Override
    protected boolean shouldSkipShow() {
        // The notification-bar box wins: when both boxes are checked only the notification
        // reminder is turned on here. Either switch updates the manager's flag and the persisted
        // setting, then returns false so the show goes ahead.
        if (settings.notificationBarChecked) {
            NewFileNotifyManager.getInstance().setNotificationBarEnabled(true);
            AppSettings2.getInstance().setNewFileNotificationOpened(true);
            return false;
        }
        if (((SceneSettings) settings).floatChecked) {
            // The false second argument only sets the flag; the float window itself is not opened
            // or closed here.
            NewFileNotifyManager.getInstance().setFloatOpened(true, false);
            AppSettings2.getInstance().setNewFileFloatOpened(true);
            return false;
        }
        return super.shouldSkipShow();
    }

    @Override
    protected void show() {
        super.show();


        final NewFileSceneData newFileSceneData = (NewFileSceneData) sceneData;
        if (isNotificationType()) {
            int count = 0;
            // The count put into the notification title comes from the first NotificationExtra;
            // with none it stays 0.
            for (SceneExtra extra : sceneData.extras) {
                if (extra instanceof NotificationExtra) {
                    count = ((NotificationExtra) extra).count;
                    break;
                }
            }
            SceneNotificationStyle01.InfoShowSceneNotificationStyle01 parcel = new SceneNotificationStyle01.InfoShowSceneNotificationStyle01();
            parcel.copy(getNotificationInfo());
            parcel.notificationStyle = 1;
            parcel.isHeadUp = true;
            NotifyStyleFiller.fillNotificationStyle(parcel, count);
            SceneShower.show(getContext(), parcel);
        } else if (isFullScreenType()) {
            SceneFullScreenStyle02.InfoShowSceneFullScreenStyle02 parcel = new SceneFullScreenStyle02.InfoShowSceneFullScreenStyle02();
            parcel.copy(getFullScreenInfo());
            parcel.fullScreenStyle = 2;
            parcel.feature = "file_notify";
            NotifyStyleFiller.fillFullScreenStyle(parcel, sceneData.category);
            SceneShower.show(getContext(), parcel);
        } else {
            SceneDialogStyle02.InfoShowSceneDialogStyle02 parcel = new SceneDialogStyle02.InfoShowSceneDialogStyle02();
            parcel.copy(getDialogInfo());
            parcel.dialogStyle = 2;
            NotifyStyleFiller.fillDialogStyle(parcel);
            SceneShower.show(getContext(), parcel);
        }
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
    }
}
