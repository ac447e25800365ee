package com.manager.fs.impl.compress;

import com.manager.fs.FileItem;
import com.manager.fs.FileMode;

/**
 * An entry inside an archive; its path is the archive's path followed by the entry's path inside
 * it.
 */
public class CompressedFileItem extends FileItem {

    public CompressedFileItem(String archivePath, String entryPath, boolean directory, long size, long modified) {
        String entry = entryPath.endsWith("/") ? entryPath.substring(0, entryPath.length() - 1) : entryPath;
        this.path = archivePath + "/" + entry;
        this.name = entry.substring(entry.lastIndexOf('/') + 1);
        this.fileMode = directory ? FileMode.DIRECTORY : FileMode.FILE;
        this.size = size;
        this.modified = modified;
    }
}
