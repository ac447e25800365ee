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
    /**
     * The kind an entry has until it is known to be something else: a plain file.
     */
    public static final FileMode DEFAULT = FILE;
    /**
     * A folder the app shows with an icon of its own, such as the camera or download folder.
     */
    public static final FileMode SPECIAL_FOLDER = new FileMode("special_folder", true, MimeUtils.TYPE_FOLDER);
    /**
     * The kind of an entry whose kind has not been asked of its file system yet.
     */
    public static final FileMode NOT_SET = new FileMode("not_set", false, -1);

    private final String key;
    private final boolean directory;
    private final int value;
    private final boolean virtual;

    private FileMode(String key, boolean directory, int value) {
        this(key, directory, value, false);
    }

    private FileMode(String key, boolean directory, int value, boolean virtual) {
        this.key = key;
        this.directory = directory;
        this.value = value;
        this.virtual = virtual;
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

    /**
     * True for a kind that only names a place of the app, whose real location is found through
     * PathUtils.toRealPath.
     */
    public boolean isVirtual() {
        return virtual;
    }
}
