package controlfile;

import com.manager.explorer.cleaner.scandisk.ScanResult;

import java.util.List;

/**
 * A receiver of the disk walk's results: a cleaner category, or the list of progress callbacks.
 * The walk hands each result to the filters by ascending level.
 */
public interface CleanFilter {
    int getLevel();

    void dispatchScanned(ScanResult node);

    void addCallback(ScanListener callback);

    void removeCallback(ScanListener callback);

    /**
     * The category node the filter fills, or null for one that fills none.
     */
    CleanItem getRootItem();

    /**
     * The filter joined a scan whose main listener is scanCallback.
     */
    void onAttached(ScanListener scanCallback);

    /**
     * Drops what an earlier scan found.
     */
    void reset();

    /**
     * The folders the filter covers; null for all.
     */
    List<String> getPaths();

    /**
     * The walk ended.
     */
    void onFinished();
}
