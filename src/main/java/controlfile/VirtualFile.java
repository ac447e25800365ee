package controlfile;

import com.manager.fs.FileItem;
import com.manager.fs.FileMode;

/**
 * An entry shown as a folder that is no folder on disk, such as the files of one app in the
 * analysis; it opens onto the files of its group.
 */
public class VirtualFile extends FileItem {
    public VirtualFile() {
        setFileMode(FileMode.DIRECTORY);
    }

    public VirtualFile(String path, String name) {
        this();
        setPath(path);
        setName(name);
    }
}
