package com.manager.explorer.pop.netfs;

/**
 * One entry of a net disk as its listing reports it: full net-disk path, name, kind, size and
 * modification time. folder_type is the kind of folder the drive reports: 0 for a plain folder;
 * the drive's own special folders carry other values.
 */
public class NetFileInfo {
    public String path;
    public String name;
    public boolean isDirectory;
    public long size;
    public long lastModifiedTime;
    public int folder_type;

    public NetFileInfo(String path, String name, boolean isDirectory, long size, long lastModifiedTime) {
        this.path = path;
        this.name = name;
        this.isDirectory = isDirectory;
        this.size = size;
        this.lastModifiedTime = lastModifiedTime;
    }
}
