package com.manager.io.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An entry of an archive, seen as a file: its path is the path inside the archive ("/" for the
 * archive's root, "/docs/a.txt" for an entry), and its folder, children, size and time come from
 * the archive's listing, not from the disk.
 */
public class ArchiveEntryFile extends File {
    private final ArchiveEntryFile parent;
    private final Map<String, ArchiveEntryFile> children = new LinkedHashMap<String, ArchiveEntryFile>();
    private boolean directory;
    private long size;
    private long time;
    private boolean encrypted;
    /**
     * The format's own record of the entry (the zip header, the 7z entry, the name in a tar).
     */
    private Object entry;

    public ArchiveEntryFile(ArchiveEntryFile parent, String path, boolean directory) {
        super(path);
        this.parent = parent;
        this.directory = directory;
    }

    /**
     * The child of that name, made as a folder when the listing named only entries below it.
     */
    public ArchiveEntryFile child(String name, boolean isDirectory) {
        ArchiveEntryFile c = children.get(name);
        if (c == null) {
            String base = "/".equals(getPath()) ? "" : getPath();
            c = new ArchiveEntryFile(this, base + "/" + name, isDirectory);
            children.put(name, c);
        } else if (isDirectory) {
            c.directory = true;
        }
        return c;
    }

    public void setInfo(long size, long time, boolean encrypted, Object entry) {
        this.size = size;
        this.time = time;
        this.encrypted = encrypted;
        this.entry = entry;
    }

    public Object getEntry() {
        return entry;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    @Override
    public ArchiveEntryFile getParentFile() {
        return parent;
    }

    /**
     * Folders first, then by name.
     */
    @Override
    public ArchiveEntryFile[] listFiles() {
        List<ArchiveEntryFile> list = new ArrayList<ArchiveEntryFile>(children.values());
        Collections.sort(list, new Comparator<ArchiveEntryFile>() {
            @Override
            public int compare(ArchiveEntryFile a, ArchiveEntryFile b) {
                if (a.directory != b.directory) {
                    return a.directory ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return list.toArray(new ArchiveEntryFile[0]);
    }

    /**
     * The entry and all entries below it, folders before what they hold.
     */
    public List<ArchiveEntryFile> listAll() {
        List<ArchiveEntryFile> all = new ArrayList<ArchiveEntryFile>();
        all.add(this);
        for (ArchiveEntryFile c : children.values()) {
            all.addAll(c.listAll());
        }
        return all;
    }

    @Override
    public boolean isDirectory() {
        return directory;
    }

    @Override
    public boolean isFile() {
        return !directory;
    }

    @Override
    public boolean exists() {
        return true;
    }

    @Override
    public long length() {
        return directory ? 0 : size;
    }

    @Override
    public long lastModified() {
        return time;
    }
}
