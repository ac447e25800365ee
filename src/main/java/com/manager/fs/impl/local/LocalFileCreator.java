package com.manager.fs.impl.local;

import com.manager.fs.FileItem;
import com.manager.fs.FileSystemException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Makes local entries from plain paths.
 */
public class LocalFileCreator {

    /**
     * The entry of the device storage at path, with the attributes on disk when something is
     * there.
     */
    public static FileItem create(String path) {
        return new LocalFile(new File(path));
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * Makes the folder at path with the folders above it; true when it is there.
     */
    public static boolean mkdirs(String path) throws FileSystemException {
        return mkdirs(path, true);
    }

    /**
     * Makes the folder at path, with the folders above it when recursive; true when it is there.
     * A path outside local storage throws.
     */
    public static boolean mkdirs(String path, boolean recursive) throws FileSystemException {
        if (path == null || !path.startsWith("/")) {
            throw new FileSystemException("not a local path: " + path);
        }
        File dir = new File(path);
        return dir.isDirectory() || (recursive ? dir.mkdirs() : dir.mkdir());
    }

    /**
     * The size in bytes of the file at path, 0 when nothing is there.
     */
    public static long getLength(String path) {
        return new File(path).length();
    }

    /**
     * Writes the file at path from its start, creating it or cutting what was there.
     */
    public static OutputStream openOutputStream(String path) throws FileNotFoundException {
        return new FileOutputStream(path);
    }
}
