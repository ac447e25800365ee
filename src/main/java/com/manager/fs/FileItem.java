package com.manager.fs;

/**
 * One entry of a file system: a path with a name, a kind, a size and a modification time.
 */
public abstract class FileItem {
    protected String path;
    protected String name;
    protected FileMode fileMode = FileMode.FILE;
    protected long size;
    protected long modified;
    protected String permissions;
    protected String category;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FileMode getFileType() {
        return fileMode;
    }

    public void setFileMode(FileMode fileMode) {
        this.fileMode = fileMode;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getLastModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    /**
     * The category path this item was listed under, such as an app or library category; null for
     * a plain folder entry.
     */
    public String getCategory() {
        return category;
    }
}
