/*
 * Holds the path as given and an optional size passed to the parent, 0 by default; getName
 * normalises the path with PathUtils before taking its last name, and toFileItem wraps the same
 * path as a local file.
 */
package controlfile;

import com.manager.explorer.util.PathUtils;
import com.manager.fs.impl.local.LocalFile;

import java.io.File;

/**
 * A folder of the analysed tree known by its path, which ends with "/".
 */
public class FsItem extends FileItem {
    private final String path;

    public FsItem(String path) {
        this(path, 0L);
    }

    public FsItem(String path, long size) {
        super(size);
        this.path = path;
    }

    @Override
    public String getPath() {
        return path;
    }

    public String getName() {
        return PathUtils.getFileName(PathUtils.normalizePath(path));
    }

    @Override
    public com.manager.fs.FileItem toFileItem() {
        return new LocalFile(new File(path));
    }
}
