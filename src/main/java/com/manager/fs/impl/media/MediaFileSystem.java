package com.manager.fs.impl.media;

import com.manager.fs.FileItem;

import java.io.File;

/**
 * A media store category whose files may be limited to those below one folder (getPathPrefix;
 * null for every folder). titleColumn is the store's title of a file.
 */
public abstract class MediaFileSystem extends MediaSource {
    protected String titleColumn;

    protected abstract String getPathPrefix();

    protected abstract FileItem wrapFile(File file);

    @Override
    protected String getSelection() {
        return getPathPrefix() == null ? null : dataColumn + " LIKE ?";
    }

    @Override
    protected String[] getSelectionArgs() {
        return getPathPrefix() == null ? null : new String[]{getPathPrefix() + "%"};
    }

    @Override
    protected FileItem createFile(File file) {
        return wrapFile(file);
    }
}
