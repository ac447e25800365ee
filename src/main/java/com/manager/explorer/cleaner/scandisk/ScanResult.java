package com.manager.explorer.cleaner.scandisk;

/**
 * One hit of the disk walk: a file, or an empty folder, with the entries it stands for. The
 * cleaner's categories look at it in turn; the first that takes it sets handled.
 */
public class ScanResult {
    /** A file. */
    public static final int TYPE_FILE = 0;
    /** An empty folder. */
    public static final int TYPE_FOLDER = 1;
    /** Found, but its folder cannot be written, so it cannot be removed. */
    public static final int TYPE_READ_ONLY = 2;

    public final String path;
    public final int type;
    public final ScanEntry[] entries;
    /** Number of valid entries at the start of entries. */
    public final int entryCount;
    /** Bytes of all the entries. */
    public final long size;
    /** Changed within the last day. */
    public final boolean modified;
    public volatile boolean handled;

    public ScanResult(String path, int type, ScanEntry[] entries, int entryCount, long size, boolean modified) {
        this.path = path;
        this.type = type;
        this.entries = entries;
        this.entryCount = entryCount;
        this.size = size;
        this.modified = modified;
    }

    /**
     * A file or folder a result covers.
     */
    public static class ScanEntry {
        public final String path;
        public final String name;
        public final long size;
        public final long lastModified;
        public volatile boolean handled;

        public ScanEntry(String path, String name, long size, long lastModified) {
            this.path = path;
            this.name = name;
            this.size = size;
            this.lastModified = lastModified;
        }
    }
}
