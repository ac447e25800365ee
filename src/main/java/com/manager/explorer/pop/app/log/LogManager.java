/*
 * Holds, in one static list shared by the whole process, the listeners that follow the new-file
 * log.
 */
package com.manager.explorer.pop.app.log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the listeners that follow the new-file log.
 */
public class LogManager {

    public interface Listener {
    }

    private static final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    public static void addListener(Listener listener) {
        // Null and an already added listener are skipped, so each listener is held once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
