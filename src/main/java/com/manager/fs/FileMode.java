package com.manager.fs;

import com.manager.explorer.util.MimeUtils;

/**
 * Kind of a file system entry. FOLDER and DIRECTORY are the same instance, so either name compares
 * equal with ==.
 */
public class FileMode {
    public static final FileMode FILE = new FileMode("file", false, -1);
    public static final FileMode DIRECTORY = new FileMode("folder", true, MimeUtils.TYPE_FOLDER);
    public static final FileMode FOLDER = DIRECTORY;

    private final String key;
    private final boolean directory;
    private final int value;

    private FileMode(String key, boolean directory, int value) {
        this.key = key;
        this.directory = directory;
        this.value = value;
    }

    public boolean isDirectory() {
        return directory;
    }

    /**
     * Key under which IconLoader keeps the icon of this kind.
     */
    public String getKey() {
        return key;
    }

    /**
     * True when the kind alone fixes the MimeUtils type of the entry; a plain file takes its type
     * from its name instead.
     */
    public boolean isKnown() {
        return value != -1;
    }

    /**
     * The MimeUtils type of entries of this kind, or -1 when isKnown is false.
     */
    public int getValue() {
        return value;
    }
}
