package controlfile;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.view.ExplorerPage;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileSystem;
import com.manager.fs.impl.media.MediaSource;
import com.velvatra.exfile.explorer.exmanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One window of the main screen: the page it shows, the path it was opened on, and the address
 * segments shown for the path it is on now. "#home_page#" is the home window.
 */
public class ExplorerTab {
    public static final String HOME_PAGE = "#home_page#";

    private String path;
    private ExplorerPage page;
    private List<String> pathSegments = new ArrayList<String>();

    public ExplorerTab(String path, ExplorerPage page) {
        this.path = path;
        this.page = page;
    }

    /**
     * The path the window is on: the page's current path once it has one.
     */
    public String getPath() {
        String current = page == null ? null : page.getCurrentPath();
        return current != null ? current : path;
    }

    public ExplorerPage getPage() {
        return page;
    }

    public boolean isHome() {
        return HOME_PAGE.equals(path);
    }

    public void setPathSegments(List<String> segments) {
        this.pathSegments = new ArrayList<String>(segments);
    }

    public List<String> getPathSegments() {
        return pathSegments;
    }

    /**
     * The home window is titled "Home", a storage volume's root by the volume's name, the vault
     * "Encrypted files", a page with a screen of its own by its title; others by
     * their last address segment, or else the last part of their path.
     */
    public String getTitle(Context context) {
        if (isHome()) {
            return context.getString(R.string.location_home_page);
        }
        // Search results, the recycle bin and the libraries are titled by the name the file system
        // gives them.
        if (PathUtils.isSearchPath(getPath()) || PathUtils.isRecycleBinPath(getPath())
                || MediaSource.isLibraryPath(getPath())) {
            return FileSystem.getFileItem(getPath()).getName();
        }
        if (FileExplorerActivity.ENCRYPT_PAGE.equals(getPath())) {
            return context.getString(R.string.navi_encrypted);
        }
        if (page != null && page.getTitleResId() != 0) {
            return context.getString(page.getTitleResId());
        }
        if (getPath() != null && PathUtils.getStorageRoots().contains(PathUtils.normalizePath(getPath()))) {
            return PathUtils.getStorageName(getPath());
        }
        if (!pathSegments.isEmpty()) {
            String last = pathSegments.get(pathSegments.size() - 1);
            if (last != null && last.length() > 0) {
                return last;
            }
        }
        String p = PathUtils.removeCredentials(getPath());
        if (p == null) {
            return "";
        }
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        int slash = p.lastIndexOf('/');
        return slash >= 0 && slash < p.length() - 1 ? p.substring(slash + 1) : p;
    }

    public Drawable getIcon(Context context) {
        return ThemeManager.getInstance().getDrawable2(isHome() ? R.drawable.icon_tab_home : R.drawable.format_folder);
    }
}
