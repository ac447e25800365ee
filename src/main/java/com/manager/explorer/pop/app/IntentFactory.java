package com.manager.explorer.pop.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.manager.explorer.util.PathUtils;

import java.io.File;
import java.util.Locale;

/**
 * Builds intents that hand files to other apps.
 */
public class IntentFactory {

    /**
     * Opens the package installer on an app package file; the file is shared through the app's
     * file provider.
     */
    public static Intent getInstallIntent(Context context, String path) {
        Uri uri = getContentUri(context, path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * An intent that views the file in an app for its type (the type from its extension); null
     * when the type is unknown.
     */
    public static Intent createIntent(Context context, String path) {
        String ext = PathUtils.getExtension(path);
        String type = ext == null ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.substring(1).toLowerCase(Locale.US));
        if (type == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getContentUri(context, path), type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * The uri other apps read the file through: the app's file provider for files under the
     * storage, the app's files and its cache; a server's path as it is; a file uri for any other
     * place.
     */
    public static Uri getContentUri(Context context, String path) {
        if (PathUtils.isRemotePath(path)) {
            return Uri.parse(path);
        }
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        } catch (IllegalArgumentException e) {
            return Uri.fromFile(new File(path));
        }
    }
}
