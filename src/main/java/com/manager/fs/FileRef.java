package com.manager.fs;

/**
 * The entry called name inside a folder, known before or without listing the folder.
 */
public class FileRef extends FileItem {
    private final FileItem folder;

    public FileRef(FileItem folder, String name) {
        this.folder = folder;
        this.name = name;
        String parent = folder.getPath();
        this.path = parent.endsWith("/") ? parent + name : parent + "/" + name;
    }

    public FileItem getFolder() {
        return folder;
    }
}
