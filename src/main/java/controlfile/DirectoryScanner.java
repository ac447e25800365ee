/*
 * Gathers scan results pushed through the AnalysisListener callbacks into a FileCollector and lets
 * other threads read them only once the scan is over. onStart creates a one-shot latch and hands
 * the root list to the collector, and onMediaFile feeds each result in. finish stops the
 * collector, opens the latch and reports code 6 to the callback. Each read or remove method first
 * waits on that latch, so it blocks until finish, or an empty root list, releases it.
 */
package controlfile;

import com.manager.explorer.pop.app.analysis.AnalysisListener;
import com.manager.explorer.util.Logger;
import com.manager.fs.FileItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class DirectoryScanner implements AnalysisListener {
    private static final String TAG = "DirectoryScanner";
    private final FileCollector fileCollector;
    private final String rootPath;
    private final CacheCleaner.ResultCallback callback;
    /**
     * Created anew in each onStart. It is counted down by finish (also reached through cancel), or
     * at once in onStart when there are no roots.
     */
    private volatile CountDownLatch scanLatch;

    public DirectoryScanner(String rootPath, CacheCleaner.ResultCallback callback) {
        this.rootPath = rootPath;
        this.callback = callback;
        this.fileCollector = new FileCollector();
    }

    @Override
    public synchronized void finish() {
        Logger.e(TAG, "目录分析正常结束...");
        this.fileCollector.stop();
        // If onStart has not run there is no latch to open, so only the result is reported;
        // callback exceptions are caught and printed in this branch alone.
        if (this.scanLatch == null) {
            try {
                this.callback.onResult(this.rootPath, 6, false);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        this.scanLatch.countDown();
        this.callback.onResult(this.rootPath, 6, false);
    }

    @Override
    public void onMediaFile(ScanResult media) {
        this.fileCollector.add(media);
    }

    @Override
    public synchronized void onStart(List<String> params) {
        this.scanLatch = new CountDownLatch(1);
        // With no roots nothing will be collected, so the latch opens and code 6 is reported at
        // once; with a null callback the latch waits for finish instead.
        if (params.isEmpty()) {
            if (this.callback != null) {
                this.scanLatch.countDown();
                this.callback.onResult(this.rootPath, 6, false);
            }
        } else {
            this.fileCollector.reset();
            this.fileCollector.setRoots(params);
        }
    }

    /**
     * Sums files, folders and size over nodes that are non-null and complete; e.g. complete nodes
     * of 3 files/1 folder and 2 files/0 folders give 5 files and 1 folder. An interrupt only
     * prints the trace.
     */
    public GroupResult getResult() {
        try {
            this.scanLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        List<FileItem> items = new ArrayList<>();
        int folderCount = 0;
        long totalSize = 0;
        int fileCount = 0;
        for (DirectoryResult node : this.fileCollector.getResults().values()) {
            if (node != null && node.isComplete()) {
                fileCount += node.getFileCount();
                folderCount += node.getFolderCount();
                totalSize += node.getTotalSize();
                items.add(node.toFileItem());
            }
        }
        return new GroupResult(items, folderCount, fileCount, totalSize);
    }

    public CacheEntry getRootNode(String rootPath) {
        try {
            this.scanLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        DirectoryResult node = this.fileCollector.getNode(rootPath);
        if (node == null) {
            return null;
        }
        Logger.e(TAG, "root:" + rootPath + "/" + node.getName());
        // The item from toFileItem is cast, so a node that yields another FileItem type throws
        // ClassCastException here.
        return (CacheEntry) node.toFileItem();
    }

    public void removeItems(List<RemovedEntry> items) {
        try {
            this.scanLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.fileCollector.remove(items);
    }

    public void removeItemsWhenReady(List<RemovedEntry> items) {
        try {
            this.scanLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.fileCollector.remove(items);
    }

    public void cancel() {
        Logger.e(TAG, "取消目录分析！！");
        // Routed through finish, so waiting readers are released and code 6 is reported just as on
        // a normal end.
        finish();
    }
}
