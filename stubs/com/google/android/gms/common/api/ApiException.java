package com.google.android.gms.common.api;

/**
 * STAND-IN for the sign-in library's failure: carries the status code of a call that failed.
 */
public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
