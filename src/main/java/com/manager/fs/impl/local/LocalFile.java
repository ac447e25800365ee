package com.manager.fs.impl.local;

import com.manager.fs.FileItem;
import com.manager.fs.FileMode;

import java.io.File;

/**
 * An entry of the device's own storage.
 */
public class LocalFile extends FileItem {
    private boolean link;

    public LocalFile() {
    }

    /**
     * Takes name, kind, size and time from the file on disk.
     */
    public LocalFile(File file) {
        this.path = file.getAbsolutePath();
        this.name = file.getName();
        this.fileMode = file.isDirectory() ? FileMode.DIRECTORY : FileMode.FILE;
        this.size = file.isDirectory() ? 0 : file.length();
        this.modified = file.lastModified();
    }

    /**
     * An entry from a directory listing; the lister fills in the other attributes.
     */
    public LocalFile(String path, boolean link) {
        this.path = path;
        this.link = link;
    }

    public boolean isLink() {
        return link;
    }

    /**
     * A symbolic link is shown as a shortcut to its target.
     */
    @Override
    public boolean isShortcut() {
        return link;
    }
}
