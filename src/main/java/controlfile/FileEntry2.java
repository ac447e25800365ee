package controlfile;

import android.content.pm.ApplicationInfo;

import com.manager.fs.FileItem;

/**
 * An installed app as a file: its package file, shown under the app's label.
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
}
