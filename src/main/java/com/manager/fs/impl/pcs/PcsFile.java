package com.manager.fs.impl.pcs;

import com.manager.fs.FileItem;
import com.manager.fs.FileMode;

/**
 * An entry of the PCS cloud drive, as its listing reports it.
 */
public class PcsFile extends FileItem {
    private boolean shared;

    public PcsFile(String path, String name, FileMode mode, long size, long modified) {
        this.path = path;
        this.name = name;
        this.fileMode = mode;
        this.size = size;
        this.modified = modified;
    }

    /**
     * True when the owner shares the entry with others.
     */
    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }
}
