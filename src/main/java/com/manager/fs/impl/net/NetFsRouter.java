package com.manager.fs.impl.net;

import com.manager.explorer.pop.NetworkLocationManager;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;
import com.manager.fs.FileMode;
import com.manager.fs.FileSystemException;
import com.manager.fs.impl.adb.AdbSupport;
import com.manager.old.fs.impl.sftp.SftpFileSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Routes the FileSystem calls on ftp, ftps, sftp, webdav(s) and adb paths to the client of their
 * scheme, and lists "net://", the page of the saved servers of these kinds.
 */
public class NetFsRouter {
    public static final String NET_ROOT = "net://";

    private static final FtpFileSystem FTP = new FtpFileSystem();
    private static final SftpFileSystem SFTP = new SftpFileSystem();
    private static final WebDavFileSystem WEBDAV = new WebDavFileSystem();
    private static final AdbSupport ADB = new AdbSupport();

    /**
     * True for the paths this router serves: the servers and the "net://" page.
     */
    public static boolean handles(String path) {
        return isNetRoot(path) || getFs(path) != null;
    }

    private static boolean isNetRoot(String path) {
        return path != null && path.startsWith(NET_ROOT) && path.length() <= NET_ROOT.length() + 1;
    }

    private static RemoteFs getFs(String path) {
        String scheme = PathUtils.getScheme(path);
        if ("ftp".equals(scheme) || "ftps".equals(scheme)) {
            return FTP;
        } else if ("sftp".equals(scheme)) {
            return SFTP;
        } else if ("webdav".equals(scheme) || "webdavs".equals(scheme)) {
            return WEBDAV;
        } else if ("adb".equals(scheme)) {
            return ADB;
        }
        return null;
    }

    /**
     * The saved servers of the kinds served here, shown under the names they were saved with.
     */
    private static List<FileItem> listServers() {
        List<FileItem> servers = new ArrayList<FileItem>();
        NetworkLocationManager.getInstance().loadServers(servers);
        List<FileItem> result = new ArrayList<FileItem>();
        for (FileItem server : servers) {
            if (getFs(server.getPath()) != null) {
                result.add(server);
            }
        }
        return result;
    }

    public static List<FileItem> listFiles(String path) throws FileSystemException {
        if (isNetRoot(path)) {
            return listServers();
        }
        try {
            return getFs(path).list(path);
        } catch (IOException e) {
            throw new FileSystemException(e);
        }
    }

    /**
     * The entry at path, or null when nothing is there or the server can't be reached. A
     * server's root is a folder.
     */
    public static FileItem getFileItem(String path) {
        if (isNetRoot(path)) {
            NetworkLocationManager.NetworkLocation root = new NetworkLocationManager.NetworkLocation(path, "net");
            return root;
        }
        if ("/".equals(PathUtils.getPathAfterHost(path, 1))) {
            return new NetworkLocationManager.NetworkLocation(path, PathUtils.getDisplayName(path));
        }
        try {
            return getFs(path).stat(path);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean exists(String path) throws FileSystemException {
        if (isNetRoot(path)) {
            return true;
        }
        try {
            return getFs(path).stat(path) != null;
        } catch (IOException e) {
            throw new FileSystemException(e);
        }
    }

    public static boolean isDirectory(String path) throws FileSystemException {
        if (isNetRoot(path) || "/".equals(PathUtils.getPathAfterHost(path, 1))) {
            return true;
        }
        try {
            FileItem item = getFs(path).stat(path);
            return item != null && item.getFileType().isDirectory();
        } catch (IOException e) {
            throw new FileSystemException(e);
        }
    }

    public static InputStream openInputStream(String path, long offset) throws IOException {
        return getFs(path).openInputStream(path, offset);
    }

    public static OutputStream openOutputStream(String path, long offset) throws IOException {
        return getFs(path).openOutputStream(path, offset);
    }

    /**
     * Makes the folder and the folders above it; true when it is there.
     */
    public static boolean mkdirs(String path) throws FileSystemException {
        if ("/".equals(PathUtils.getPathAfterHost(path, 1))) {
            return true;
        }
        try {
            RemoteFs fs = getFs(path);
            FileItem item = fs.stat(path);
            if (item != null) {
                return item.getFileType().isDirectory();
            }
            String parent = PathUtils.getParentPath(path);
            if (parent != null && !"/".equals(PathUtils.getPathAfterHost(parent, 1)) && !mkdirs(parent)) {
                return false;
            }
            return fs.mkdir(path);
        } catch (IOException e) {
            throw new FileSystemException(e);
        }
    }

    /**
     * Removes the file, or the folder with everything in it; true when nothing is left there.
     * On a server's root it forgets the saved server; "net://" itself is left as it is.
     */
    public static boolean delete(String path) throws FileSystemException {
        if (isNetRoot(path)) {
            return false;
        }
        if ("/".equals(PathUtils.getPathAfterHost(path, 1))) {
            NetworkLocationManager.getInstance().removeServer(path);
            return true;
        }
        try {
            RemoteFs fs = getFs(path);
            FileItem item = fs.stat(path);
            if (item == null) {
                return true;
            }
            boolean dir = item.getFileType().isDirectory();
            if (dir && !item.isShortcut()) {
                for (FileItem child : fs.list(path)) {
                    if (!delete(child.getPath())) {
                        return false;
                    }
                }
            }
            return fs.delete(path, dir);
        } catch (IOException e) {
            throw new FileSystemException(e);
        }
    }

    /**
     * Renames or moves the entry on the same server.
     */
    public static boolean rename(String from, String to) throws FileSystemException {
        try {
            return getFs(from).rename(from, to);
        } catch (IOException e) {
            throw new FileSystemException(e);
        }
    }

    /**
     * True when both paths are on the same server with the same login.
     */
    public static boolean isSameServer(String a, String b) {
        return PathUtils.getScheme(a).equals(PathUtils.getScheme(b))
                && PathUtils.getMountPath(a).equals(PathUtils.getMountPath(b));
    }

    // ---- the parts of a server path ----

    /** The host name without the port. */
    public static String getHostName(String path) {
        String host = PathUtils.getHost(path);
        int colon = host.lastIndexOf(':');
        return colon > 0 && host.indexOf(']') < colon ? host.substring(0, colon) : host;
    }

    /** The port of the path, or the scheme's own when none is given. */
    public static int getPort(String path, int defaultPort) {
        String host = PathUtils.getHost(path);
        int colon = host.lastIndexOf(':');
        if (colon > 0 && host.indexOf(']') < colon) {
            try {
                return Integer.parseInt(host.substring(colon + 1));
            } catch (NumberFormatException e) {
                return defaultPort;
            }
        }
        return defaultPort;
    }

    /** The path on the server: "/folder/file", without a closing "/" but for the root. */
    public static String getServerPath(String path) {
        String p = PathUtils.getPathAfterHost(path, 1);
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    /** The whole path of the entry called name in the folder at path. */
    public static String getChildPath(String folder, String name) {
        return folder.endsWith("/") ? folder + name : folder + "/" + name;
    }

    /** A folder or file entry of a listing. */
    public static FileItem newEntry(String path, boolean dir, long size, long modified) {
        com.manager.fs.FilePath item = new com.manager.fs.FilePath(path);
        item.setFileMode(dir ? FileMode.DIRECTORY : FileMode.FILE);
        item.setSize(dir ? 0 : size);
        item.setModified(modified);
        return item;
    }
}
