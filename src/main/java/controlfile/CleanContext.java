/*
 * Runs one scan in two concurrent halves and joins them. A worker thread walks the readable
 * storage roots through ScanDisk, handing results to the filter list and then finishing each
 * category. Meanwhile a MemoryScanner fills its own root. The listener first gets every root, then
 * hears of each root as it completes. A shared counter starting at two clears the scanning flag
 * only after both the last category and the memory root have reported. Checking items and cleaning
 * them keep the SelectionTracker in step with the tree's check state, so the selected byte count
 * stays correct.
 */
package controlfile;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.manager.explorer.cleaner.scandisk.ScanDisk;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.util.Logger;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileSystem;
import com.manager.fs.FileSystemException;
import com.manager.fs.util.FileSizeFormatter;
import com.velvatra.exfile.explorer.exmanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One run of the junk cleaner: the categories it fills, the disk walk and the memory scan that
 * fill them, what is checked, and the clean-up of the checked items. The scan listener hears of
 * everything on the main thread.
 */
public class CleanContext {
    /** The id source of every item of a scan. */
    public final AtomicInteger idCounter = new AtomicInteger();
    /**
     * Categories read this same tracker through cleanContext, so the walk and the UI record checks
     * in one place.
     */
    public final SelectionTracker selectionTracker = new SelectionTracker();

    /**
     * Posting through the main looper moves every listener call onto the UI thread, whichever
     * thread the walk or memory scan finishes on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Goes first in each scan's filter list and carries the listeners added by addPathListener.
     */
    private final CallbackList callbackList = new CallbackList();
    private final List<CleanCategory> categories = new ArrayList<CleanCategory>();
    /**
     * The category roots in the order they were added, followed by the memory scanner's root last.
     */
    private final List<CleanItem> roots = new ArrayList<CleanItem>();
    /**
     * Atomic because the walk thread and the memory callback both add to it.
     */
    private final AtomicLong scannedSize = new AtomicLong();
    /**
     * Not final: each scan gets a fresh flag, so a walk that is still winding down keeps reading
     * its own flag rather than the new scan's.
     */
    private AtomicBoolean stop = new AtomicBoolean();
    private MemoryScanner memoryScanner;
    private ScanListener scanListener;
    /**
     * Volatile because it is set on the calling thread and cleared on whichever thread reports
     * last.
     */
    private volatile boolean scanning;
    private volatile boolean stopped;

    /**
     * Counts what the categories find and records whether it starts checked.
     */
    private final ScanListener foundListener = new ScanListener() {
        @Override
        public void onItemFound(CleanItem item) {
            // Runs on the thread that feeds the category, which is the walk thread, and records
            // the item as checked or not as it stands when found.
            scannedSize.addAndGet(item.getSize());
            selectionTracker.setSelected(item.getPath(), item.getSize(), item.getCheckState() == CleanItem.STATE_CHECKED);
        }
    };

    public void setScanListener(ScanListener listener) {
        this.scanListener = listener;
    }

