package controlfile;

import java.util.List;

/**
 * Told what a cleaner scan does; each listener overrides what it wants to hear about.
 */
public abstract class ScanListener {
    /**
     * The categories the scan will fill, before it starts.
     */
    public void onItemsFound(List<CleanItem> list) {
    }

    /**
     * A category was added to the scan after it started.
     */
    public void onItemAdded(CleanItem cleanItem) {
    }

    /**
     * A category has been scanned to the end.
     */
    public void onItemScanned(CleanItem cleanItem) {
    }

    /**
     * A file or folder was put into a category.
     */
    public void onItemFound(CleanItem item) {
    }

    /**
     * The walk reached a path.
     */
    public void onScanPath(String path) {
    }

    /**
     * A scan of its own (the memory scan) ended; root holds what it found.
     */
    public void onScanFinished(CleanItem root) {
    }

    public void onScanError(String err) {
    }
}
