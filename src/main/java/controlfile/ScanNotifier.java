package controlfile;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.manager.explorer.util.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands the files of the storage to the system's media scanner, so that the media index (which
 * the new-file lists read) knows them. The task it runs in hears of each file: message 1 with
 * a count of 1 and message 2 with the file's size, each with its path.
 */
public class ScanNotifier {
    private static final int BATCH = 100;

    public static void scan(Context context) {
        List<String> batch = new ArrayList<String>();
        for (String root : PathUtils.getStorageRoots()) {
            scanFolder(context, new File(root), batch);
        }
        flush(context, batch);
    }

    private static void scanFolder(Context context, File dir, List<String> batch) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        DownloadTask task = DownloadTask.getCurrent();
        for (File child : children) {
            if (task != null && task.isCancelled()) {
                return;
            }
            // hidden folders (".thumbnails", ".trash") stay out of the index
            if (child.isDirectory()) {
                if (!child.getName().startsWith(".")) {
                    scanFolder(context, child, batch);
                }
                continue;
            }
            batch.add(child.getAbsolutePath());
            if (task != null) {
                task.sendMessage(1, 1L, child.getAbsolutePath());
                task.sendMessage(2, child.length(), child.getAbsolutePath());
            }
            if (batch.size() >= BATCH) {
                flush(context, batch);
            }
        }
    }

    private static void flush(Context context, List<String> batch) {
        if (batch.isEmpty()) {
            return;
        }
        MediaScannerConnection.scanFile(context, batch.toArray(new String[batch.size()]), null, null);
        batch.clear();
    }
}
