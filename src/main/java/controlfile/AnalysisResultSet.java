package controlfile;

import com.manager.fs.FileItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A result whose groups are shown as folders (VirtualFile), each with its own result. Its files
 * are the group folders.
 */
public class AnalysisResultSet extends GroupResult {
    private final Map<VirtualFile, GroupResult> groups;

    public AnalysisResultSet(Map<VirtualFile, GroupResult> groups, int fileCount, int folderCount, long totalSize) {
        super(groups == null ? new ArrayList<FileItem>() : new ArrayList<FileItem>(groups.keySet()),
                fileCount, folderCount, totalSize);
        this.groups = groups;
    }

    public Map<VirtualFile, GroupResult> getGroups() {
        return groups;
    }
}
