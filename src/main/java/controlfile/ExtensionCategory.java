package controlfile;

import com.manager.explorer.cleaner.scandisk.ScanResult;
import com.manager.explorer.util.PathUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Junk files known by their extension (given without the dot), such as temporary files or logs,
 * grouped by file name.
 */
public class ExtensionCategory extends ScanCategory {
    private final String categoryName;
    private final int level;
    private final Set<String> extensions;

    public ExtensionCategory(CleanContext ctx, List<String> directories, int categoryNameId,
                             String categoryName, int level, String... extensions) {
        super(ctx, directories, categoryNameId);
        this.categoryName = categoryName;
        this.level = level;
        this.extensions = new HashSet<String>(Arrays.asList(extensions));
    }

    @Override
    protected CleanItem createGroupItem(String fileName, String resolvedPath) {
        return newGroupItem(fileName, resolvedPath);
    }

    /**
     * True (not for this category) for folders and for files of other extensions.
     */
    @Override
    protected boolean matchesGroup(String fileName, ScanResult result) {
        if (result.type != ScanResult.TYPE_FILE) {
            return true;
        }
        String ext = PathUtils.getExtension(fileName);
        return ext == null || !extensions.contains(ext.substring(1).toLowerCase(Locale.US));
    }

    @Override
    protected void fillItem(CleanItem item, ScanResult.ScanEntry node) {
        item.setSuggestion(0);
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public String getCategoryName() {
        return categoryName;
    }
}
