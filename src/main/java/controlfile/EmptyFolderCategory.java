/*
 * Fits empty folders into the shared ScanCategory flow: the constructor gives the base class the
 * directories and the title string, group items come from the base's newGroupItem, and every
 * item's suggestion is set to 0.
 */
package controlfile;

import com.manager.explorer.cleaner.scandisk.ScanResult;
import com.velvatra.exfile.explorer.exmanager.R;

import java.util.List;

/**
 * Empty folders, one group per folder name.
 */
public class EmptyFolderCategory extends ScanCategory {
    public EmptyFolderCategory(CleanContext ctx, List<String> directories) {
        super(ctx, directories, R.string.clean_category_empty_folder);
    }

    @Override
    protected CleanItem createGroupItem(String fileName, String resolvedPath) {
        return newGroupItem(fileName, resolvedPath);
    }

    /**
     * True (not for this category) for anything but an empty folder.
     */
    @Override
    protected boolean matchesGroup(String fileName, ScanResult result) {
        // Only the result type is tested here; whether the folder is empty is not checked in this
        // method.
        return result.type != ScanResult.TYPE_FOLDER;
    }

    @Override
    protected void fillItem(CleanItem item, ScanResult.ScanEntry node) {
        item.setSuggestion(0);
    }

    @Override
    public int getLevel() {
        return 3;
    }

    @Override
    public String getCategoryName() {
        return "EmptyFolder";
    }
}
