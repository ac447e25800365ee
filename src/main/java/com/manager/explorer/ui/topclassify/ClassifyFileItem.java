package com.manager.explorer.ui.topclassify;

import com.manager.fs.FileItem;
import com.manager.fs.FileMode;

/**
 * One category of the transfer page ("filesend://" followed by its type) as a place to open: the
 * files of that type that came in, listed by the page.
 */
public class ClassifyFileItem extends FileItem {
    private final int type;

    public ClassifyFileItem(int type, String name) {
        this.type = type;
        this.path = "filesend://" + type;
        this.name = name;
        this.fileMode = FileMode.DIRECTORY;
    }

    /**
     * The category: 1 apps, 2 pictures, 3 music, 4 videos, 5 other files.
     */
    public int getType() {
        return type;
    }
}
