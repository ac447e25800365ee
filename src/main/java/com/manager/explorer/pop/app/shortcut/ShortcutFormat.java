package com.manager.explorer.pop.app.shortcut;

/**
 * What a shortcut file holds: the name it is shown under and the location it opens.
 */
public class ShortcutFormat {
    public String shortcutName;
    public String targetLocation;

    public ShortcutFormat(String shortcutName, String targetLocation) {
        this.shortcutName = shortcutName;
        this.targetLocation = targetLocation;
    }
}
