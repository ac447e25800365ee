package com.manager.fs;

/**
 * The entry to be created is already there; the message is its path.
 */
public class FileExistException extends FileSystemException {
    public FileExistException(String path) {
        super(path);
    }
}
