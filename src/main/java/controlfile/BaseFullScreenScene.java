/*
 * Puts a scene on screen as a full-screen dialog built by SceneFullScreenStyle02 over its host
 * activity, and ends that activity whenever the scene cannot show or its dialog goes away. show
 * checks shouldShow, turns the scene info into the style's own info type, wires the two buttons
 * and the cancel and dismiss listeners, then shows the dialog and logs it through onShow.
 * Cancelling reports the close event and runs onClose before the dismiss listener finishes the
 * host.
 */
package controlfile;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.manager.explorer.pop.app.scene.info.show.InfoShowSceneFullScreen;
import com.manager.explorer.pop.app.scene.show.fullScreen.style.SceneFullScreenStyle02;
import com.velvatra.exfile.explorer.exmanager.R;

/**
 * A scene shown as a full-screen page over its host activity. The button sends an action event,
 * the close mark or back a close event and onClose; the host ends with the page.
 */
public abstract class BaseFullScreenScene extends BaseScene {
    protected final InfoShowSceneFullScreen fullScreenInfo;

    public BaseFullScreenScene(Context context, InfoShowSceneFullScreen fullScreenInfo) {
        super(context, fullScreenInfo, "full screen");
        this.fullScreenInfo = fullScreenInfo;
    }

    /**
     * Returns false after ending the host when shouldShow fails: the context is not an activity,
     * the activity is already finishing, or there is no info.
     */
    public boolean show() {
        if (!shouldShow()) {
            finishHost();
            return false;
        }
        SceneFullScreenStyle02.InfoShowSceneFullScreenStyle02 info;
        // createView takes only the style's own info type, so other info has its fields copied
        // into a new one.
        if (fullScreenInfo instanceof SceneFullScreenStyle02.InfoShowSceneFullScreenStyle02) {
            info = (SceneFullScreenStyle02.InfoShowSceneFullScreenStyle02) fullScreenInfo;
        } else {
            info = new SceneFullScreenStyle02.InfoShowSceneFullScreenStyle02();
            info.copy(fullScreenInfo);
        }
        dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        View content = SceneFullScreenStyle02.createView(context, info);
        content.findViewById(R.id.scene_fs_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action button only reports the event and leaves the page open.
                onEvent(new SceneEvent(SceneEvent.TYPE_ACTION));
            }
        });
        content.findViewById(R.id.scene_fs_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel rather than dismiss, so the cancel listener logs the close before the
                // dismiss listener ends the host.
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
                // Runs on every way the page goes, after a cancel or a direct dismiss from
                // BaseScene.dismiss, so the host never outlives the page.
                finishHost();
            }
        });
        dialog.show();
        onShow();
        return true;
    }
}
