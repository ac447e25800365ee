package com.manager.explorer.pop.app.scene.info.show;

/**
 * A scene shown as a dialog; dialogStyle picks its look.
 */
public class InfoShowSceneDialog extends InfoShowScene {
    public int dialogStyle;
}
