package com.manager.explorer.util;

/**
 * A named worker thread that can be asked to stop; run() checks isCancelled() and drops its
 * result once it is set.
 */
public abstract class CancellableThread extends Thread {
    private volatile boolean cancelled = false;

    public CancellableThread(String name) {
        super(name);
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
