/*
 * Classifies downloaded files for cleaning. Results of type 2 are rejected, every entry is
 * included, and each entry's item is filled as a suggestion that starts unchecked and unselected.
 * For APK files, the archive's application label replaces the item title whenever the package
 * manager can parse the archive.
 */
package controlfile;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.cleaner.scandisk.ScanResult;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.utils.AppInstallChecker;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.pop.AppSettings;

import java.util.List;

public class DownloadCategory extends CleanCategory {
    private PackageManager packageManager;
    private final String categoryName = "Download";
    private final int level = 5;

    public DownloadCategory(CleanContext cleanContext, List<String> paths) {
        super(cleanContext, paths, R.string.clean_category_download);
        packageManager = FileExplorerApplication.getContext().getPackageManager();
    }

    @Override
    protected boolean isCleanable(ScanResult result) {
        return result.type != 2;
    }

    @Override
    protected void fillItem(CleanItem rootItem, ScanResult.ScanEntry node) {
        rootItem.setSuggestion(1);
        rootItem.setChecked(false);
        // Records this path and size as not selected in the tracker, matching the unchecked state
        // set just above.
        selectionTracker.setSelected(node.path, node.size, false);
        // The match is case-sensitive, so a name ending in .APK keeps its default title.
        if (node.name.endsWith(".apk")) {
            String title = null;
            PackageInfo packageInfo = AppInstallChecker
                    .getArchiveInfo(this.packageManager, node.path);
            if (packageInfo != null) {
                // Pointing both source dirs at the archive lets loadLabel read the label from the
                // resources of the uninstalled file.
                packageInfo.applicationInfo.sourceDir = node.path;
                packageInfo.applicationInfo.publicSourceDir = node.path;
                title = packageInfo.applicationInfo.loadLabel(this.packageManager)
                        .toString();
            }
            if (title != null) {
                rootItem.setTitle(title);
            }
        }
    }

    /**
     * Reads the configured path on each call, so a changed setting takes effect without rebuilding
     * the category.
     */
    public static String getDownloadDir() {
        return AppSettings.getInstance().getDownloadPath();
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    protected boolean isIncluded(ScanResult.ScanEntry node) {
        return true;
    }

    @Override
    public String getCategoryName() {
        return categoryName;
    }
}
