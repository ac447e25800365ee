package com.manager.explorer.pop.utils;

import com.manager.explorer.util.PathUtils;

/**
 * Where a path lives: on the device, on a network or cloud server, or in one of the app's own
 * virtual locations (search results, library categories...).
 */
public enum PathType {
    LOCAL,
    REMOTE,
    VIRTUAL;

    public static PathType fromPath(String path) {
        if (PathUtils.isLocalPath(path)) {
            return LOCAL;
        }
        if (PathUtils.isNetworkPath(path) || PathUtils.isCloudPath(path)) {
            return REMOTE;
        }
        return VIRTUAL;
    }
}
