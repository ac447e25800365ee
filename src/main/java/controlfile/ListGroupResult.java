package controlfile;

import com.manager.fs.FileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A result made of several lists of files, such as the sets of duplicate files. Its files are
 * all the lists' files one after another.
 */
public class ListGroupResult extends GroupResult {
    private final List<List<FileItem>> groups;

    public ListGroupResult(List<List<FileItem>> groups, int fileCount, int folderCount, long totalSize) {
        super(flatten(groups), fileCount, folderCount, totalSize);
        this.groups = groups;
    }

    public List<List<FileItem>> getGroups() {
        return groups;
    }

    private static List<FileItem> flatten(List<List<FileItem>> groups) {
        List<FileItem> all = new ArrayList<FileItem>();
        if (groups != null) {
            for (List<FileItem> group : groups) {
                if (group != null) {
                    all.addAll(group);
                }
            }
        }
        return all;
    }
}
