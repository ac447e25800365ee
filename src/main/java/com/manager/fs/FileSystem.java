package com.manager.fs;

import android.content.Context;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.fs.impl.local.LocalFile;
import com.manager.fs.impl.local.LocalFileOps;
import com.manager.fs.impl.local.LocalFileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Entry point to the file systems the app browses, chosen by the path: local paths start with
 * "/".
 */
public class FileSystem {
    private static FileSystem instance;
    private final Context context;

    private FileSystem(Context context) {
        this.context = context;
    }

    /**
     * The file system of the running application.
     */
    public static synchronized FileSystem getInstance(Context context) {
        if (instance == null || instance.context != FileExplorerApplication.getInstance()) {
            instance = new FileSystem(FileExplorerApplication.getInstance());
        }
        return instance;
    }

    public static FileSystem getInstance() {
        return getInstance(null);
    }

    /**
     * The entry at path, or null when nothing is there.
     */
    public static FileItem getFileItem(String path) {
        if (path == null || !path.startsWith("/")) {
            return null;
        }
        File file = LocalFileOps.getFile(path);
        return file == null ? null : new LocalFile(file);
    }

    /**
     * The entries of a folder that the filter accepts. Local folders are read from disk on every
     * call, so reload changes nothing for them.
     */
    public List<FileItem> listFiles(FileItem folder, boolean reload, FileFilter2 filter) throws FileSystemException {
        String path = folder.getPath();
        if (path == null || !path.startsWith("/")) {
            throw new FileSystemException("unsupported path: " + path);
        }
        if (!new File(path).isDirectory()) {
            throw new FileSystemException("not a folder: " + path);
        }
        List<FileItem> all = LocalFileProvider.getInstance(context).listFiles(path);
        if (all == null) {
            throw new FileSystemException("cannot list " + path);
        }
        List<FileItem> result = new ArrayList<FileItem>();
        for (FileItem item : all) {
            if (filter == null || filter.accept(item)) {
                result.add(item);
            }
        }
        return result;
    }
}
