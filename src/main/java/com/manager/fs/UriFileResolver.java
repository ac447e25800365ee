package com.manager.fs;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.manager.fs.util.FileSizeFormatter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns a content:// uri another app shares into a file the app's file system can copy: the
 * provider's own file when it names a readable one outside the data directory (the DATA column), else a copy of the uri's
 * bytes, under the name the provider gives it, in a fresh folder below the app's "tmp/share/".
 */
public class UriFileResolver {

    /**
     * The file for the uri, or null when it cannot be read.
     */
    public static FileItem resolve(ContentResolver resolver, Uri uri) {
        String name = null;
        String data = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0) {
                    name = cursor.getString(nameIndex);
                }
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataIndex >= 0) {
                    data = cursor.getString(dataIndex);
                }
            }
        } catch (Exception e) {
            // A provider without these columns: the name comes from the uri below.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (data != null && data.startsWith("/") && new File(data).canRead() && isOutsideDataDir(data)) {
            return FileSystem.getFileItem(data);
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            name = FileSizeFormatter.newTempName();
        }
        name = new File(name).getName();
        try {
            InputStream in = resolver.openInputStream(uri);
            if (in == null) {
                return null;
            }
            File copy = FileSizeFormatter.getAppFile("tmp/share/" + FileSizeFormatter.newTempName() + "/" + name);
            FileSizeFormatter.copyToFile(in, copy);
            return FileSystem.getFileItem(copy.getAbsolutePath());
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isOutsideDataDir(String path) {
        try {
            String canonical = new File(path).getCanonicalPath();
            String dataDir = Environment.getDataDirectory().getCanonicalPath();
            return !canonical.startsWith(dataDir + "/");
        } catch (IOException e) {
            return false;
        }
    }
}
