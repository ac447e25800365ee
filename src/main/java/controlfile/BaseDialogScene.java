package controlfile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CompoundButton;

import com.manager.explorer.pop.app.scene.info.show.InfoShowScene;
import com.manager.explorer.pop.app.scene.info.show.InfoShowSceneDialog;
import com.manager.explorer.pop.app.scene.show.dialog.style.SceneDialogStyle02;
import com.manager.explorer.pop.app.scene.show.fullScreen.style.SceneFullScreenStyle02;
import com.velvatra.exfile.explorer.exmanager.R;

/**
 * A scene shown as a dialog over an activity (SceneDialogActivity hosts it when the scene came
 * from SceneShower). Pressing the button sends a DialogSceneEvent with the switches' state;
 * closing it sends a close event and onClose. The host activity ends with the dialog.
 */
public abstract class BaseDialogScene extends BaseScene {
    protected final InfoShowSceneDialog dialogInfo;

    public BaseDialogScene(Context context, InfoShowSceneDialog dialogInfo) {
        super(context, dialogInfo, "dialog");
        this.dialogInfo = dialogInfo;
    }

    /**
     * Shows the new-file guide scenes that SceneShower handed to the host activity; false for a
     * scene of another kind, which the host shows itself.
     */
    public static boolean showIn(Activity host, InfoShowScene scene) {
        if (scene instanceof SceneDialogStyle02.InfoShowSceneDialogStyle02
                || scene instanceof SceneFullScreenStyle02.InfoShowSceneFullScreenStyle02) {
            // The host only carries the scene's own window.
            host.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            host.getWindow().setDimAmount(0f);
        }
        if (scene instanceof SceneDialogStyle02.InfoShowSceneDialogStyle02) {
            new GuideDialogScene(host, (InfoShowSceneDialog) scene).show();
            return true;
        }
        if (scene instanceof SceneFullScreenStyle02.InfoShowSceneFullScreenStyle02) {
            new FullScreenGuideScene(host, (SceneFullScreenStyle02.InfoShowSceneFullScreenStyle02) scene).show();
            return true;
        }
        return false;
    }


    /**
     * Shows the dialog when the scene should show; otherwise ends the host at once.
     */
    public boolean show() {
        if (!shouldShow()) {
            finishHost();
            return false;
        }
        dialog = new Dialog(context, R.style.SceneDialogTheme);
        View content = createContent();
        final CompoundButton floatSwitch = (CompoundButton) content.findViewById(R.id.scene_dialog_switch1);
        final CompoundButton notificationSwitch = (CompoundButton) content.findViewById(R.id.scene_dialog_switch2);
        content.findViewById(R.id.scene_dialog_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean openFloat = floatSwitch != null && floatSwitch.getVisibility() == View.VISIBLE && floatSwitch.isChecked();
                boolean openNotification = notificationSwitch != null && notificationSwitch.getVisibility() == View.VISIBLE
                        && notificationSwitch.isChecked();
                onEvent(new DialogSceneEvent(openFloat, openNotification));
                dismiss();
            }
        });
        content.findViewById(R.id.scene_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setContentView(content);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                onEvent(new SceneEvent(SceneEvent.TYPE_CLOSE));
                onClose();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finishHost();
            }
        });
        dialog.show();
        onShow();
        return true;
    }

    protected View createContent() {
        SceneDialogStyle02.InfoShowSceneDialogStyle02 info;
        if (dialogInfo instanceof SceneDialogStyle02.InfoShowSceneDialogStyle02) {
            info = (SceneDialogStyle02.InfoShowSceneDialogStyle02) dialogInfo;
        } else {
            // Without switches: the plain title, message and button.
            info = new SceneDialogStyle02.InfoShowSceneDialogStyle02();
            info.copy(dialogInfo);
        }
        return SceneDialogStyle02.createView(context, info);
    }
}
