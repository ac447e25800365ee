package com.manager.explorer.exception;

/**
 * Base of the app's own checked exceptions, with the four Throwable constructor forms.
 */
public abstract class AbstractException extends Exception {

    private static final long serialVersionUID = 1L;

    public AbstractException() {
        super();
    }

    public AbstractException(String message, Throwable cause) {
        super(message, cause);
    }

    public AbstractException(String message) {
        super(message);
    }

    public AbstractException(Throwable cause) {
        super(cause);
    }
}
