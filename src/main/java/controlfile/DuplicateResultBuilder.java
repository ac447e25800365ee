package controlfile;

import com.manager.fs.FileItem;
import com.manager.fs.impl.local.LocalFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the lists of the duplicate-file analysis from the collector's groups: the counts are the
 * number of groups and of files, the size is what deleting all copies but one frees.
 */
public class DuplicateResultBuilder {

    /**
     * The groups whose files are of fileType (a FileQuery type); 0 or less takes all.
     */
    public static ListGroupResult buildGroupResult(DuplicateCollector collector, int fileType) {
        List<List<FileItem>> groups = new ArrayList<List<FileItem>>();
        int fileCount = 0;
        long spare = 0;
        for (List<FileResult> group : collector.getGroups()) {
            if (fileType > 0 && FileQuery.categoryOf(group.get(0).getPath()) != fileType) {
                continue;
            }
            List<FileItem> files = new ArrayList<FileItem>(group.size());
            for (FileResult file : group) {
                files.add(new LocalFile(file.getFile()));
            }
            groups.add(files);
            fileCount += files.size();
            spare += group.get(0).getSize() * (group.size() - 1);
        }
        return new ListGroupResult(groups, groups.size(), fileCount, spare);
    }

    /**
     * The card of the duplicates: the first two files, the counts and the size that can be freed.
     */
    public static GroupResult buildFileSummary(DuplicateCollector collector) {
        ListGroupResult all = buildGroupResult(collector, 0);
        List<FileItem> preview = new ArrayList<FileItem>(2);
        for (FileItem file : all.getFiles()) {
            if (preview.size() >= 2) {
                break;
            }
            preview.add(file);
        }
        return new GroupResult(preview, all.getFileCount(), all.getFolderCount(), all.getTotalSize());
    }
}
