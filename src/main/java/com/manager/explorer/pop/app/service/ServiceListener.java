package com.manager.explorer.pop.app.service;

import java.util.Map;

import controlfile.ControlFile;

/**
 * Told how the upload of control files goes.
 */
public interface ServiceListener {
    /**
     * file is the file whose upload just ended, or null for a report of all; status maps each
     * file name to "uploaded" or "failed" and is null when nothing was uploaded yet.
     */
    void onStatusUpdate(ControlFile file, Map<String, String> status);
}
