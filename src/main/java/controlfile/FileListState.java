package controlfile;

import com.manager.fs.FileItem;

import java.io.File;
import java.util.List;

/**
 * What the file bar needs to know about the listing it serves. Mode 0 is a selection of files or
 * folders, mode 2 a folder with nothing selected.
 */
public class FileListState {
    public final String path;
    public final int mode;
    public final boolean isSingleSelection;
    public final boolean hasFolders;
    public final boolean hasFiles;
    public final boolean isReadOnly;
    public final boolean isWritable;
    public final boolean isSearchResult;

    public FileListState(String path, List<FileItem> selection) {
        this.path = path;
        boolean folders = false;
        boolean files = false;
        if (selection != null) {
            for (FileItem item : selection) {
                if (item.getFileType().isDirectory()) {
                    folders = true;
                } else {
                    files = true;
                }
            }
        }
        this.hasFolders = folders;
        this.hasFiles = files;
        this.mode = selection == null || selection.isEmpty() ? 2 : 0;
        this.isSingleSelection = selection != null && selection.size() == 1;
        // Only a local folder that can be written to takes new items.
        boolean local = path != null && path.startsWith("/");
        this.isWritable = local && new File(path).canWrite();
        this.isReadOnly = !isWritable;
        this.isSearchResult = path != null && path.startsWith("search://");
    }
}
