/*
 * Combines optional name, size and date criteria into one file filter; a file passes only if it
 * meets every criterion that was set. Each setter that narrows the search clears the unrestricted
 * flag, which otherwise lets accept pass everything at once. reset restores the pass-all state.
 */
package com.manager.explorer.pop.view;

import android.text.TextUtils;

import com.manager.explorer.util.StringUtils;
import com.manager.fs.FileItem;
import com.manager.fs.FileFilter2;

import controlfile.FileFilters;

public class SearchFilter implements FileFilter2 {
    private String nameText;
    private String nameQuery;
    private FileFilter2 sizeFilter = FileFilter2.DEFAULT;
    private FileFilter2 dateFilter = FileFilter2.DEFAULT;

    /**
     * Once cleared, this flag stays false until reset, even if a later setter call puts a default
     * filter back.
     */
    private boolean unrestricted = true;

    public String getName() {
        return this.nameText;
    }

    public boolean isUnrestricted() {
        return this.unrestricted;
    }

    public void setName(String name) {
        // An empty name is ignored, so the previous name criterion stays in place.
        if (StringUtils.isNotEmpty(name)) {
            this.nameText = name;
            // For example, " Foo " becomes "foo", which matches "MyFoo.txt" through the
            // case-insensitive contains check in accept.
            this.nameQuery = name.trim().toLowerCase();
            this.unrestricted = false;
        }
    }

    public void setSizeRange(long min, long max) {
        // A size range takes effect if either bound is non-negative; only two negative bounds
        // restore the default filter.
        if (min < 0 && max < 0) {
            this.sizeFilter = FileFilter2.DEFAULT;
        } else {
            this.sizeFilter = new FileFilters.SizeFilter(min, max);
            this.unrestricted = false;
        }
    }

    public void setDateRange(long min, long max) {
        if (min < 0 && max < 0) {
            this.dateFilter = FileFilter2.DEFAULT;
        } else {
            this.dateFilter = new FileFilters.DateFilter(min, max);
            this.unrestricted = false;
        }
    }

    @Override
    public boolean accept(FileItem fileInfo) {
        if (this.unrestricted)
            return true;

        // An all-space name trims to an empty query, which skips the name check.
        if (!TextUtils.isEmpty(this.nameQuery)
                && !fileInfo.getName().toLowerCase().contains(this.nameQuery)) {
            return false;
        }

        if (!(this.sizeFilter.accept(fileInfo))) {
            return false;
        }

        if (!(this.dateFilter.accept(fileInfo))) {
            return false;
        }

        return true;
    }

    public void reset() {
        this.unrestricted = true;
        this.nameText = null;
        this.nameQuery = null;
        this.sizeFilter = FileFilter2.DEFAULT;
        this.dateFilter = FileFilter2.DEFAULT;
    }
}
