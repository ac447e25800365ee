package com.manager.fs;

/**
 * An entry whose kind, size and times are asked of its file system when first needed. Its kind
 * stays FileMode.NOT_SET until getFileMode resolves it.
 */
public abstract class AbstractFile extends FileItem {
    /** The name shown for the entry when it differs from its own name; null otherwise. */
    protected String displayName;
    /** A second line shown under the name; null for none. */
    protected String subtitle;

    protected AbstractFile(String path) {
        FilePath parsed = new FilePath(path);
        this.path = path;
        this.name = parsed.getName();
        this.fileMode = FileMode.NOT_SET;
    }

    protected abstract FileMode resolveFileMode();

    protected abstract boolean isRemote();

    public abstract boolean exists();

    public abstract long length();

    public abstract long lastModified();

    public abstract long createdTime();

    public abstract long accessedTime();

    protected abstract boolean canWrite();

    protected abstract boolean canRead();

    public FileMode getFileMode() {
        if (fileMode == FileMode.NOT_SET) {
            fileMode = resolveFileMode();
        }
        return fileMode;
    }

    @Override
    public FileMode getFileType() {
        return getFileMode();
    }

    @Override
    public long getSize() {
        return length();
    }

    @Override
    public long getLastModified() {
        return lastModified();
    }
}
