package com.manager.explorer.pop.app.unlock.info;

import com.manager.explorer.pop.app.scene.info.show.InfoShowSceneDialog;
import com.manager.explorer.statistics.TraceRoute;

/**
 * An unlock prompt shown as a dialog for the lock lock_Id. ad_type_msg is the line about the
 * other ways to unlock (ad or premium).
 */
public class InfoUnlockDialog extends InfoShowSceneDialog {
    public String lock_Id;
    public TraceRoute mRoute;
    public boolean isShowLater;
    public String ad_type_msg;
    public String adType;

    public TraceRoute getRoute() {
        return mRoute;
    }
}
