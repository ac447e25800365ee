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

    public FileEntry2(String path) {
        this.path = path;
    }
}
