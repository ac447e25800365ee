package com.manager.fs;

import com.manager.explorer.util.PathUtils;

/**
 * An entry of a remote file system whose kind and rights come from the attributes the server
 * sent with the listing (the SFTP entries). It may be a link to another entry.
 */
public abstract class FileObject extends FileItem {
    /** True when the entry is a link; linkTarget then names what it points at. */
    protected boolean isLink;
    protected String linkTarget;

    public FileObject(String path) {
        this.path = path;
        this.name = PathUtils.getFileName(path);
    }

    /**
     * The kind of the entry, read from its attributes.
     */
    @Override
    public abstract FileMode getFileType();

    protected abstract boolean canRead();

    protected abstract boolean canWrite();

    /**
     * True when the entry may be changed: written, renamed or removed.
     */
    protected abstract boolean isWritable();

    public abstract boolean isHidden();

    @Override
    public boolean isShortcut() {
        return isLink;
    }

    public String getLinkTarget() {
        return linkTarget;
    }
}
