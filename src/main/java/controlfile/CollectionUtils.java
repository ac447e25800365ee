package controlfile;

import com.manager.explorer.pop.utils.HiddenFileUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The paths of the items the user hid, in the forms the new-file watch matches them in.
 */
public class CollectionUtils {

    /**
     * Prefixes: a hidden folder ends in "/", so everything below it matches and a sibling whose
     * name merely starts the same does not.
     */
    public static List<String> toPathList(HiddenFileUtils.HiddenItem[] items) {
        List<String> paths = new ArrayList<String>();
        if (items == null) {
            return paths;
        }
        for (HiddenFileUtils.HiddenItem item : items) {
            if (item != null && item.isDir && item.path != null) {
                paths.add(item.path.endsWith("/") ? item.path : item.path + "/");
            }
        }
        return paths;
    }

    /**
     * Whole paths of every hidden item, files and folders.
     */
    public static Set<String> toPathSet(HiddenFileUtils.HiddenItem[] items) {
        Set<String> paths = new HashSet<String>();
        if (items == null) {
            return paths;
        }
        for (HiddenFileUtils.HiddenItem item : items) {
            if (item != null && item.path != null) {
                paths.add(item.path);
            }
        }
        return paths;
    }
}
