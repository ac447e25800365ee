package controlfile;

import com.manager.explorer.pop.utils.PathType;
import com.manager.fs.FileItem;
import com.manager.fs.FileSystem;

/**
 * A row of a FileListSource: the entry found by the listing it came from, and where it lives.
 */
public class SearchItem implements ListItem {
    private final FileListSource source;
    private final FileSystem fileSystem;
    private final FileItem fileItem;
    private PathType type;

    public SearchItem(FileListSource source, FileSystem fileSystem, FileItem fileItem) {
        this.source = source;
        this.fileSystem = fileSystem;
        this.fileItem = fileItem;
    }

    public FileItem getFileItem() {
        return fileItem;
    }

    public void setType(PathType type) {
        this.type = type;
    }

    @Override
    public String getPath() {
        return fileItem.getPath();
    }
}
