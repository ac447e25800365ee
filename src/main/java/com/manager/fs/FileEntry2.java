package com.manager.fs;

/**
 * Raw attributes of one directory entry as a listing reports them, before they become a FileItem.
 */
public class FileEntry2 {
    public String path;
    public String name;
    public boolean directory;
    public boolean link;
    public long size;
    public long modified;
    public int mode;
    public String permissions;

    /**
     * What the entry is, in words ("File", or the kind of folder a remote file system reports).
     */
    public String type;
    /**
     * For a folder: how many folders and files it directly holds.
     */
    public int folderCount;
    public int fileCount;
    public long createdTime;
    public boolean readable;
    public boolean writable;
    public boolean hidden;

    public FileEntry2(String path) {
        this.path = path;
    }
}
