package controlfile;

import com.manager.fs.FileFilter2;
import com.manager.fs.FileItem;

public class FolderFileFilter implements FileFilter2 {
    /**
     * Rejects null items, null names and dot-prefixed hidden names; every other file and folder
     * of a backed-up folder is taken.
     */
    @Override
    public boolean accept(FileItem file) {
        if (file == null)
            return false;

        String name = file.getName();

        if (name == null)
            return false;

        return !name.startsWith(".");
    }
}
