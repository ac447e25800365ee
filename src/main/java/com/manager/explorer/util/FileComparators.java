package com.manager.explorer.util;

import java.io.File;
import java.util.Comparator;

/**
 * Orders of plain files in a listing.
 */
public class FileComparators {

    /**
     * Folders before files, each by name, ignoring case.
     */
    public static final Comparator<File> DEFAULT = new Comparator<File>() {
        @Override
        public int compare(File a, File b) {
            boolean dirA = a.isDirectory();
            boolean dirB = b.isDirectory();
            if (dirA != dirB) {
                return dirA ? -1 : 1;
            }
            return a.getName().compareToIgnoreCase(b.getName());
        }
    };
}
