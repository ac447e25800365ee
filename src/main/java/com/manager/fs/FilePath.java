package com.manager.fs;

/**
 * An entry known only by its path, such as the source of a page that shows no folder
 * ("#home_page#"); its name is the last part of the path.
 */
public class FilePath extends FileItem {
    public FilePath(String path) {
        this.path = path;
        String trimmed = path != null && path.length() > 1 && path.endsWith("/")
                ? path.substring(0, path.length() - 1) : path;
        int slash = trimmed == null ? -1 : trimmed.lastIndexOf('/');
        this.name = slash >= 0 && slash < trimmed.length() - 1 ? trimmed.substring(slash + 1) : trimmed;
    }
}
