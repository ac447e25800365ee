package com.manager.explorer.pop;

/**
 * Fixed places of the app's own data.
 */
public class Constants {
    /**
     * The folder the bookmarks are kept in, one shortcut file each, named after the bookmark.
     */
    public static final String SHORTCUT_DIR = AppPaths.BASE_DIR + "/shortcut";
}
