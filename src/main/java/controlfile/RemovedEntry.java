package controlfile;

/**
 * A file or folder deleted after the folder-size analysis, so the analysed tree drops it and
 * takes its counts and size off its folders.
 */
public class RemovedEntry {
    public final String path;
    public final long size;
    public final boolean directory;
    public final int fileCount;
    public final int folderCount;

    public RemovedEntry(String path, long size, boolean directory, int fileCount, int folderCount) {
        this.path = path;
        this.size = size;
        this.directory = directory;
        this.fileCount = fileCount;
        this.folderCount = folderCount;
    }

    /**
     * A deleted file.
     */
    public RemovedEntry(String path, long size) {
        this(path, size, false, 1, 0);
    }
}
