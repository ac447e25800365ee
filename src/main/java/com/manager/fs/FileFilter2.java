package com.manager.fs;

/**
 * Decides which entries a listing keeps.
 */
public interface FileFilter2 {
    boolean accept(FileItem item);
}
