package controlfile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.manager.explorer.pop.app.scene.info.show.InfoShowScene;

/**
 * What the scenes shown in a window over their host activity share, as a dialog or a full-screen
 * page: the log of what they show and do, the action they record, and the host ending with the
 * window.
 */
public abstract class BaseScene {
    protected final Context context;
    private final InfoShowScene info;
    /** How the log names the scene: "dialog" or "full screen". */
    private final String kind;
    protected Dialog dialog;

    protected BaseScene(Context context, InfoShowScene info, String kind) {
        this.context = context;
        this.info = info;
        this.kind = kind;
    }

    public boolean shouldShow() {
        return context instanceof Activity && !((Activity) context).isFinishing() && info != null;
    }

    public void onShow() {
        SceneLog.log(kind + " scene " + info.sceneType + " shown");
    }

    public void onEvent(SceneEvent event) {
        SceneLog.log(kind + " scene " + info.sceneType + " event " + (event == null ? "none" : event.type));
        if (event != null && event.type == SceneEvent.TYPE_ACTION && info.sceneType > 0) {
            SceneManager.getInstance().setActionState(info.sceneType, event.type);
        }
    }

    public void onClose() {
        SceneLog.log(kind + " scene " + info.sceneType + " closed");
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else {
            finishHost();
        }
    }

    protected void finishHost() {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            ((Activity) context).finish();
        }
    }
}
