package com.manager.fs;

import java.util.HashMap;
import java.util.Map;

/**
 * One entry of a file system: a path with a name, a kind, a size and a modification time.
 */
public abstract class FileItem {
    protected String path;
    protected String name;
    protected FileMode fileMode = FileMode.FILE;
    protected long size;
    protected long modified;
    protected String permissions;
    protected String category;
    private Map<String, Object> extras;
    protected int iconType = -1;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FileMode getFileType() {
        return fileMode;
    }

    public void setFileMode(FileMode fileMode) {
        this.fileMode = fileMode;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getLastModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    /**
     * The category path this item was listed under, such as an app or library category; null for
     * a plain folder entry.
     */
    public String getCategory() {
        return category;
    }

    /**
     * The path of the folder that holds the entry: "/a/b" for "/a/b/c" and for "/a/b/c/"; "/" for
     * an entry right under the root.
     */
    public String getParentPath() {
        if (path == null) {
            return null;
        }
        String trimmed = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        int slash = trimmed.lastIndexOf('/');
        if (slash < 0) {
            return null;
        }
        return slash == 0 ? "/" : trimmed.substring(0, slash);
    }

    /**
     * The path on the storage that holds the entry; an entry of a virtual folder overrides it.
     */
    public String getRealPath() {
        return path;
    }

    /**
     * The path shown to the user; it may name a virtual location.
     */
    public String getDisplayPath() {
        return path;
    }

    /**
     * True for an entry that only points at another one, such as a link; a plain entry is not.
     */
    public boolean isShortcut() {
        return false;
    }

    /**
     * The MimeUtils type whose icon the entry shows, or -1 to take it from the name.
     */
    public int getIconType() {
        return iconType;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    /**
     * A value a file system attached to this entry under the name, or null.
     */
    public synchronized Object getExtra(String name) {
        return extras == null ? null : extras.get(name);
    }

    public synchronized void setExtra(String name, Object value) {
        if (extras == null) {
            extras = new HashMap<String, Object>();
        }
        extras.put(name, value);
    }

    /**
     * Entries are the same when their paths are, whichever listing made them; a folder's trailing
     * "/" does not count.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileItem) || path == null) {
            return false;
        }
        return pathKey(path).equals(pathKey(((FileItem) o).path));
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : pathKey(path).hashCode();
    }

    private static String pathKey(String p) {
        return p != null && p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }
}
