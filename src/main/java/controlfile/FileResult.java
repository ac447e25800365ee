/*
 * Plain file entry built either from a full path or from a directory and a name; the unused form
 * is left null. getPath and getName use whichever form was given. toFileItem and exists3 both go
 * through a File that is created on first use.
 */
package controlfile;

import com.manager.explorer.util.PathUtils;
import com.manager.fs.impl.local.LocalFile;

import java.io.File;

public class FileResult extends FileItem {

    private final String directory;
    private final String fileName;
    private final String fullPath;

    private final long lastModified;
    private File cachedFile;

    public FileResult(String directory, String fileName, long size, long lastModified) {
        super(size);
        fullPath = null;
        this.directory = directory;
        this.fileName = fileName;
        this.lastModified = lastModified;
    }

    public FileResult(String fullPath, long size, long lastModified) {
        super(size);
        this.fullPath = fullPath;
        this.directory = null;
        this.fileName = null;
        this.lastModified = lastModified;
    }

    public final File getFile() {
        if (cachedFile == null) {
            cachedFile = new File(getPath());
        }
        return cachedFile;
    }

    @Override
    public final String getPath() {
        if (fullPath != null) {
            return fullPath;
        } else {
            // Joined on each call; for example, "/sdcard" and "a.txt" give "/sdcard/a.txt" with
            // the '/' separator.
            return new StringBuilder().append(directory).append(File.separatorChar).append(fileName).toString();
        }
    }

    public final String getName() {
        if (fileName != null) {
            return fileName;
        } else {
            // Taken from the full path when only that form was given.
            return PathUtils.getFileName(fullPath);
        }
    }

    public final long getLastModified() {
        return lastModified;
    }

    @Override
    public com.manager.fs.FileItem toFileItem() {
        return new LocalFile(getFile());
    }

    @Override
    public boolean exists3() {
        return getFile().exists();
    }
}
