/*
 * Notification form of the new-file guide: it shows only while
 * NewFileNotifyManager.shouldShowGuide holds, logs "show" once displayed, and on a tap logs
 * "noti_click" and opens the guide dialog for the same scene and action type.
 */
package controlfile;

import android.content.Context;
import android.text.TextUtils;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.app.scene.info.show.InfoShowSceneNotification;
import com.manager.explorer.pop.app.scene.show.dialog.style.SceneDialogStyle02;
import com.manager.explorer.util.Logger;

public class NewFileGuideNotification extends BaseNotification {
    public NewFileGuideNotification(Context context, InfoShowSceneNotification parcel) {
        super(context, parcel);
    }

    @Override
    public boolean canShow() {
        if (super.canShow()) {
            if (NewFileNotifyManager.getInstance().shouldShowGuide()) {
                return true;
            }
            Logger.d("========isShowGuide 不满足");
            return false;
        }
        return false;
    }

    @Override
    public void showGuideDialog() {
        GuideStatistics.logGuideEvent("guide_noti", "noti_click");

        // A fresh parcel carries only the scene, action type and style 2; its texts, icon, top
        // background and switch labels are the same resources NotifyStyleFiller.fillDialogStyle
        // uses, so a change to one needs the other.
        SceneDialogStyle02.InfoShowSceneDialogStyle02 parcel = new SceneDialogStyle02.InfoShowSceneDialogStyle02();
        parcel.sceneType = notification.sceneType;
        parcel.sceneActionType = notification.sceneActionType;
        parcel.dialogStyle = 2;

        if (TextUtils.isEmpty(parcel.btn)) {
            parcel.btn = SceneLog.getString(R.string.file_notify_guide_btn);
        }
        if (TextUtils.isEmpty(parcel.msg)) {
            parcel.msg = SceneLog.getString(R.string.file_notify_guide_dialog_msg);
        }

        if (TextUtils.isEmpty(parcel.title)) {
            parcel.title = SceneLog.getString(R.string.file_notify_guide_dialog_title);
        }

        if (TextUtils.isEmpty(parcel.icon)) {
            parcel.iconId = R.drawable.img_file_notify_dialog;
        }
        parcel.topBg = R.drawable.file_notify_guide_dialog_top_bg;
        parcel.switchTxt1 = SceneLog.getString(R.string.file_notify_guide_dialog_switch_button_float);
        parcel.switchTxt2 = SceneLog.getString(R.string.file_notify_guide_dialog_switch_button_notification);


        // Falls back to the application object when no context was passed in.
        SceneShower.show(context == null?FileExplorerApplication.getInstance():context, parcel);
    }

    @Override
    public void onShown() {
        // Logged under the same "guide_noti" event as the click in showGuideDialog.
        GuideStatistics.logGuideEvent("guide_noti", "show");
    }
}
