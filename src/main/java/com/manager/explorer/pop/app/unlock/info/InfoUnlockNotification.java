package com.manager.explorer.pop.app.unlock.info;

import com.manager.explorer.pop.app.scene.info.show.InfoShowSceneNotification;

/**
 * An unlock prompt posted as a notification for the lock lockId; a heads-up one pops over the
 * screen.
 */
public class InfoUnlockNotification extends InfoShowSceneNotification {
    public String lockId;
}
