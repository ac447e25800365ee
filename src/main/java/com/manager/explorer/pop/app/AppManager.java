package com.manager.explorer.pop.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import controlfile.FileEntry2;

import java.util.List;

/**
 * What the app manager does to installed apps: uninstall them through the system's uninstaller,
 * and fetch the newer version the update server offers.
 */
public class AppManager {

    /**
     * Asks the system to uninstall each app; the system shows its own confirmation.
     */
    public static void uninstallApps(Context context, List<FileEntry2> apps) {
        for (FileEntry2 app : apps) {
            Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + app.getPackageName()));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Offers to download the newer version of each app that has one.
     */
    public static void updateApps(Activity activity, List<FileEntry2> apps) {
        for (FileEntry2 app : apps) {
            if (app.hasUpdate() && app.getUpdateInfo().getDownloadUrl() != null) {
                DownloaderActivity.createDownloadDialog(activity, app.getUpdateInfo().getDownloadUrl(),
                        "application/vnd.android.package-archive");
            }
        }
    }
}
