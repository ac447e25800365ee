package com.manager.fs;

/**
 * Decides which entries a listing keeps.
 */
public interface FileFilter2 {
    /**
     * Keeps every entry the file system lists.
     */
    FileFilter2 DEFAULT = new FileFilter2() {
        @Override
        public boolean accept(FileItem item) {
            return true;
        }
    };

    boolean accept(FileItem item);
}
