package controlfile;

/**
 * What the scanners tell their listeners about one folder: its path (ending with "/"), its
 * sub-folders, the files the analyzer kept and the size of all its visible files. A result made
 * with true marks the end of a scan.
 */
public class ScanResult {
    private final String path;
    private final FsItem[] folders;
    private final FileResult[] files;
    private final long size;
    private final boolean endMarker;

    /**
     * An empty folder.
     */
    public ScanResult(String path) {
        this(path, new FsItem[0], new FileResult[0], 0L);
    }

    public ScanResult(String path, FsItem[] folders, FileResult[] files, long size) {
        this.path = path;
        this.folders = folders == null ? new FsItem[0] : folders;
        this.files = files == null ? new FileResult[0] : files;
        this.size = size;
        this.endMarker = false;
    }

    /**
     * The end of a scan when endMarker is true.
     */
    public ScanResult(boolean endMarker) {
        this.path = null;
        this.folders = new FsItem[0];
        this.files = new FileResult[0];
        this.size = 0L;
        this.endMarker = endMarker;
    }

    public boolean isEndMarker() {
        return endMarker;
    }

    public String getPath() {
        return path;
    }

    public FsItem[] getFolders() {
        return folders;
    }

    public FileResult[] getFiles() {
        return files;
    }

    public int getFileCount() {
        return files.length;
    }

    public int getFolderCount() {
        return folders.length;
    }

    public long getSize() {
        return size;
    }
}
