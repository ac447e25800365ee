package com.manager.explorer.pop.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;
import com.manager.fs.FileMode;
import com.manager.fs.FilePath;
import com.manager.fs.FileSystem;
import com.manager.fs.FileSystemException;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.FileEntry2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app manager's side of the file system: "app://" (and "app://user") lists the apps the
 * user installed, "app://system" the system apps, "apk://" the APK files on the storage volumes.
 * Installed apps and APK files that can be read as packages are FileEntry2 entries.
 */
public class AppUtils {

    /**
     * Starts the app's launcher screen; an app without one gets a toast.
     */
    public static void openApp(Activity activity, ApplicationInfo appInfo) {
        Intent intent = appInfo == null ? null
                : activity.getPackageManager().getLaunchIntentForPackage(appInfo.packageName);
        if (intent == null) {
            ToastHelper.show(activity, R.string.app_cannot_open, Toast.LENGTH_SHORT);
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastHelper.show(activity, R.string.app_cannot_open, Toast.LENGTH_SHORT);
        }
    }

    /**
     * The folder entry of an app category; its category is its own path.
     */
    public static FileItem getFileItem(String path) {
        return new CategoryFolder(path);
    }

    /**
     * The entries of an app category.
     */
    public static List<FileItem> listFiles(String path) throws FileSystemException {
        if (PathUtils.isApkCategory(path)) {
            return listApkFiles();
        }
        boolean system;
        if (PathUtils.isUserAppCategory(path)) {
            system = false;
        } else if (PathUtils.isSystemCategory(path)) {
            system = true;
        } else {
            throw new FileSystemException("unsupported app category: " + path);
        }
        PackageManager pm = FileExplorerApplication.getInstance().getPackageManager();
        List<FileItem> result = new ArrayList<FileItem>();
        for (ApplicationInfo info : FileExplorerApplication.getInstalledApplications(0)) {
            if (((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) != system) {
                continue;
            }
            File file = info.sourceDir == null ? null : new File(info.sourceDir);
            long modified = file == null ? 0 : file.lastModified();
            try {
                modified = pm.getPackageInfo(info.packageName, 0).lastUpdateTime;
            } catch (PackageManager.NameNotFoundException e) {
                // removed meanwhile: keep the file's date
            }
            result.add(new FileEntry2(info, AppInstallChecker.getAppLabel(pm, info),
                    file == null ? 0 : file.length(), modified));
        }
        return result;
    }

    /**
     * The APK files of every storage volume; each one that reads as a package is shown as that
     * package's entry under the file's name.
     */
    private static List<FileItem> listApkFiles() throws FileSystemException {
        PackageManager pm = FileExplorerApplication.getInstance().getPackageManager();
        List<FileItem> result = new ArrayList<FileItem>();
        for (String root : PathUtils.getStorageRoots()) {
            for (FileItem file : FileSystem.getInstance().search(root, "category=apk&&recursion=true")) {
                PackageInfo info = null;
                try {
                    info = pm.getPackageArchiveInfo(file.getPath(), 0);
                } catch (RuntimeException e) {
                    // not a package that can be read: listed as a plain file
                }
                if (info != null && info.applicationInfo != null) {
                    info.applicationInfo.sourceDir = file.getPath();
                    info.applicationInfo.publicSourceDir = file.getPath();
                    result.add(new FileEntry2(info.applicationInfo, file.getName(), file.getSize(),
                            file.getLastModified()));
                } else {
                    result.add(file);
                }
            }
        }
        return result;
    }

    /**
     * An app category shown as a folder.
     */
    private static class CategoryFolder extends FilePath {
        CategoryFolder(String path) {
            super(path);
            this.category = path;
            setFileMode(FileMode.DIRECTORY);
            int title = PathUtils.isApkCategory(path) ? R.string.app_manager_category_all_apk
                    : PathUtils.isSystemCategory(path) ? R.string.app_manager_category_system
                    : PathUtils.isUpdateCategory(path) ? R.string.app_manager_category_update
                    : R.string.app_manager_category_user;
            setName(FileExplorerApplication.getInstance().getString(title));
        }
    }
}
