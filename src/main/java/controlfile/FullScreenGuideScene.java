/*
 * Full-screen guide scene for new-file notifications. It shows only when the base scene allows it
 * and NewFileNotifyManager reports that the guide is due. Any event dismisses it. A null or type-2
 * event, like closing, falls back to default settings, while any other event enables the float and
 * resets it.
 */
package controlfile;

import android.content.Context;

import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.app.scene.info.show.InfoShowSceneFullScreen;

import java.util.HashSet;
import java.util.Set;

public class FullScreenGuideScene extends BaseFullScreenScene {
    public FullScreenGuideScene(Context activity, InfoShowSceneFullScreen fullScreen) {
        super(activity, fullScreen);
    }

    @Override
    public boolean shouldShow() {
        if (!super.shouldShow()) {
            return false;
        }

        if (!NewFileNotifyManager.getInstance().shouldShowGuide()) {
            return false;
        }
        return true;
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onEvent(SceneEvent event) {
        super.onEvent(event);
        dismiss();
        if (event == null || event.type == 2){
            applyDefaultSettings();
        }else {
            NewFileNotifyManager.getInstance().enableFloatAndReset();
        }
    }

    @Override
    public void onClose() {
        super.onClose();
        applyDefaultSettings();
    }

    /*设置过期时应用默认的新文件提醒设置*/
    private void applyDefaultSettings(){
        // Does nothing unless the stored setting has expired. Then the float is set to watch apk
        // files and the notification bar to watch image files. Each set is written to AppSettings2
        // before the matching load call, and the feature is then switched on.
        if(!NewFileNotifyManager.getInstance().isSettingExpired()){
            return;
        }
        /*最近应用文件类型选中apk*/
        Set<String> floatSetting = new HashSet<>();
        floatSetting.add("apk");
        AppSettings2.getInstance().putStringSet("new_file_notify_setting", floatSetting);
        NewFileNotifyManager.getInstance().loadFloatTypes();
        NewFileNotifyManager.getInstance().switchFloat(true);

        /*最近复制文件类型选中图片*/
        Set<String> notificationSetting = new HashSet<>();
        notificationSetting.add("img");
        AppSettings2.getInstance().putStringSet("new_file_notificationbar_setting", notificationSetting);
        AppSettings2.getInstance().markNotificationSettingChanged();
        NewFileNotifyManager.getInstance().loadNotificationBarTypes();
        NewFileNotifyManager.getInstance().switchNotificationBar(true);
    }
}
