package controlfile;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.fs.FileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the files a copy has written, so the system's media store knows them and lists them in
 * galleries and players.
 */
public class TransferManager {
    private static TransferManager instance;
    private static Context instanceApp;
    private final Context context;

    private TransferManager(Context context) {
        this.context = context;
    }

    public static synchronized TransferManager getInstance() {
        Context app = FileExplorerApplication.getInstance();
        if (instance == null || instanceApp != app) {
            instance = new TransferManager(app);
            instanceApp = app;
        }
        return instance;
    }

    /**
     * The files a copy wrote. weight is how much the copy counts (1 for a plain copy); every
     * file is scanned whatever its weight.
     */
    public void addFiles(List<? extends FileItem> files, int weight) {
        List<String> paths = new ArrayList<String>();
        for (FileItem file : files) {
            paths.add(file.getPath());
        }
        notifyFilesChanged(paths);
    }

    /**
     * Files a task wrote at these paths: the local ones are handed to the media scanner.
     */
    public void notifyFilesChanged(List<String> files) {
        List<String> paths = new ArrayList<String>();
        for (String path : files) {
            if (path != null && path.startsWith("/")) {
                paths.add(path);
            }
        }
        if (!paths.isEmpty()) {
            MediaScannerConnection.scanFile(context, paths.toArray(new String[paths.size()]), null, null);
        }
    }
}
