package com.manager.fs;

/**
 * What stat(2) tells of a local file: its size in bytes and the disk blocks it takes.
 */
public class FileStat {
    public long size;
    public long blockCount;

    public FileStat(long size, long blockCount) {
        this.size = size;
        this.blockCount = blockCount;
    }
}
