package controlfile;

import com.manager.explorer.util.TypedMap;
import com.manager.fs.FileFilter2;
import com.manager.fs.FileItem;
import com.manager.fs.FileSystem;
import com.manager.fs.FileSystemException;

import java.util.List;

/**
 * Lists the entries of a folder through the app's file system, fresh from storage.
 */
public class FileLister {

    /**
     * The entries of folder the filter keeps; extras (may be null) are not used for local folders.
     */
    public List<FileItem> list(FileItem folder, FileFilter2 filter, TypedMap extras) throws FileSystemException {
        return FileSystem.getInstance().listFiles(folder, true, filter);
    }
}
