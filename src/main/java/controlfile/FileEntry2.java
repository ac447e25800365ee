package controlfile;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.fs.FileItem;

/**
 * An installed app as a file: its package file, shown under the app's label. Pasting it copies
 * the package file under the label's name.
 */
public class FileEntry2 extends FileItem {
    private final ApplicationInfo appInfo;

    public FileEntry2(ApplicationInfo appInfo, String label, long size, long modified) {
        this.appInfo = appInfo;
        this.path = appInfo.sourceDir;
        this.name = label;
        this.size = size;
        this.modified = modified;
    }

    public ApplicationInfo getAppInfo() {
        return appInfo;
    }

    public String getPackageName() {
        return appInfo.packageName;
    }

    /**
     * The version name: the installed package's, or for a package file that is not the installed
     * one, the file's own; null when neither can be read.
     */
    public String getVersion() {
        PackageManager pm = FileExplorerApplication.getInstance().getPackageManager();
        PackageInfo info = getPackageInfo();
        if (info == null || (info.applicationInfo != null && path != null && !path.equals(info.applicationInfo.sourceDir))) {
            PackageInfo archive = path == null ? null : pm.getPackageArchiveInfo(path, 0);
            if (archive != null) {
                info = archive;
            }
        }
        return info == null ? null : info.versionName;
    }

    /**
     * A newer version of the app the update server offers, with its change log.
     */
    public static class UpdateInfo {
        private final String newVersion;
        private final String changeLog;
        private final String downloadUrl;

        public UpdateInfo(String newVersion, String changeLog, String downloadUrl) {
            this.newVersion = newVersion;
            this.changeLog = changeLog;
            this.downloadUrl = downloadUrl;
        }

        public String getNewVersion() {
            return newVersion;
        }

        public String getChangeLog() {
            return changeLog;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }

    private UpdateInfo updateInfo;

    public boolean hasUpdate() {
        return updateInfo != null;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    /**
     * The package file itself: this entry, whose path is the package file's.
     */
    public FileEntry2 getFileInfo() {
        return this;
    }

    public String getUri() {
        return "file://" + path;
    }

    /**
     * The app's label.
     */
    public String getTitle() {
        return name;
    }

    public boolean isApk() {
        return path != null && path.toLowerCase().endsWith(".apk");
    }

    /**
     * The name a pasted copy of the package file gets: the label with the package ending.
     */
    public String getPasteName() {
        return name + ".apk";
    }

    /**
     * The installed package's information, or null once the app is gone.
     */
    public PackageInfo getPackageInfo() {
        try {
            return FileExplorerApplication.getInstance().getPackageManager().getPackageInfo(appInfo.packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
