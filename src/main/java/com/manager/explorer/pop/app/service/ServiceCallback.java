package com.manager.explorer.pop.app.service;

import java.util.ArrayList;

import controlfile.ControlFile;

/**
 * The upload service of control files, as its clients see it.
 */
public interface ServiceCallback {
    void upload(ArrayList<ControlFile> control);

    boolean canUpload(ArrayList<ControlFile> files);

    void registerListener(ServiceListener listener);

    void stop();
}
