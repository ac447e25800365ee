package com.manager.explorer.pop.app.scene.info.show;

/**
 * A scene shown as a full-screen page; fullScreenStyle picks its look, feature names what it
 * offers (for the statistics).
 */
public class InfoShowSceneFullScreen extends InfoShowScene {
    public int fullScreenStyle;
    public String feature;
}
