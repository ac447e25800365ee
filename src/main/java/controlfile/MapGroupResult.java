package controlfile;

import com.manager.fs.FileItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A result made of named lists of files, such as the redundant files by kind ("emptyfile://",
 * "tmp://", "log://", "emptyfolder://"). Its files are all the lists' files one after another.
 */
public class MapGroupResult extends GroupResult {
    private final Map<String, List<FileItem>> groups;

    public MapGroupResult(Map<String, List<FileItem>> groups, int fileCount, int folderCount, long totalSize) {
        super(flatten(groups), fileCount, folderCount, totalSize);
        this.groups = groups;
    }

    public Map<String, List<FileItem>> getGroups() {
        return groups;
    }

    private static List<FileItem> flatten(Map<String, List<FileItem>> groups) {
        List<FileItem> all = new ArrayList<FileItem>();
        if (groups != null) {
            for (List<FileItem> group : groups.values()) {
                if (group != null) {
                    all.addAll(group);
                }
            }
        }
        return all;
    }
}
