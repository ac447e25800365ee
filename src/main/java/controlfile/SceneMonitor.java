/*
 * Reports a scene dialog as active when any activity listed by BaseActivity is a
 * SceneDialogActivity that is not finishing.
 */
package controlfile;

import android.app.Activity;

import com.manager.explorer.pop.app.scene.show.dialog.SceneDialogActivity;
import com.manager.explorer.pop.esclasses.BaseActivity;

/**
 * Watches whether a scene dialog is on screen now.
 */
public class SceneMonitor {
    public boolean isActive() {
        for (Activity activity : BaseActivity.getActivities()) {
            if (activity instanceof SceneDialogActivity && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }
}
