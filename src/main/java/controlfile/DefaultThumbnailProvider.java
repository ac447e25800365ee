/*
 * Reads an app package file through the package manager and loads the icon its app declares, or
 * null when the file cannot be parsed.
 */
package controlfile;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.manager.fs.FileItem;

/**
 * Shows an app package file as the icon of the app inside it.
 */
public class DefaultThumbnailProvider implements ThumbnailProvider {
    private final Context context;

    public DefaultThumbnailProvider(Context context) {
        // The application context outlives any activity that was passed in.
        this.context = context.getApplicationContext();
    }

    @Override
    public Drawable loadDrawable(FileItem file) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(file.getPath(), 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        ApplicationInfo app = info.applicationInfo;
        // loadIcon reads the icon from these paths, so both point at the package file.
        app.sourceDir = file.getPath();
        app.publicSourceDir = file.getPath();
        return app.loadIcon(pm);
    }
}
