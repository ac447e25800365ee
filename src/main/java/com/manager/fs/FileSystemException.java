package com.manager.fs;

/**
 * A file system operation failed: the path is missing, unreadable or of an unknown scheme.
 */
public class FileSystemException extends Exception {
    public FileSystemException(String message) {
        super(message);
    }

    /**
     * Wraps the error a file system library reported.
     */
    public FileSystemException(Throwable cause) {
        super(cause);
    }
}
