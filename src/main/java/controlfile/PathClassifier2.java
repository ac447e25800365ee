package controlfile;

import android.util.Pair;

import com.manager.explorer.util.PathUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Tells whether a new file is one the user should hear about. Each check answers a pair: first
 * whether it decided, second its decision (true: tell the user).
 */
public class PathClassifier2 {
    private static final Pair<Boolean, Boolean> UNDECIDED = new Pair<Boolean, Boolean>(false, false);
    private static final Pair<Boolean, Boolean> ACCEPT = new Pair<Boolean, Boolean>(true, true);
    private static final Pair<Boolean, Boolean> REJECT = new Pair<Boolean, Boolean>(true, false);

    /** Folders where the user's own new files land. */
    private static final Set<String> USER_FOLDERS = new HashSet<String>(Arrays.asList(
            "dcim", "download", "pictures", "movies", "music", "documents", "bluetooth", "screenshots"));
    /** Folders of app housekeeping: caches, logs, temporary files. */
    private static final Set<String> HOUSEKEEPING_FOLDERS = new HashSet<String>(Arrays.asList(
            "cache", "caches", "temp", "tmp", "log", "logs", "thumbnails"));
    /** Files still being downloaded or written for a moment only. */
    private static final Set<String> TEMP_EXTENSIONS = new HashSet<String>(Arrays.asList(
            "tmp", "temp", "part", "partial", "crdownload", "download", "log", "bak"));

    /**
     * By the folders the file is in: hidden folders, the apps' private folders (Android/data,
     * Android/obb) and housekeeping folders are rejected; the user's own folders are accepted,
     * save the names that checkPathExtra rejects.
     */
    public static Pair<Boolean, Boolean> checkPath(String path) {
        String inRoot = PathUtils.getPathInRoot(path);
        if (inRoot == null) {
            return UNDECIDED;
        }
        String[] parts = inRoot.toLowerCase(Locale.US).split("/");
        if (parts.length >= 2 && "android".equals(parts[0]) && ("data".equals(parts[1]) || "obb".equals(parts[1]))) {
            return REJECT;
        }
        // The last part is the file's own name, checked by checkPathExtra.
        for (int i = 0; i < parts.length - 1; i++) {
            if (parts[i].startsWith(".") || HOUSEKEEPING_FOLDERS.contains(parts[i])) {
                return REJECT;
            }
        }
        for (int i = 0; i < parts.length - 1; i++) {
            if (USER_FOLDERS.contains(parts[i])) {
                return checkPathExtra(path).first ? REJECT : ACCEPT;
            }
        }
        return UNDECIDED;
    }

    /**
     * By the file's name: hidden files and files with a temporary extension are rejected.
     */
    public static Pair<Boolean, Boolean> checkPathExtra(String path) {
        String name = PathUtils.getFileName(path);
        if (name == null || name.length() == 0 || name.startsWith(".")) {
            return REJECT;
        }
        String ext = PathUtils.getExtension(name);
        if (ext != null && TEMP_EXTENSIONS.contains(ext.substring(1).toLowerCase(Locale.US))) {
            return REJECT;
        }
        return UNDECIDED;
    }
}
