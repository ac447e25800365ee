package com.manager.explorer.pop.netfs;

/**
 * A net disk could not answer: the drive is not saved, or its storage service failed.
 */
public class NetFsException extends Exception {
    public NetFsException(String message) {
        super(message);
    }
}
