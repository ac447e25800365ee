package com.manager.explorer.pop.app.scene.info.show;

/**
 * What a scene shows: title, message, button text and icon (a remote icon url, or iconId for a
 * bundled drawable), plus the scene it belongs to and where it was opened from.
 */
public class InfoShowScene {
    public String title;
    public String msg;
    public String btn;
    public String icon;
    public int iconId;
    public String from;
    public int sceneType;
    public int sceneActionType;

    /** Takes over every shown field of another scene; a null scene changes nothing. */
    public void copy(InfoShowScene other) {
        if (other == null) {
            return;
        }
        title = other.title;
        msg = other.msg;
        btn = other.btn;
        icon = other.icon;
        iconId = other.iconId;
        from = other.from;
        sceneType = other.sceneType;
        sceneActionType = other.sceneActionType;
    }
}
