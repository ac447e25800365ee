package controlfile;

import com.manager.explorer.pop.AppPaths;
import com.manager.explorer.util.PathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The storage the analysis covers and the folders it leaves out: the app's own data folder.
 */
public class ExcludeList {

    /**
     * The roots of the mounted storage volumes, each ending with "/".
     */
    public static List<String> getPaths() {
        List<String> paths = new ArrayList<String>();
        for (String root : PathUtils.getStorageRoots()) {
            paths.add(root.endsWith("/") ? root : root + "/");
        }
        return paths;
    }

    /**
     * The folders left out, each ending with "/".
     */
    public static List<String> getExcludedPaths() {
        List<String> paths = new ArrayList<String>();
        paths.add(AppPaths.BASE_DIR + "/");
        return paths;
    }

    /**
     * True for a file inside one of the folders left out.
     */
    public static boolean isExcluded(String filePath) {
        if (filePath == null) {
            return true;
        }
        for (String dir : getExcludedPaths()) {
            if (filePath.startsWith(dir)) {
                return true;
            }
        }
        return false;
    }
}
