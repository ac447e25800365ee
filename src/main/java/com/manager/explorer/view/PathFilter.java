/*
 * Decides which files a listing shows, using the hidden-file filter that HiddenFileUtils holds for
 * a path and mode. The filter is looked up once in the constructor for accept, while isEmpty looks
 * it up again on each call.
 */
package com.manager.explorer.view;

import com.manager.explorer.pop.utils.HiddenFileUtils;
import com.manager.fs.FileFilter2;
import com.manager.fs.FileItem;

public class PathFilter implements FileFilter2 {
    private HiddenFileUtils.FilterInfo filter;
    private String path;

    private int mode;

    public PathFilter(String path, int mode) {
        this.path = path;
        this.mode = mode;
        filter = HiddenFileUtils.findFilter(path, mode);
    }

    @Override
    public boolean accept(FileItem item) {
        // With no filter for the path, every item is shown.
        if (filter == null) {
            return true;
        } else
            return !HiddenFileUtils.isFiltered(filter, item, mode);
    }


    // True when no filter applies to this path
    public boolean isEmpty() {
        HiddenFileUtils.FilterInfo filter = HiddenFileUtils.findFilter(path, mode);
        // A filter with neither a file rule nor a folder rule also counts as empty.
        return filter == null || filter.hasFileRule == false && filter.hasFolderRule == false;
    }
}
