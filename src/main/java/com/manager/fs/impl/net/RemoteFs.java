package com.manager.fs.impl.net;

import com.manager.fs.FileItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * One kind of server the app browses (ftp/ftps, sftp, webdav, adb). Paths are whole server
 * paths with the login: "ftp://user:password@host:port/folder/file".
 */
public interface RemoteFs {
    /** The entries of the folder at path. */
    List<FileItem> list(String path) throws IOException;

    /** The entry at path, or null when nothing is there. */
    FileItem stat(String path) throws IOException;

    /** Reads the file from offset on; closing the stream ends the transfer. */
    InputStream openInputStream(String path, long offset) throws IOException;

    /** Writes the file from offset on (0: the file is replaced); closing the stream ends it. */
    OutputStream openOutputStream(String path, long offset) throws IOException;

    boolean mkdir(String path) throws IOException;

    /** Removes a file or an empty folder. */
    boolean delete(String path, boolean isDirectory) throws IOException;

    boolean rename(String from, String to) throws IOException;
}
