package controlfile;

/**
 * An entry of the analysed folder tree as the scanners keep it: a size and a path, made into a
 * file of the app's file system (com.manager.fs.FileItem) when a list shows it.
 */
public abstract class FileItem {
    private final long size;

    public FileItem(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    /**
     * The size of the entry with everything below it; a file's own size.
     */
    public long getTotalSize() {
        return size;
    }

    public abstract String getPath();

    /**
     * True while the entry is still on the disk.
     */
    public boolean exists3() {
        return new java.io.File(getPath()).exists();
    }

    public abstract com.manager.fs.FileItem toFileItem();
}
