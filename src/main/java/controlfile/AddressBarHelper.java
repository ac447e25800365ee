package controlfile;

import android.content.Context;
import android.os.Environment;

import com.manager.explorer.view.ExplorerPage;
import com.velvatra.exfile.explorer.exmanager.R;

import java.io.File;
import java.util.List;

/**
 * Builds what the address bar shows for a page: whether it shows at all, and the path segments.
 */
public class AddressBarHelper {

    /**
     * Folder pages show the bar; pages with their own screen (home, analysis) do not.
     */
    public static boolean shouldShowAddressBar(ExplorerPage page, String path) {
        return page != null && page.getSource() == null && path != null;
    }

    /**
     * Fills paths with the location each segment opens and names with the text shown for it, in
     * the same order: the storage volume holding the path first, then each folder below it. A
     * path outside every volume is split from "/"; a server's path as AddressPathResolver splits it;
     * the recycle bin is one segment, named as its tab is.
     */
    public static void buildPaths(Context context, ExplorerPage page, String path, List paths, List names) {
        if (path == null) {
            return;
        }
        if (com.manager.explorer.util.PathUtils.isRemotePath(path)) {
            AddressPathResolver.resolve(context, path, paths, names);
            return;
        }
        if (com.manager.explorer.util.PathUtils.isRecycleBinPath(path)) {
            paths.add(path);
            names.add(com.manager.fs.FileSystem.getFileItem(path).getName());
            return;
        }
        String root = null;
        for (String r : com.manager.explorer.util.PathUtils.getStorageRoots()) {
            if ((path.equals(r) || path.startsWith(r + "/")) && (root == null || r.length() > root.length())) {
                root = r;
            }
        }
        String rest;
        if (root != null) {
            paths.add(root);
            boolean primary = root.equals(Environment.getExternalStorageDirectory().getAbsolutePath());
            names.add(primary ? context.getString(R.string.navi_internal_storage) : new File(root).getName());
            rest = path.substring(root.length());
        } else {
            root = "";
            paths.add("/");
            names.add("/");
            rest = path;
        }
        StringBuilder current = new StringBuilder(root);
        for (String part : rest.split("/")) {
            if (part.length() == 0) {
                continue;
            }
            current.append('/').append(part);
            paths.add(current.toString());
            names.add(part);
        }
    }
}
