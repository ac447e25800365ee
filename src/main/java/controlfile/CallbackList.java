/*
 * Relays each scanned result to every registered ScanListener by passing its path to onScanPath.
 * It serves only as a relay within the CleanFilter contract: it reports level 0, and its
 * root-item, paths, attach, reset and finish hooks return null or do nothing.
 */
package controlfile;

import com.manager.explorer.cleaner.scandisk.ScanResult;
import com.manager.explorer.util.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallbackList implements CleanFilter {
    /**
     * Copy-on-write, so dispatchScanned iterates over a snapshot while listeners are added or
     * removed on other threads.
     */
    private CopyOnWriteArrayList<ScanListener> callbacks;

    public CallbackList() {
        callbacks = new CopyOnWriteArrayList<ScanListener>();
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public void dispatchScanned(ScanResult node) {
        for (ScanListener callback : callbacks) {
            callback.onScanPath(node.path);
        }
    }

    /**
     * Null is ignored, and a listener added twice is called twice for each result.
     */
    @Override
    public void addCallback(ScanListener callback) {
        if (callback == null) {
            return;
        }
        callbacks.add(callback);
    }

    @Override
    public void removeCallback(ScanListener callback) {
        Logger.e("GenericFilter", "remove callback:" + callback);
        callbacks.remove(callback);
    }

    @Override
    public CleanItem getRootItem() {
        return null;
    }

    @Override
    public void onAttached(ScanListener scanCallback) {

    }

    @Override
    public void reset() {

    }

    @Override
    public List<String> getPaths() {
        return null;
    }

    @Override
    public void onFinished() {

    }
}
