package com.manager.fs;

/**
 * Kind of a file system entry. FOLDER and DIRECTORY are the same instance, so either name compares
 * equal with ==.
 */
public class FileMode {
    public static final FileMode FILE = new FileMode("file", false);
    public static final FileMode DIRECTORY = new FileMode("folder", true);
    public static final FileMode FOLDER = DIRECTORY;

    private final String key;
    private final boolean directory;

    private FileMode(String key, boolean directory) {
        this.key = key;
        this.directory = directory;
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
}
