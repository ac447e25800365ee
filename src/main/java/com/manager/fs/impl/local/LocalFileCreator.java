package com.manager.fs.impl.local;

import com.manager.fs.FileItem;

import java.io.File;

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
}
