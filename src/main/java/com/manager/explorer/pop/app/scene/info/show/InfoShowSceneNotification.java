package com.manager.explorer.pop.app.scene.info.show;

/**
 * A scene posted as a notification; a heads-up one pops over the screen.
 */
public class InfoShowSceneNotification extends InfoShowScene {
    public boolean isHeadUp;
    public int notificationStyle;
}