    /**
     * Is told of every path the walk reaches.
     */
    public void addPathListener(ScanListener listener) {
        callbackList.addCallback(listener);
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Starts a new scan of the storage and of the running apps; the listener first gets the
     * categories, then each one as it is done.
     */
    public void startScan() {
        // A second call is ignored until both halves have reported.
        if (scanning) {
            return;
        }
        // Resetting the old categories drops their children and listeners before the list is
        // rebuilt.
        for (CleanCategory category : categories) {
            category.reset();
        }
        categories.clear();
        roots.clear();
        selectionTracker.clear();
        scannedSize.set(0);
        stopped = false;
        stop = new AtomicBoolean();
        scanning = true;

        // The order here is the display order. The last category added is also the one
        // notifyScanned treats as the end of the walk, so a category appended after
        // DownloadCategory changes when scanning clears.
        categories.add(new ExtensionCategory(this, null, R.string.clean_category_temp, "Temp", 1, "tmp", "temp"));
        categories.add(new ExtensionCategory(this, null, R.string.clean_category_log, "Log", 2, "log"));
        categories.add(new EmptyFolderCategory(this, null));
        categories.add(new DownloadCategory(this, Collections.singletonList(DownloadCategory.getDownloadDir())));
        final List<CleanFilter> filters = new ArrayList<CleanFilter>();
        filters.add(callbackList);
        for (CleanCategory category : categories) {
            // Attaches the counting listener. getRootItem also stamps the category's level and
            // name onto its node.
            category.onAttached(foundListener);
            filters.add(category);
            roots.add(category.getRootItem());
        }
        memoryScanner = new MemoryScanner();
        roots.add(memoryScanner.getRoot());

        // A copy, so the posted runnable sends this scan's roots even if a later startScan clears
        // the field list first.
        final List<CleanItem> found = new ArrayList<CleanItem>(roots);
        // Captured as finals so the thread and callback of this scan keep this scan's flag and
        // scanner.
        final AtomicBoolean stopFlag = stop;
        final MemoryScanner memory = memoryScanner;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (scanListener != null) {
                    scanListener.onItemsFound(found);
                }
            }
        });

        final List<String> storage = new ArrayList<String>();
        for (String root : PathUtils.getStorageRoots()) {
            if (new File(root).canRead()) {
                storage.add(root);
            }
        }
        // Nothing readable yields only an error message; both halves are still started below and
        // still report.
        if (storage.isEmpty()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (scanListener != null) {
                        scanListener.onScanError(FileExplorerApplication.getContext().getString(R.string.clean_scan_no_storage));
                    }
                }
            });
        }
        // One count for the walk and one for the memory scan. The array lets both anonymous
        // classes share a mutable value. For example, if memory finishes first the count drops to
        // 1, and the last category then drops it to 0, which clears scanning.
        final int[] pending = {2};
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks this worker thread until the walk ends or stopFlag is set.
                ScanDisk.getInstance().scan(storage, filters, stopFlag);
                for (final CleanCategory category : categories) {
                    // Sorts the category biggest first before it is reported.
                    category.onFinished();
                    notifyScanned(category.getRootItem(), pending);
                }
            }
        }, "clean-scan").start();

        memory.setCallback(new ScanListener() {
            @Override
            public void onScanFinished(CleanItem root) {
                // Memory items do not pass through foundListener, so their sizes and check states
                // are recorded here.
                List<CleanItem> leaves = new ArrayList<CleanItem>();
                root.collectLeaves(leaves);
                for (CleanItem leaf : leaves) {
                    scannedSize.addAndGet(leaf.getSize());
                    selectionTracker.setSelected(leaf.getPath(), leaf.getSize(), leaf.getCheckState() == CleanItem.STATE_CHECKED);
                }
                notifyScanned(root, pending);
            }
        });
        // Started after the walk thread, so both halves run at once.
        memory.startScan();
    }

    /**
     * Tells the listener a category is done; the scan ends with the last one of the disk walk and
     * the memory scan.
     */
    private void notifyScanned(final CleanItem root, final int[] pending) {
        post(new Runnable() {
            @Override
            public void run() {
                if (scanListener != null) {
                    scanListener.onItemScanned(root);
                }
            }
        });
        // Earlier categories only notify the listener. Just the memory root and the last category
        // count down pending, under a lock because the two halves finish on different threads.
        if (root == memoryScanner.getRoot() || root == categories.get(categories.size() - 1).getRootItem()) {
            synchronized (pending) {
                if (--pending[0] == 0) {
                    scanning = false;
                }
            }
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void stopScan() {
        if (!scanning) {
            return;
        }
        // stopped only changes the summary line. scanning still clears through notifyScanned once
        // both halves report.
        stopped = true;
        stop.set(true);
        if (memoryScanner != null) {
            memoryScanner.stopScan();
        }
    }

    /**
     * Bytes found so far.
     */
    public long getScannedSize() {
        return scannedSize.get();
    }

    /**
     * Bytes of what is checked.
     */
    public long getSelectedSize() {
        return selectionTracker.getSelectedSize();
    }

    /**
     * The line that sums the scan up.
     */
    public String getScanResult() {
        Context context = FileExplorerApplication.getContext();
        // A stopped scan reports as stopped whatever it found.
        if (stopped) {
            return context.getString(R.string.clean_scan_stopped);
        }
        long size = getScannedSize();
        // Items of zero bytes still produce the result line rather than the nothing-found line.
        if (size == 0 && !hasItems()) {
            return context.getString(R.string.clean_scan_nothing);
        }
        // The total of everything found, checked or not.
        return context.getString(R.string.clean_scan_result, FileSizeFormatter.formatSize(size));
    }

    private boolean hasItems() {
        for (CleanItem root : roots) {
            if (!root.getChildren().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The category nodes of the scan, in the order they are shown.
     */
    public List<CleanItem> getRoots() {
        // The live list, which the next startScan clears and refills.
        return roots;
    }

    /**
     * Checks or unchecks an item with everything below it.
     */
    public void setChecked(CleanItem item, boolean checked) {
        // The tree change cascades down, and the tracker is then updated leaf by leaf. For
        // example, unchecking a group holding files of 10 and 20 bytes removes both paths and
        // lowers the selected size by 30.
        item.setChecked(checked);
        List<CleanItem> leaves = new ArrayList<CleanItem>();
        item.collectLeaves(leaves);
        for (CleanItem leaf : leaves) {
            selectionTracker.setSelected(leaf.getPath(), leaf.getSize(), checked);
        }
    }

    /**
     * Removes every checked file and folder and stops the checked apps; they leave the tree.
     * Runs on the calling thread and returns the bytes freed.
     */
    public long clean() {
        long freed = 0;
        FileSystem fs = FileSystem.getInstance(FileExplorerApplication.getContext());
        ActivityManager am = (ActivityManager) FileExplorerApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (CleanItem root : roots) {
            List<CleanItem> leaves = new ArrayList<CleanItem>();
            // Leaves are gathered per root before any removal, so deleting one does not disturb
            // the walk over the rest.
            root.collectLeaves(leaves);
            for (CleanItem leaf : leaves) {
                if (leaf.getCheckState() != CleanItem.STATE_CHECKED) {
                    continue;
                }
                boolean done;
                // A process leaf's path is its package name; any other leaf's path is deleted
                // through the FileSystem.
                if (leaf.getType() == CleanItem.TYPE_PROCESS) {
                    done = killProcess(am, leaf.getPath());
                } else {
                    try {
                        done = fs.delete(leaf.getPath());
                    } catch (FileSystemException e) {
                        Logger.e("cleaner", "delete failed: " + leaf.getPath());
                        done = false;
                    }
                }
                // A failed delete or kill leaves the item in the tree and still counted as
                // selected.
                if (done) {
                    freed += leaf.getSize();
                    selectionTracker.setSelected(leaf.getPath(), leaf.getSize(), false);
                    remove(leaf);
                }
            }
        }
        return freed;
    }

    private static boolean killProcess(ActivityManager am, String packageName) {
        try {
            // A SecurityException counts as not done, so the app leaf stays in the tree.
            am.killBackgroundProcesses(packageName);
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * Takes an item out of the tree, and its group when that is left empty.
     */
    private static void remove(CleanItem item) {
        CleanItem parent = item.getParent();
        if (parent == null) {
            return;
        }
        parent.getChildren().remove(item);
        // Only empty groups are removed, recursing upward; a category node stays even when it has
        // no children left.
        if (parent.getType() == CleanItem.TYPE_GROUP && parent.getChildren().isEmpty()) {
            remove(parent);
        }
    }

    /**
     * Which paths are checked, with their sizes.
     */
    public static class SelectionTracker {
        /**
         * Keyed by path, so setting the same path again replaces its size instead of counting it
         * twice.
         */
        private final Map<String, Long> selected = new HashMap<String, Long>();

        public synchronized void setSelected(String path, long size, boolean isSelected) {
            if (path == null) {
                return;
            }
            if (isSelected) {
                selected.put(path, size);
            } else {
                selected.remove(path);
            }
        }

        /**
         * Synchronized because the walk thread and the UI thread both use the map.
         */
        public synchronized long getSelectedSize() {
            long total = 0;
            for (Long size : selected.values()) {
                total += size;
            }
            return total;
        }

        public synchronized void clear() {
            selected.clear();
        }
    }
}
