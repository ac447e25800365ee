/*
 * Dialog version of the new-file notify guide. It shows under the same conditions as the
 * full-screen guide and logs each show. On a non-null event other than type 2 it reads the
 * dialog's two choices, enables the float, the notification bar or both, and logs each choice.
 */
package controlfile;

import android.content.Context;

import com.manager.explorer.pop.app.scene.info.show.InfoShowSceneDialog;
import com.manager.explorer.util.Logger;

public class GuideDialogScene extends BaseDialogScene {

    public GuideDialogScene(Context activity, InfoShowSceneDialog dialog){
        super(activity, dialog);
    }

    @Override
    public boolean shouldShow() {
        if (!super.shouldShow()) {
            return false;
        }
        if (!NewFileNotifyManager.getInstance().shouldShowGuide()) {
            Logger.d("========isShowGuide 不满足");
            return false;
        }
        return true;
    }

    @Override
    public void onShow() {
        super.onShow();
        GuideStatistics.logGuideEvent("guide_dialog", "show");
    }

    @Override
    public void onEvent(SceneEvent event) {
        super.onEvent(event);
        if(event == null){return;}
        if (event.type == 2) {return;}
        // The cast expects every other event reaching this point to be a DialogSceneEvent. The two
        // choices are applied independently, so both can take effect.
        DialogSceneEvent dialogEvent = (DialogSceneEvent) event;
        if(dialogEvent.openFloat){
            NewFileNotifyManager.getInstance().enableFloatAndReset();
            GuideStatistics.logGuideEvent("guide_dialog", "open");
        }
        if(dialogEvent.openNotification){
            NewFileNotifyManager.getInstance().switchNotificationBar(true);
            GuideStatistics.logGuideEvent("guide_dialog", "open_noti");
        }
    }

}
