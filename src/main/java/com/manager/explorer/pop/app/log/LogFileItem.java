package com.manager.explorer.pop.app.log;

import com.manager.fs.FileItem;
import com.manager.fs.FileMode;

/**
 * An entry shown in the log of recent files. Its path is the file or folder on the storage, so
 * listing it means listing that folder.
 */
public class LogFileItem extends FileItem {
    public LogFileItem(String path, String name, FileMode mode) {
        this.path = path;
        this.name = name;
        this.fileMode = mode;
    }
}
