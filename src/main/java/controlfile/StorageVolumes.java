package controlfile;

import com.manager.explorer.util.PathUtils;

import java.util.List;

/**
 * The mount points of the storage volumes, as the occupancy figures sum them.
 */
public class StorageVolumes {
    public static String[] getMountPoints() {
        List<String> roots = PathUtils.getStorageRoots();
        return roots.toArray(new String[roots.size()]);
    }
}
