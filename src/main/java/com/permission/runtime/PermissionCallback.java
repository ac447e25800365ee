package com.permission.runtime;

/**
 * Told whether a requested permission was given.
 */
public interface PermissionCallback {
    void onGranted();

    void onDenied();
}
