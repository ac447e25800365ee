package controlfile;

import com.manager.fs.FileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the folder-size analysis as the lists show it: its size is the size of everything
 * below it, and its children come from the analysed tree, so sub-folders carry their sizes too.
 */
public class DirectoryResultFile extends CacheEntry {
    private final int folderCount;
    private final int fileCount;
    private final DirectoryResult node;

    public DirectoryResultFile(String path, int folderCount, int fileCount, long totalSize, DirectoryResult node) {
        super(path, totalSize, true);
        this.folderCount = folderCount;
        this.fileCount = fileCount;
        this.node = node;
    }

    public int getFolderCount() {
        return folderCount;
    }

    public int getFileCount() {
        return fileCount;
    }

    public DirectoryResult getNode() {
        return node;
    }

    @Override
    public List<FileItem> getChildren() {
        List<controlfile.FileItem> nodes = node.getChildren();
        List<FileItem> children = new ArrayList<FileItem>(nodes.size());
        for (controlfile.FileItem child : nodes) {
            children.add(child.toFileItem());
        }
        return children;
    }
}
