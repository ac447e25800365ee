package controlfile;

import android.content.Context;

import com.manager.fs.FileItem;
import com.manager.fs.FileSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * Short cuts to the file system for code outside the file pages.
 */
public class FileSystemHelper {

    /**
     * The entries of the folder at path, read again from its source; an empty list when it
     * cannot be listed.
     */
    public static List<FileItem> listFiles(Context context, String path) {
        try {
            FileItem folder = FileSystem.getFileItem(path);
            List<FileItem> files = FileSystem.getInstance(context).listFiles(folder, true, null);
            if (files != null) {
                return files;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<FileItem>();
    }
}
