package com.manager.fs;

import android.content.Context;

import com.manager.fs.impl.local.LocalFile;
import com.manager.fs.impl.local.LocalFileCreator;
import com.manager.fs.impl.local.LocalFileOps;
import com.manager.explorer.pop.utils.AppUtils;
import com.manager.fs.impl.local.LocalFileProvider;
import com.manager.fs.impl.media.MediaSource;
import com.manager.fs.impl.net.NetFsRouter;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.NetworkLocationManager;
import com.manager.explorer.pop.netfs.NetFsException;
import com.manager.explorer.pop.view.SearchFilter;
import com.manager.explorer.util.MimeUtils;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.TypedMap;

import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.ArchiveFileFilter;
import controlfile.AudioFileFilter;
import controlfile.DocumentFileFilter;
import controlfile.DownloadTask;
import controlfile.FolderFileFilter;
import controlfile.RecycleBin;
import controlfile.SmbFsRouter;
import controlfile.StorageInfo;
import controlfile.TransferItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Entry point to the file systems the app browses, chosen by the path: local paths start with
 * "/", SMB shares with "smb://" (reached through SmbFsRouter).
 */
public class FileSystem {
    private static final String SMB_SCHEME = "smb://";
    private static final String SEARCH_SCHEME = "search://";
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
        if (NetFsRouter.handles(path)) {
            return NetFsRouter.getFileItem(path);
        }
        if (PathUtils.isCloudPath(path)) {
            try {
                return StorageInfo.getFileItem(path);
            } catch (NetFsException e) {
                return null;
            }
        }
        if (isSmb(path)) {
            if (PathUtils.isRootPath(path)) {
                // the LAN page: the SMB servers the user saved
                FilePath lan = new FilePath(path);
                lan.setName(FileExplorerApplication.getInstance().getString(R.string.location_lan));
                lan.setFileMode(FileMode.DIRECTORY);
                return lan;
            }
            return SmbFsRouter.getFileItem(path);
        }
        if (PathUtils.isRecycleBinPath(path)) {
            return RecycleBin.getRoot();
        }
        if (PathUtils.isAppPath(path)) {
            return AppUtils.getFileItem(path);
        }
        if (PathUtils.isSearchPath(path)) {
            FilePath results = new FilePath(path);
            results.setName(FileExplorerApplication.getInstance().getString(R.string.window_name_search));
            results.setFileMode(FileMode.DIRECTORY);
            return results;
        }
        if (MediaSource.isLibraryPath(path)) {
            return MediaSource.getLibraryItem(path);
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
        if (PathUtils.isCloudPath(path)) {
            try {
                all = StorageInfo.listFileItems(path);
            } catch (NetFsException e) {
                throw new FileSystemException(e);
            }
        } else if (isSmb(path)) {
            all = PathUtils.isRootPath(path) ? getEntries("smb") : SmbFsRouter.listFiles(path, filter);
        } else if (NetFsRouter.handles(path)) {
            all = NetFsRouter.listFiles(path);
        } else if (PathUtils.isRecycleBinPath(path)) {
            all = RecycleBin.listFiles();
        } else if (PathUtils.isAppPath(path)) {
            all = AppUtils.listFiles(path);
        } else if (PathUtils.isSearchPath(path)) {
            String where = path.substring(SEARCH_SCHEME.length());
            all = search(getSearchParams(where).get("searchPath"), where);
        } else if (MediaSource.isLibraryPath(path)) {
            all = MediaSource.listLibrary(path);
        } else if (PathUtils.isType34Path(path)) {
            // the vault: the encrypted files of every storage volume
            all = new ArrayList<FileItem>();
            for (String root : PathUtils.getStorageRoots()) {
                for (FileItem item : search(root, "keyword=.eslock&&recursion=true")) {
                    if (PathUtils.isLockedFile(item.getPath())) {
                        all.add(item);
                    }
                }
            }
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
     * The entries below path that match where: "key=value" pairs joined by "&&" (the form
     * SearchDialog writes), with keyword (part of the name, any case), category (image, music,
     * video, apk, document or archive; "all" or none takes every kind), minSize and maxSize in bytes,
     * minDate and maxDate in epoch milliseconds, and recursion=true to look in every folder
     * below too. A search run by a task stops when the task is cancelled.
     */
    public List<FileItem> search(String path, String where) throws FileSystemException {
        Map<String, String> params = getSearchParams(where);
        SearchFilter filter = new SearchFilter();
        filter.setName(params.get("keyword"));
        filter.setSizeRange(parseLong(params.get("minSize")), parseLong(params.get("maxSize")));
        filter.setDateRange(parseLong(params.get("minDate")), parseLong(params.get("maxDate")));
        String category = params.get("category");
        boolean recursion = "true".equals(params.get("recursion"));
        List<FileItem> result = new ArrayList<FileItem>();
        LinkedList<String> folders = new LinkedList<String>();
        folders.add(path);
        DownloadTask task = DownloadTask.getCurrent();
        while (!folders.isEmpty()) {
            if (task != null && task.isCancelled()) {
                break;
            }
            String folder = folders.removeFirst();
            List<FileItem> entries;
            try {
                entries = listFiles(new FilePath(folder), true, null);
            } catch (FileSystemException e) {
                // a folder that cannot be read is left out of the search
                continue;
            }
            for (FileItem entry : entries) {
                if (filter.accept(entry) && isOfCategory(entry, category)) {
                    result.add(entry);
                }
                // Links are not followed, so a link to a folder above cannot loop the search.
                if (recursion && entry.getFileType().isDirectory() && !entry.isShortcut()) {
                    folders.add(entry.getPath());
                }
            }
        }
        return result;
    }

    /**
     * The "key=value" pairs of a search pattern.
     */
    private static Map<String, String> getSearchParams(String where) {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : where.split("&&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    private static long parseLong(String value) {
        try {
            return value == null ? -1 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * True when the entry is a file of the search category (the keys of SearchCategoryPopup), or
     * when the search takes every kind.
     */
    private static boolean isOfCategory(FileItem entry, String category) {
        if (category == null || "all".equals(category)) {
            return true;
        }
        if (entry.getFileType().isDirectory()) {
            return false;
        }
        int type = MimeUtils.getFileType(entry.getName());
        if ("image".equals(category)) {
            return MimeUtils.isImage(type);
        } else if ("music".equals(category)) {
            return MimeUtils.isAudio(type);
        } else if ("video".equals(category)) {
            return MimeUtils.isVideo(type);
        } else if ("apk".equals(category)) {
            return MimeUtils.isApk(type);
        } else if ("document".equals(category)) {
            return MimeUtils.isDocument(entry.getName());
        } else if ("archive".equals(category)) {
            return MimeUtils.isArchive(type);
        }
        return false;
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
        if (NetFsRouter.handles(path)) {
            return NetFsRouter.exists(path);
        }
        if (PathUtils.isCloudPath(path)) {
            return getFileItem(path) != null;
        }
        if (isSmb(path)) {
            return SmbFsRouter.exists(path);
        }
        if (!isLocal(path)) {
            throw new FileSystemException("unsupported path: " + path);
        }
        return new File(path).exists();
    }

    public boolean isDirectory(String path) throws FileSystemException {
        if (NetFsRouter.handles(path)) {
            return NetFsRouter.isDirectory(path);
        }
        if (PathUtils.isCloudPath(path)) {
            FileItem item = getFileItem(path);
            return item != null && item.getFileType().isDirectory();
        }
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
            if (!mkdirs(target)) {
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
        if (!copyFile(task, source, target, 0)) {
            return false;
        }
        if (isLocal(source) && isLocal(target)) {
            new File(target).setLastModified(new File(source).lastModified());
        }
        return true;
    }

    /**
     * Copies the bytes of the file at source to target, creating its folder, from offset on (the
     * bytes before it are taken to be in the target already). The task gets message 2 (bytes,
     * path) as data is written and message 1 (1, path) at the end. False when the task was
     * cancelled; a failure to read or write throws.
     */
    public boolean copyFile(DownloadTask task, String source, String target, long offset) throws IOException, FileSystemException {
        String parent = target.substring(0, Math.max(target.lastIndexOf('/'), 0));
        if (parent.length() > 0 && !mkdirs(parent)) {
            throw new IOException("cannot create " + parent);
        }
        InputStream in = openInputStream(source, offset, null);
        OutputStream out = null;
        try {
            out = offset > 0 ? openOutputStream(target, offset, true) : openOutputStream(target);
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
        task.sendMessage(1, Long.valueOf(1), source);
        return true;
    }

    /**
     * Makes the folder at path with the folders above it; true when it is there.
     */
    public boolean mkdirs(String path) throws FileSystemException {
        if (NetFsRouter.handles(path)) {
            return NetFsRouter.mkdirs(path);
        }
        if (isSmb(path)) {
            return SmbFsRouter.exists(path) || SmbFsRouter.makeDirs(path);
        }
        if (PathUtils.isCloudPath(path)) {
            try {
                return StorageInfo.mkdirs(path);
            } catch (NetFsException e) {
                throw new FileSystemException(e);
            }
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Removes the file or the folder at path with everything in it; true when nothing is left
     * there.
     */
    public boolean delete(String path) throws FileSystemException {
        if (NetFsRouter.handles(path)) {
            return NetFsRouter.delete(path);
        }
        if (isSmb(path)) {
            return SmbFsRouter.deleteFile(context, path);
        }
        if (!isLocal(path)) {
            throw new FileSystemException("unsupported path: " + path);
        }
        return deleteLocal(new File(path));
    }

    private static boolean deleteLocal(File file) {
        File[] children = file.isDirectory() && !Files.isSymbolicLink(file.toPath()) ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteLocal(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * Moves the entry to the path target, replacing nothing: a rename where both are on the same
     * volume, else a copy followed by removing the source. True when it is at target.
     */
    public boolean move(FileItem item, String target) throws FileSystemException {
        String source = item.getPath();
        if (NetFsRouter.handles(source) || NetFsRouter.handles(target)) {
            if (NetFsRouter.handles(source) && NetFsRouter.isSameServer(source, target)) {
                return NetFsRouter.rename(source, target);
            }
        } else if (isSmb(source) || isSmb(target)) {
            if (isSmb(source) && isSmb(target)) {
                return SmbFsRouter.moveFile(source, target);
            }
        } else if (!isLocal(source) || !isLocal(target)) {
            throw new FileSystemException("unsupported path: " + target);
        } else if (new File(source).renameTo(new File(target))) {
            return true;
        }
        try {
            if (!copy(new CopyOnlyTask(), source, target)) {
                return false;
            }
        } catch (IOException e) {
            throw new FileSystemException(e);
        }
        return delete(source);
    }

    /**
     * Runs no work of its own: it carries the copy's messages for move when no task is running.
     */
    private static class CopyOnlyTask extends DownloadTask {
        @Override
        public boolean execute() {
            return true;
        }
    }

    /**
     * Reads the file at path from offset on. args may hold "end_offset", the byte a ranged read
     * of a remote file stops at; local files are read to their end.
     */
    public InputStream openInputStream(String path, long offset, TypedMap args) throws IOException {
        if (NetFsRouter.handles(path)) {
            return NetFsRouter.openInputStream(path, offset);
        }
        if (PathUtils.isCloudPath(path)) {
            try {
                InputStream in = StorageInfo.openInputStream(path);
                long remaining = offset;
                while (remaining > 0) {
                    long skipped = in.skip(remaining);
                    if (skipped <= 0) {
                        if (in.read() < 0) {
                            in.close();
                            throw new IOException("cannot seek " + path);
                        }
                        skipped = 1;
                    }
                    remaining -= skipped;
                }
                return in;
            } catch (NetFsException e) {
                throw new IOException(e.getMessage());
            }
        }
        if (isSmb(path)) {
            InputStream in = SmbFsRouter.openInputStream(path, offset);
            if (in == null) {
                throw new IOException("cannot read " + path);
            }
            return in;
        }
        if (com.manager.fs.impl.http.HttpFiles.isHttp(path)) {
            return com.manager.fs.impl.http.HttpFiles.open(path, offset);
        }
        FileInputStream in = new FileInputStream(path);
        if (offset > 0) {
            in.getChannel().position(offset);
        }
        return in;
    }

    /**
     * Reads the whole file at path; null when it cannot be read.
     */
    public InputStream openInputStream(String path) {
        try {
            return openInputStream(path, 0, null);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A small picture the file carries of itself (the preview a camera stores in a JPEG); null
     * when it has none, so the caller reads the whole file.
     */
    public InputStream openThumbnailStream(String path) {
        if (!isLocal(path) || !MimeUtils.isImage(path)) {
            return null;
        }
        try {
            byte[] thumbnail = new android.media.ExifInterface(path).getThumbnail();
            return thumbnail == null ? null : new java.io.ByteArrayInputStream(thumbnail);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The attributes of the entry at path, or null when nothing is there.
     */
    public FileEntry2 getFileEntry(String path) throws FileSystemException {
        if (com.manager.fs.impl.http.HttpFiles.isHttp(path)) {
            try {
                return com.manager.fs.impl.http.HttpFiles.getEntry(path);
            } catch (IOException e) {
                return null;
            }
        }
        FileItem item = getFileItem(path);
        if (item == null) {
            return null;
        }
        FileEntry2 entry = new FileEntry2(path);
        entry.name = item.getName();
        entry.directory = item.getFileType().isDirectory();
        entry.size = item.getSize();
        entry.modified = item.getLastModified();
        return entry;
    }

    /**
     * Writes into the file at path from offset on. A local file keeps what is before and after
     * the bytes written, so several writers may fill different parts of it; without append it is
     * cut at offset first. A file on a share is written from offset to its end.
     */
    public OutputStream openOutputStream(String path, long offset, boolean append) throws IOException {
        if (NetFsRouter.handles(path)) {
            return NetFsRouter.openOutputStream(path, offset);
        }
        if (isSmb(path)) {
            OutputStream out = offset > 0 ? SmbFsRouter.openOutputStream(path, offset) : SmbFsRouter.getOutputStream(path);
            if (out == null) {
                throw new IOException("cannot write " + path);
            }
            return out;
        }
        final RandomAccessFile file = new RandomAccessFile(path, "rw");
        if (!append) {
            file.setLength(offset);
        }
        file.seek(offset);
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                file.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                file.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                file.close();
            }
        };
    }

    private OutputStream openOutputStream(String path) throws IOException {
        if (NetFsRouter.handles(path)) {
            return NetFsRouter.openOutputStream(path, 0);
        }
        if (PathUtils.isCloudPath(path)) {
            try {
                return StorageInfo.openOutputStream(path);
            } catch (NetFsException e) {
                throw new IOException(e.getMessage());
            }
        }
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
