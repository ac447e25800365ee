package controlfile;

import com.manager.fs.FileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of a storage analysis: the files it lists (for a quick result only the first few),
 * two counts and the total size. The counts are kept in the order the analyzers fill them: the
 * first count slot, then the second.
 */
public class GroupResult {
    private final List<FileItem> files;
    private final int fileCount;
    private final int folderCount;
    private final long totalSize;
    private String path;

    public GroupResult() {
        this(new ArrayList<FileItem>(), 0, 0, 0L);
    }

    /**
     * A result that only carries a size.
     */
    public GroupResult(long totalSize) {
        this(new ArrayList<FileItem>(), 0, 0, totalSize);
    }

    public GroupResult(int fileCount, int folderCount, long totalSize) {
        this(new ArrayList<FileItem>(), fileCount, folderCount, totalSize);
    }

    public GroupResult(List<FileItem> files, int fileCount, int folderCount, long totalSize) {
        this.files = files == null ? new ArrayList<FileItem>() : files;
        this.fileCount = fileCount;
        this.folderCount = folderCount;
        this.totalSize = totalSize;
    }

    public List<FileItem> getFiles() {
        return files;
    }

    /** The first count slot. */
    public int getFileCount() {
        return fileCount;
    }

    /** The second count slot. */
    public int getFolderCount() {
        return folderCount;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * The place the group stands for, such as "tmp://" or the analysed folder.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
