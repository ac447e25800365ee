package com.manager.fs;

/**
 * Decides which entries a listing keeps.
 */
public interface FileFilter2 {
    /**
     * Keeps every entry the file system lists.
     */
    FileFilter2 DEFAULT = new FileFilter2() {
        @Override
        public boolean accept(FileItem item) {
            return true;
        }
    };

    boolean accept(FileItem item);

    /**
     * What a provider's listing keeps: with no name set, everything it lists; else the entries
     * whose name holds it, in any case.
     */
    class Criteria implements FileFilter2 {
        public String name;

        @Override
        public boolean accept(FileItem item) {
            return name == null || (item.getName() != null
                    && item.getName().toLowerCase(java.util.Locale.US).contains(name.toLowerCase(java.util.Locale.US)));
        }
    }
}
