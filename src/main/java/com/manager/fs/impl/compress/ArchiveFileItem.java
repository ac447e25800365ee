package com.manager.fs.impl.compress;

import com.manager.fs.FileItem;
import com.manager.fs.FileMode;

import java.io.File;

/**
 * An entry of an opened archive as a list shows it; its path is the path inside the archive.
 */
public class ArchiveFileItem extends FileItem {
    private final File file;

    public ArchiveFileItem(File file) {
        this.file = file;
        this.path = file.getPath();
        this.name = file.getName();
        this.fileMode = file.isDirectory() ? FileMode.DIRECTORY : FileMode.FILE;
        this.size = file.length();
        this.modified = file.lastModified();
    }

    public File getFile() {
        return file;
    }
}
