package com.manager.fs;

import android.content.Context;

import com.manager.fs.impl.local.LocalFile;
import com.manager.fs.impl.local.LocalFileCreator;
import com.manager.fs.impl.local.LocalFileOps;
import com.manager.fs.impl.local.LocalFileProvider;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.NetworkLocationManager;
import com.manager.explorer.util.PathUtils;

import controlfile.ArchiveFileFilter;
import controlfile.AudioFileFilter;
import controlfile.DocumentFileFilter;
import controlfile.DownloadTask;
import controlfile.FolderFileFilter;
import controlfile.SmbFsRouter;
import controlfile.TransferItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Entry point to the file systems the app browses, chosen by the path: local paths start with
 * "/", SMB shares with "smb://" (reached through SmbFsRouter).
 */
public class FileSystem {
    private static final String SMB_SCHEME = "smb://";
    private static final int BUFFER_SIZE = 64 * 1024;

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

    private static boolean isLocal(String path) {
        return path != null && path.startsWith("/");
    }

    private static boolean isSmb(String path) {
        return path != null && path.startsWith(SMB_SCHEME);
    }

    /**
     * The entry at path, or null when nothing is there.
     */
    public static FileItem getFileItem(String path) {
        if (isSmb(path)) {
            return SmbFsRouter.getFileItem(path);
        }
        if (!isLocal(path)) {
            return null;
        }
        File file = LocalFileOps.getFile(path);
        return file == null ? null : new LocalFile(file);
    }

    /**
     * An entry for the path whether or not anything is there yet, such as a folder about to be
     * created.
     */
    public static FileItem resolve(String path) {
        FileItem item = getFileItem(path);
        if (item == null) {
            item = isLocal(path) ? LocalFileCreator.create(path) : new FilePath(path);
        }
        return item;
    }

    /**
     * The entries of a folder that the filter accepts. Local folders are read from disk on every
     * call, so reload changes nothing for them.
     */
    public List<FileItem> listFiles(FileItem folder, boolean reload, FileFilter2 filter) throws FileSystemException {
        String path = folder.getPath();
        List<FileItem> all;
        if (isSmb(path)) {
            all = SmbFsRouter.listFiles(path, filter);
        } else {
            if (!isLocal(path)) {
                throw new FileSystemException("unsupported path: " + path);
            }
            if (!new File(path).isDirectory()) {
                throw new FileSystemException("not a folder: " + path);
            }
            all = LocalFileProvider.getInstance(context).listFiles(path);
        }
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

    /**
     * The entries of the folder at path, unfiltered.
     */
    public List<FileItem> listFiles(String path, boolean reload) throws FileSystemException {
        return listFiles(new FilePath(path), reload, null);
    }

    /**
     * The servers the user saved for a scheme such as "smb", oldest first.
     */
    public List<FileItem> getEntries(String scheme) {
        List<FileItem> servers = new ArrayList<FileItem>();
        NetworkLocationManager.getInstance().loadServers(servers);
        List<FileItem> result = new ArrayList<FileItem>();
        for (FileItem server : servers) {
            if (PathUtils.getScheme(server.getPath()).equals(scheme)) {
                result.add(server);
            }
        }
        return result;
    }

    public boolean exists(String path) throws FileSystemException {
        if (isSmb(path)) {
            return SmbFsRouter.exists(path);
        }
        if (!isLocal(path)) {
            throw new FileSystemException("unsupported path: " + path);
        }
        return new File(path).exists();
    }

    public boolean isDirectory(String path) throws FileSystemException {
        if (isSmb(path)) {
            return SmbFsRouter.isDirectory(path);
        }
        if (!isLocal(path)) {
            throw new FileSystemException("unsupported path: " + path);
        }
        return new File(path).isDirectory();
    }

    /**
     * The listing filter of a transfer mode: 1 audio, 2 documents, 3 archives, 4 folders kept
     * whole; any other mode keeps everything.
     */
    public FileFilter2 getFilter(int mode) {
        switch (mode) {
            case 1:
                return new AudioFileFilter();
            case 2:
                return new DocumentFileFilter();
            case 3:
                return new ArchiveFileFilter();
            case 4:
                return new FolderFileFilter();
            default:
                return FileFilter2.DEFAULT;
        }
    }

    /**
     * Copies item.item to the path item.target, a folder with everything in it. The task gets
     * message 2 (bytes, path) as data is written and message 1 (1, path) for each file done, and
     * the copy stops when the task is cancelled. On failure the task's result is code 2 when the
     * source is missing and 1 when reading or writing failed. True when everything was copied.
     */
    public boolean transfer(DownloadTask task, TransferItem item, int mode) {
        try {
            String source = item.item.getPath();
            if (!exists(source)) {
                task.reportError(2, source);
                return false;
            }
            return copy(task, source, item.target);
        } catch (Exception e) {
            task.reportError(1, e.toString());
            return false;
        }
    }

    private boolean copy(DownloadTask task, String source, String target) throws IOException, FileSystemException {
        if (task.isCancelled()) {
            return false;
        }
        if (isDirectory(source)) {
            if (!makeDirs(target)) {
                throw new IOException("cannot create " + target);
            }
            for (FileItem child : listFiles(new FilePath(source), true, null)) {
                String name = child.getName();
                String childTarget = target.endsWith("/") ? target + name : target + "/" + name;
                if (!copy(task, child.getPath(), childTarget)) {
                    return false;
                }
            }
            return true;
        }
        String parent = target.substring(0, Math.max(target.lastIndexOf('/'), 0));
        if (parent.length() > 0 && !makeDirs(parent)) {
            throw new IOException("cannot create " + parent);
        }
        InputStream in = openInputStream(source);
        OutputStream out = null;
        try {
            out = openOutputStream(target);
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = in.read(buffer)) > 0) {
                if (task.isCancelled()) {
                    return false;
                }
                out.write(buffer, 0, n);
                task.sendMessage(2, Long.valueOf(n), source);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
        if (isLocal(source) && isLocal(target)) {
            new File(target).setLastModified(new File(source).lastModified());
        }
        task.sendMessage(1, Long.valueOf(1), source);
        return true;
    }

    private boolean makeDirs(String path) throws FileSystemException {
        if (isSmb(path)) {
            return SmbFsRouter.exists(path) || SmbFsRouter.makeDirs(path);
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    private InputStream openInputStream(String path) throws IOException {
        if (isSmb(path)) {
            InputStream in = SmbFsRouter.openInputStream(path, 0);
            if (in == null) {
                throw new IOException("cannot read " + path);
            }
            return in;
        }
        return new FileInputStream(path);
    }

    private OutputStream openOutputStream(String path) throws IOException {
        if (isSmb(path)) {
            OutputStream out = SmbFsRouter.getOutputStream(path);
            if (out == null) {
                throw new IOException("cannot write " + path);
            }
            return out;
        }
        return new FileOutputStream(path);
    }
}
