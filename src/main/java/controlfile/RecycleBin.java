package controlfile;

import android.content.Context;
import android.content.SharedPreferences;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;
import com.manager.fs.FileMode;
import com.manager.fs.FilePath;
import com.manager.fs.impl.local.LocalFile;
import com.velvatra.exfile.explorer.exmanager.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The recycle bin, shown at "recycle://". A deleted local entry is moved into the ".recycle"
 * folder at the top of its storage volume, and the place it came from is kept in the
 * preferences "recycle_bin" (recycled path to original path), so it can be put back.
 */
public class RecycleBin {
    public static final String PATH = "recycle://";
    private static final String FOLDER = ".recycle";
    private static final String PREFS = "recycle_bin";

    private static SharedPreferences getRecords() {
        return FileExplorerApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The folder the volume holding path keeps recycled entries in, or null off local storage.
     */
    private static File getBinFolder(String path) {
        String root = PathUtils.getStorageRoot(path);
        return root == null ? null : new File(root, FOLDER);
    }

    /**
     * True for a local entry on a storage volume that is not in a recycle bin already.
     */
    public static boolean canRecycle(String path) {
        return PathUtils.isLocalPath(path) && !PathUtils.isTrashPath(path) && getBinFolder(path) != null;
    }

    /**
     * Moves the entry into its volume's bin, under a free name, and records where it was; false
     * when it could not be moved.
     */
    public static boolean recycle(FileItem item) {
        File source = new File(item.getPath());
        File bin = getBinFolder(source.getAbsolutePath());
        if (bin == null || !source.exists() || (!bin.isDirectory() && !bin.mkdirs())) {
            return false;
        }
        File target = freeName(bin, source.getName());
        if (!source.renameTo(target)) {
            return false;
        }
        getRecords().edit().putString(target.getAbsolutePath(), source.getAbsolutePath()).commit();
        return true;
    }

    /**
     * Puts a recycled entry back where it came from, under a free name when that place is taken
     * again; false when the bin has no record of it or it could not be moved.
     */
    public static boolean restore(FileItem item) {
        File source = new File(item.getPath());
        String original = getRecords().getString(source.getAbsolutePath(), null);
        if (original == null || !source.exists()) {
            return false;
        }
        File target = new File(original);
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        if (target.exists()) {
            target = freeName(parent, target.getName());
        }
        if (!source.renameTo(target)) {
            return false;
        }
        getRecords().edit().remove(source.getAbsolutePath()).commit();
        return true;
    }

    /**
     * Deletes a file, or a folder with all it holds, for good; a record the bin kept of it goes
     * too. True when it is gone.
     */
    public static boolean deleteForever(File file) {
        deleteTree(file);
        if (file.exists()) {
            return false;
        }
        getRecords().edit().remove(file.getAbsolutePath()).commit();
        return true;
    }

    private static void deleteTree(File file) {
        // A link is removed itself; what it points to stays.
        boolean link = Files.isSymbolicLink(file.toPath());
        File[] children = !link && file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /**
     * The entry that stands for the bin itself, a folder named after it.
     */
    public static FileItem getRoot() {
        FilePath root = new FilePath(PATH);
        root.setName(FileExplorerApplication.getInstance().getString(R.string.recycle_title));
        root.setFileMode(FileMode.DIRECTORY);
        return root;
    }

    /**
     * What the bins of all storage volumes hold. Records of entries that are gone (deleted from
     * the bin folder directly) are dropped on the way.
     */
    public static List<FileItem> listFiles() {
        List<FileItem> result = new ArrayList<FileItem>();
        for (String root : PathUtils.getStorageRoots()) {
            File[] children = new File(root, FOLDER).listFiles();
            if (children != null) {
                for (File child : children) {
                    result.add(new LocalFile(child));
                }
            }
        }
        SharedPreferences records = getRecords();
        SharedPreferences.Editor editor = records.edit();
        for (Map.Entry<String, ?> record : records.getAll().entrySet()) {
            if (!new File(record.getKey()).exists()) {
                editor.remove(record.getKey());
            }
        }
        editor.commit();
        return result;
    }

    /**
     * name in dir, or "name (n).ext" with the first n that is free.
     */
    private static File freeName(File dir, String name) {
        File file = new File(dir, name);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + " (" + i + ")" + ext);
        }
        return file;
    }
}
