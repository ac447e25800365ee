package com.manager.fs.util;

/**
 * Encrypting or decrypting a file failed; the message tells why ("Password is incorrect" for a
 * wrong password).
 */
public class EncryptException extends Exception {

    public EncryptException(String message) {
        super(message);
    }

    public EncryptException(String message, Throwable cause) {
        super(message, cause);
    }
}
