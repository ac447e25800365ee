package com.manager.fs;

import com.manager.explorer.util.TypedMap;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * A source of entries for one kind of location: it lists them, tells what may be changed, and
 * opens their content.
 */
public interface FileProvider {
    /**
     * The entries under tmpl that the filter accepts; extra carries listing options such as
     * "refresh".
     */
    List<FileItem> listFiles(FileItem tmpl, FileFilter2 filter, TypedMap extra) throws FileSystemException;

    boolean canWrite(String path);

    boolean canDelete(String path);

    FileItem getFileItem(String path);

    InputStream openInputStream(String path);

    OutputStream openOutputStream(String path, TypedMap extra);

    OutputStream createOutputStream(String path, boolean append);
}
