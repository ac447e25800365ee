package controlfile;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.util.TypedMap;
import com.manager.fs.FileFilter2;
import com.manager.fs.FileItem;
import com.manager.fs.FileSystemException;
import com.manager.fs.impl.local.LocalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the files installed apps keep on the shared storage. "appfolder://" holds one group per
 * app that has such folders (Android/data, Android/media and Android/obb under the app's
 * package); a group holds those folders.
 */
public class AppFileLister {
    private static final String ROOT = "appfolder://";
    private static final String[] APP_DIRS = {"Android/data", "Android/media", "Android/obb"};

    /**
     * The group check comes before the root check, so a group is answered from the files it
     * already holds and the storage is not scanned again.
     */
    public List<FileItem> listFiles(FileItem folder, FileFilter2 filter, TypedMap options) throws FileSystemException {
        List<FileItem> result = new ArrayList<FileItem>();
        if (folder instanceof AnalysisGroup) {
            for (FileItem file : ((AnalysisGroup) folder).files) {
                if (filter == null || filter.accept(file)) {
                    result.add(file);
                }
            }
            return result;
        }
        // A null folder also lands here; the message then shows "null" as the path.
        if (folder == null || !ROOT.equals(folder.getPath())) {
            throw new FileSystemException("not an app folder: " + (folder == null ? null : folder.getPath()));
        }
        File storage = Environment.getExternalStorageDirectory();
        PackageManager pm = FileExplorerApplication.getInstance().getPackageManager();
        // Flag 0 asks PackageManager for the plain info of each installed package, which is enough
        // for its package name.
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            AnalysisGroup group = null;
            for (String dir : APP_DIRS) {
                File appDir = new File(storage, dir + "/" + app.packageName);
                if (!appDir.isDirectory()) {
                    continue;
                }
                // The group is made only when the first folder is found, so a package with none of
                // the three folders gives no group.
                if (group == null) {
                    group = new AnalysisGroup(app);
                }
                group.files.add(new LocalFile(appDir));
            }
            // The filter judges the whole group, not its folders; e.g. a package with only
            // Android/obb/<package> gives a group holding that one folder.
            if (group != null && (filter == null || filter.accept(group))) {
                result.add(group);
            }
        }
        return result;
    }
}
