/*
 * Sums capacity and used space across every root from PathUtils.getStorageRoots and keeps the
 * totals in a single shared instance. The used percentage is computed once, on the first call to
 * getInstance. getCurrentSizes is different: it measures only the storage holding
 * ClipboardHolder's current path, and it does so on every call.
 */
package controlfile;

import java.util.List;

import com.manager.explorer.pop.ClipboardHolder;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.util.FileSizeFormatter;

public class StorageStats {
    // 单例
    private static volatile StorageStats instance;

    // 已使用空间的百分比
    private int usedPercent;

    // 所有存储路径的总大小
    private long totalBytes;

    // 所有存储路径已使用的空间
    private long usedBytes;


    /**
     * Each getBlockStats array is read by index: stat[0] × stat[2] is the total, and (stat[0] −
     * stat[1]) × stat[2] is the used space. For example, 1000, 250 and 4096 give a total of
     * 4,096,000 bytes and 3,072,000 bytes used.
     */
    private StorageStats() {
        List<String> keyPathList = PathUtils.getStorageRoots();

        long[] stat;
        totalBytes = 0;
        usedBytes  = 0;
        for (String path : keyPathList) {
            stat = FileSizeFormatter.getBlockStats(path);
            totalBytes += stat[0] * stat[2];
            usedBytes  += (stat[0] - stat[1]) * stat[2];
        }
        // Avoids dividing by zero when there are no roots or every root reports zero size.
        // Otherwise the percentage is truncated, so 3,072,000 × 100 / 4,096,000 gives 75.
        if (totalBytes == 0) {
            usedPercent = 0;
        } else {
            usedPercent = (int) (usedBytes * 100 / totalBytes);
        }
    }

    /**
     * The totals are fixed when the first call builds the instance and are not refreshed when disk
     * usage changes. The volatile field and the second null check inside the lock let only one
     * instance be published.
     */
    public static StorageStats getInstance() {
        if (instance == null) {
            synchronized (StorageStats.class) {
                if (instance == null) {
                    instance = new StorageStats();
                }
            }
        }

        return instance;
    }
    /**
     * The used share in percent and the used bytes of all storage, as the analysis summary of the
     * pictures shows them.
     */
    public static android.util.Pair<Integer, Long> getStats() {
        StorageStats stats = getInstance();
        return new android.util.Pair<Integer, Long>(stats.usedPercent, stats.usedBytes);
    }

    // 获取 CurrentDir 所在的存储空间
    public long[] getCurrentSizes() {
        String keyPath = ClipboardHolder.getCurrentPath();
        long[] stat = FileSizeFormatter.getBlockStats(keyPath);

        // Uses the same formula as the constructor but caches nothing. It returns {total, used}
        // for this path only.
        long totalBytes = stat[0] * stat[2];
        long usedBytes  = (stat[0] - stat[1]) * stat[2];

        return new long[] {totalBytes, usedBytes};
    }
}
