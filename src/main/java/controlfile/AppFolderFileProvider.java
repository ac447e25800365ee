package controlfile;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.TypedMap;
import com.manager.fs.FileFilter2;
import com.manager.fs.FileItem;
import com.manager.fs.impl.local.LocalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists "appfolder://": one AnalysisGroup for each installed app that has folders of its own on
 * the storage volumes (Android/data, Android/media and Android/obb under its package name), with
 * those folders as the group's files.
 */
public class AppFolderFileProvider {
    private static final String[] APP_FOLDERS = {"Android/data/", "Android/media/", "Android/obb/"};

    public List<FileItem> list(FileItem node, FileFilter2 filter, TypedMap extras) {
        List<FileItem> result = new ArrayList<FileItem>();
        if (node == null || !"appfolder://".equals(node.getPath())) {
            return result;
        }
        PackageManager pm = FileExplorerApplication.getInstance().getPackageManager();
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            AnalysisGroup group = new AnalysisGroup(app);
            for (String root : PathUtils.getStorageRoots()) {
                for (String folder : APP_FOLDERS) {
                    File dir = new File(root, folder + app.packageName);
                    if (dir.isDirectory()) {
                        group.files.add(new LocalFile(dir));
                    }
                }
            }
            if (!group.files.isEmpty() && (filter == null || filter.accept(group))) {
                result.add(group);
            }
        }
        return result;
    }
}
