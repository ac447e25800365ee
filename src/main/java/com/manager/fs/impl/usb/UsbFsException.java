package com.manager.fs.impl.usb;

import com.manager.fs.FileSystemException;

/**
 * A USB drive could not be read; errorCode tells why.
 */
public class UsbFsException extends FileSystemException {
    public enum ERROR_CODE {
        /** No USB drive is attached for the path. */
        USB_ERROR_DEVICE_NOT_FOUND,
        /** A drive is attached but the system has no readable volume on it. */
        USB_ERROR_TYPE_NOT_SUPPORTED
    }

    public final ERROR_CODE errorCode;

    public UsbFsException(ERROR_CODE errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
