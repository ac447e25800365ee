package com.manager.fs;

import java.util.Map;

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

    /**
     * An entry of the given kind, named by its path below basePath: "/sdcard/a/b/" under
     * "/sdcard/" is "a/b". extras, when not null, are attached to it.
     */
    public FilePath(String path, String basePath, FileMode mode, Map<String, Object> extras) {
        this(path);
        if (basePath != null && path != null && path.startsWith(basePath) && path.length() > basePath.length()) {
            String relative = path.substring(basePath.length());
            this.name = relative.endsWith("/") ? relative.substring(0, relative.length() - 1) : relative;
        }
        setFileMode(mode);
        if (extras != null) {
            for (Map.Entry<String, Object> extra : extras.entrySet()) {
                setExtra(extra.getKey(), extra.getValue());
            }
        }
    }
}
