package com.manager.explorer.pop.app.compress;

/**
 * Takes the extraction the user set up in an ArchiveOutputDialog, in place of starting it at once.
 */
public interface CompressListener {
    /**
     * The extraction asked for: archive, entries, output folder, mode, charset and password.
     */
    void onRequest(CompressRequest request);

    /**
     * The dialog is done with its request and is being closed.
     */
    void onFinish();
}
