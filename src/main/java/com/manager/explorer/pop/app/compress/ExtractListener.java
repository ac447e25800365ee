package com.manager.explorer.pop.app.compress;

/**
 * Told when an extraction task starts working on the archive and when it is done with it.
 */
public interface ExtractListener {
    void onStarted();

    void onFinished();
}
