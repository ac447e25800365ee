/*
 * Streams the media entries of a category to registered listeners on a background thread.
 * startScan sends onStart with the volume paths, reads the category in pages of 100 and passes
 * each entry to every listener's onMediaFile, then calls finish on every listener.
 */
package controlfile;

import com.manager.explorer.pop.app.analysis.AnalysisListener;
import com.manager.explorer.util.Logger;
import com.manager.explorer.util.PathUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaScanner {
    private static final String TAG = "MediaScanner";
    /**
     * A copy-on-write list, so adding or removing a listener during a scan does not disturb loops
     * already iterating over the previous snapshot.
     */
    private final List<AnalysisListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean cancelled = false;
    private final AnalysisReader fileQuery = new AnalysisReader();

    public void startScan(final String path) {
        // Non-category paths are ignored: no thread starts and listeners get no callbacks.
        if (!PathUtils.isCategoryPath(path)) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                List<String> roots = ExcludeList.getPaths();
                for (AnalysisListener listener : MediaScanner.this.listeners) {
                    listener.onStart(roots);
                }
                int categoryId = MediaScanner.this.fileQuery.getCategoryId(path);
                int offset = 0;
                // The offset advances by the count actually returned; e.g. pages of 100 and 37
                // move it to 100 and then 137, and the following empty page ends the loop.
                while (!MediaScanner.this.cancelled) {
                    List<ScanResult> files = MediaScanner.this.fileQuery.getTopFiles(categoryId, offset, 100);
                    if (files.isEmpty()) {
                        Logger.e(MediaScanner.TAG, "finish getMediaFiles!");
                        break;
                    }
                    for (ScanResult file : files) {
                        if (MediaScanner.this.cancelled) {
                            break;
                        }
                        for (AnalysisListener listener2 : MediaScanner.this.listeners) {
                            listener2.onMediaFile(file);
                        }
                    }
                    offset += files.size();
                }
                // Reached whether the loop stopped on an empty page or on cancellation, so
                // listeners get finish in both cases.
                for (AnalysisListener listener3 : MediaScanner.this.listeners) {
                    listener3.finish();
                }
            }
        }).start();
    }

    public void addListener(AnalysisListener listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(AnalysisListener listener) {
        if (listener != null) {
            this.listeners.remove(listener);
        }
    }
}
