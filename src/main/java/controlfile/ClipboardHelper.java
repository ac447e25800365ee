package controlfile;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.MediaScannerConnection;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Puts text on the system clipboard, and keeps the entries the app has resolved by path so that
 * a path without a readable name (a virtual or remote one) can be shown by its entry. File
 * operations tell it what they changed: the entries there are dropped or moved with the file, and
 * changed local files are handed to the media scanner.
 */
public class ClipboardHelper {
    private static ClipboardHelper instance;
    private static Context instanceApp;
    private final Context context;
    /** Resolved entries by path. */
    private final Map<String, FileItem> entries = new ConcurrentHashMap<String, FileItem>();

    private ClipboardHelper(Context context) {
        this.context = context;
    }

    public static synchronized ClipboardHelper getInstance() {
        Context app = FileExplorerApplication.getInstance();
        if (instance == null || instanceApp != app) {
            instance = new ClipboardHelper(app);
            instanceApp = app;
        }
        return instance;
    }

    private ClipboardManager manager() {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Replaces the clipboard with this text.
     */
    public void setText(String text) {
        manager().setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Adds this text as one more item of the clip on the clipboard, or sets it when the
     * clipboard is empty.
     */
    public void add(String text) {
        ClipboardManager cm = manager();
        ClipData clip = cm.getPrimaryClip();
        if (clip == null) {
            setText(text);
            return;
        }
        clip.addItem(new ClipData.Item(text));
        cm.setPrimaryClip(clip);
    }

    /**
     * The entry kept for this path, or null when none is.
     */
    public FileItem findFile(String path) {
        return path == null ? null : entries.get(path);
    }

    /**
     * Forgets every entry, so each path is resolved again (after the access rights changed).
     */
    public void refresh() {
        entries.clear();
    }

    /**
     * Something at this path changed: the entry there is dropped; a path ending in "*" drops
     * everything inside that folder. With media flags set, the path is scanned again for the
     * media library.
     */
    public void notifyChanged(String path, int mediaFlags) {
        if (path == null) {
            return;
        }
        if (path.endsWith("*")) {
            String folder = path.substring(0, path.length() - 1);
            removeUnder(folder);
            path = folder.endsWith("/") && folder.length() > 1 ? folder.substring(0, folder.length() - 1) : folder;
        } else {
            entries.remove(path);
        }
        if (mediaFlags != 0 && PathUtils.isLocalPath(path)) {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        }
    }

    /**
     * An entry of a remote place was renamed: the kept entry moves to the new name next to it,
     * and whatever was kept inside it is dropped.
     */
    public void refresh(String oldPath, String path, String newName) {
        FileItem item = entries.remove(path);
        removeUnder(oldPath + "/");
        if (item != null && newName != null) {
            String newPath = PathUtils.getParentPath(path) + "/" + newName;
            item.setPath(newPath);
            item.setName(newName);
            entries.put(newPath, item);
        }
    }

    /**
     * A local file was renamed or moved to targetPath: what was kept for its old place is
     * dropped and the new place counts as changed.
     */
    public void refresh(FileItem file, String targetPath, int mediaFlags) {
        entries.remove(file.getPath());
        removeUnder(file.getPath() + "/");
        notifyChanged(targetPath, mediaFlags);
    }

    private void removeUnder(String folder) {
        Iterator<String> it = entries.keySet().iterator();
        while (it.hasNext()) {
            if (it.next().startsWith(folder)) {
                it.remove();
            }
        }
    }
}
