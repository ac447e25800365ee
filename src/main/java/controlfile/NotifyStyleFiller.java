/*
 * Fills the guide parcels' empty texts and icons with default resources, one method per
 * presentation: dialog, notification and full-screen. Fields a scene config already set are kept,
 * while backgrounds, colors and some secondary texts are always overwritten.
 */
package controlfile;

import android.text.TextUtils;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.app.scene.info.show.InfoShowSceneNotification;
import com.manager.explorer.pop.app.scene.show.dialog.style.SceneDialogStyle02;
import com.manager.explorer.pop.app.scene.show.fullScreen.style.SceneFullScreenStyle02;

public class NotifyStyleFiller {
    public static void fillDialogStyle(SceneDialogStyle02.InfoShowSceneDialogStyle02 parcel) {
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
        // Unlike the fields above, the top background and both switch labels replace whatever the
        // parcel held.
        parcel.topBg = R.drawable.file_notify_guide_dialog_top_bg;
        parcel.switchTxt1 = SceneLog.getString(R.string.file_notify_guide_dialog_switch_button_float);
        parcel.switchTxt2 = SceneLog.getString(R.string.file_notify_guide_dialog_switch_button_notification);
    }

    /**
     * nums is the file count; String.format fills it into the default title or into a title the
     * scene already supplied.
     */
    public static void fillNotificationStyle(InfoShowSceneNotification parcel, int nums) {
        if (TextUtils.isEmpty(parcel.btn)) {
            parcel.btn = SceneLog.getString(R.string.file_notify_guide_btn);
        }
        if (TextUtils.isEmpty(parcel.msg)) {
            parcel.msg = SceneLog.getString(R.string.file_notify_guide_noti_msg);
        }

        if (TextUtils.isEmpty(parcel.title)) {
            parcel.title = String.format(SceneLog.getString(R.string.file_notify_guide_noti_title), nums);
        } else {
            // A supplied title is used as a format string: with "%d new files" and nums 3 it
            // becomes "3 new files"; a title without a specifier is left unchanged, but a lone %
            // must be written %% or format throws.
            parcel.title = String.format(parcel.title, nums);
        }

        if (TextUtils.isEmpty(parcel.icon)) {
            parcel.iconId = R.drawable.img_file_notify_dialog;
        }
    }

    public static void fillFullScreenStyle(SceneFullScreenStyle02.InfoShowSceneFullScreenStyle02 parcel, String category) {
        if (TextUtils.isEmpty(parcel.title)) {
            parcel.title = SceneLog.getString(R.string.scene_fs_file_notify_title_02);
        }

        if (TextUtils.isEmpty(parcel.icon)) {
            parcel.iconId = R.drawable.scene_fs_style_02_middle_img;
        }

        if (TextUtils.isEmpty(parcel.msg)) {
            parcel.msg = SceneLog.getString(R.string.scene_fs_file_notify_msg_1_02);
        }

        // The second and third message lines and all colors and drawables below are always set, so
        // only title, icon, first message and button can come from the scene.
        parcel.msg02 = SceneLog.getString(R.string.scene_fs_file_notify_msg_2_02);
        parcel.msg03 = SceneLog.getString(R.string.scene_fs_file_notify_msg_3_02);
        if (TextUtils.isEmpty(parcel.btn)) {
            parcel.btn = SceneLog.getString(R.string.scene_fs_file_notify_btn_02);
        }

        parcel.rootBg = R.drawable.scene_fs_style_02_bg;
        parcel.titleColor = R.color.c_0b54e6;
        parcel.msgColor = R.color.c_cc000000;
        parcel.msgIcon = R.drawable.cut_circle_blue;
        parcel.btnIcon = R.drawable.btn_100_04_selector;
        parcel.btnColor = R.color.c_ffffff;
    }
}
