/*
 * Static helpers that perform file operations on SMB paths through the jcifs library. Each helper
 * first turns the stored path into a URL carrying encoded credentials. Most of them wrap library
 * failures in FileSystemException, while openInputStreamAt and toFileItem return null instead. The
 * static block readies the SMB environment and registers jcifs' smb URL handler once, when the
 * class loads, before any SmbFile is built. Listing, creation, deletion, rename, move and info
 * calls build a fresh SmbFile and check that it exists before acting. The stream openers use a
 * plain stream for offset zero and a seeking or offset stream otherwise.
 */
package controlfile;

import android.content.Context;

import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.StringUtils;
import com.manager.fs.FileExistException;
import com.manager.fs.FileFilter2;
import com.manager.fs.FileInfo;
import com.manager.fs.FileItem;
import com.manager.fs.FileSystemException;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.LinkedList;
import java.util.List;

import jcifs.Config;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;
import jcifs.smb.SmbRandomAccessFile;

public class SmbFiles {
    static {
        // Runs once at class load, so every helper below can build smb URLs without further setup.
        SmbEnvironment.ensureReady();
        Config.registerSmbURLHandler();
    }

    /**
     * Paths without "@" come back unchanged. Otherwise the credentials are parsed out and
     * stripped, then reinserted at the host start in encoded form: an optional "domain;" prefix,
     * the user, an optional ":password", and a final "@". If the user is empty, the path is
     * returned with its credentials removed.
     */
    public static String addCredentials(String path) {
        if (path.indexOf("@") == -1)
            return path;
        String user = PathUtils.getUsername(path);
        String pass = PathUtils.getPassword(path);
        String domain = PathUtils.getDomain(path);
        String url2 = PathUtils.removeCredentials(path);
        StringBuffer sb = new StringBuffer(url2);
        if (!StringUtils.isEmpty((CharSequence) user)) {
            if (domain == null) {
                sb.insert(PathUtils.getHostStart(url2), PathUtils.encodeUserInfo(user) + (pass == null ? "" : ":" + PathUtils.encodeUserInfo(pass)) + "@");
            } else {
                sb.insert(PathUtils.getHostStart(url2), PathUtils.encodeUserInfo(domain) + ";"
                        + PathUtils.encodeUserInfo(user)
                        + (pass == null ? "" : ":" + PathUtils.encodeUserInfo(pass)) + "@");
            }
        }
        return sb.toString();
    }

    /**
     * Returns null, not an empty list, when the path is missing, is not a directory, or the
     * current DownloadTask is cancelled mid-loop. It returns an empty list when the server gives
     * no entries array or the filter rejects everything. Child paths are path plus the entry name,
     * so path should end with a separator. Any Throwable, runtime errors included, is wrapped in
     * FileSystemException.
     */
    public static List<FileItem> listSmbFiles(String path, FileFilter2 filter) throws FileSystemException {
        List<FileItem> fileResults = new LinkedList<FileItem>();
        try {
            String url = addCredentials(path);
            SmbFile file = new SmbFile(url);
            if (!file.exists() || ! file.isDirectory()) {
                return null;
            }
            DownloadTask task = DownloadTask.getCurrent();
            final SmbFile[] files = file.listFiles();
            if (null == files)
                return fileResults;
            for (final SmbFile s : files) {
                if (task != null && task.isCancelled()) {
                    return null;
                }
                if (null == s) continue;
                final FileItem smbFile = new SmbFileItem(s, path + s.getName());
                if (filter.accept(smbFile)) {
                    fileResults.add(smbFile);
                }
            }
            return fileResults;
        } catch (SmbException e) {
            throw new FileSystemException(e);
        } catch (Throwable r) {
            throw new FileSystemException(r);
        }
    }

    /**
     * Returns true only when it made the folder or file. An existing entry gives false, whatever
     * its kind.
     */
    public static boolean createFile(String path, boolean isDir) throws FileSystemException {
        try {
            path = addCredentials(path);
            SmbFile file = new SmbFile(path);
            if (isDir) {
                if (!file.exists()) {
                    file.mkdir();
                    return true;
                }
            } else {
                if (!file.exists()) {
                    file.createNewFile();
                    return true;
                }
            }
            return false;
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        } catch (SmbException e) {
            throw new FileSystemException(e);
        }
    }

    public static boolean exists2(String path) throws FileSystemException {
        try {
            path = addCredentials(path);
            SmbFile file = new SmbFile(path);
            return file.exists();
        } catch (SmbException e) {
            throw new FileSystemException(e);
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        }
    }

    /**
     * Returns false when nothing exists at the path. Otherwise it deletes the entry and returns
     * true, and delete failures surface as FileSystemException.
     */
    public static boolean deleteFile(Context context, String path) throws FileSystemException {
        try {
            path = addCredentials(path);
            SmbFile file = new SmbFile(path);
            if (!file.exists())
                return false;
            file.delete();
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        } catch (SmbException e) {
            throw new FileSystemException(e);
        }
        return true;
    }

    /**
     * A missing source raises FileSystemException wrapping FileNotFoundException, and an existing
     * target raises FileExistException. Both messages are built from a path with its credentials
     * removed.
     */
    public static boolean renameFile(String path, String target) throws FileSystemException {
        try {
            String url = addCredentials(path);
            SmbFile file = new SmbFile(url);
            if (!file.exists())
                throw new FileSystemException(new FileNotFoundException(PathUtils.removeCredentials(path)));
            target = addCredentials(target);
            SmbFile tFile = new SmbFile(target);
            if (tFile.exists()) {
                throw new FileExistException(PathUtils.removeCredentials(path));
            }
            file.renameTo(tFile);
            return true;
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        } catch (SmbException e) {
            throw new FileSystemException(e);
        }
    }

    /**
     * Also creates missing parent folders. Returns true whether or not anything was created.
     */
    public static boolean makeDirs(String path) throws com.manager.fs.FileSystemException {
        try {
            path = addCredentials(path);
            SmbFile file = new SmbFile(path);
            if (!file.exists())
                file.mkdirs();
        } catch (SmbException e) {
            throw new FileSystemException(e);
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        }
        return true;
    }

    /**
     * Folders report 0. A missing entry raises FileSystemException wrapping FileNotFoundException,
     * with a message free of credentials.
     */
    public static long fileLength(String path) throws com.manager.fs.FileSystemException {
        try {
            String url = addCredentials(path);
            SmbFile file = new SmbFile(url);
            if (!file.exists())
                throw new FileNotFoundException(PathUtils.removeCredentials(path));
            if (file.isFile())
                return file.length();
            return 0;
        } catch (SmbException e) {
            throw new FileSystemException(e);
        } catch (FileNotFoundException e) {
            throw new FileSystemException(e);
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        }
    }

    public static boolean isDirectory(String path) throws FileSystemException {
        try {
            path = addCredentials(path);
            SmbFile file = new SmbFile(path);
            if (!file.exists())
                return false;
            return file.isDirectory();
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        } catch (SmbException e) {
            throw new FileSystemException(e);
        }

    }

    public static boolean moveFile(String path, String target) throws FileSystemException {
        try {
            path = addCredentials(path);
            SmbFile file = new SmbFile(path);
            if (!file.exists())
                return false;
            String targetUrl = target.charAt(target.length() - 1) == '/' ? target : target + "/";
            targetUrl = addCredentials(targetUrl);
            SmbFile tFile = new SmbFile(targetUrl);
            SmbFile rFile = file;
            // When the target exists, the source is first renamed to a sibling named after the
            // target plus a number from the current time. The existing target is then deleted, and
            // that renamed entry is moved into the target's place.
            if (tFile.exists()) {
                String name = PathUtils.getParentPath(target) + "/" + PathUtils.getFileName(target) + (int) System.currentTimeMillis() + "/";
                SmbFile mvExists = new SmbFile(addCredentials(name));
                file.renameTo(mvExists);
                tFile.delete();
                rFile = mvExists;
            }
            rFile.renameTo(tFile);
            return true;
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        } catch (SmbException e) {
            throw new FileSystemException(e);
        }
    }

    /**
     * A missing entry gives null. A folder records its SMB type and counts its direct children as
     * folders or files, while a file gets type "File" and its size in bytes. Both kinds get
     * timestamps and access flags. The info keeps the caller's path, not the URL with credentials,
     * and NullPointerException is wrapped as well.
     */
    public static FileInfo getFileInfo(String path) throws FileSystemException {
        try {
            String url = addCredentials(path);
            SmbFile file = new SmbFile(url);
            if (!file.exists())
                return null;
            FileInfo info = new FileInfo(path);
            info.directory = file.isDirectory();
            if (info.directory) {
                info.setType(file.getType());
                final SmbFile[] files = file.listFiles();
                if (files != null) {
                    for (SmbFile file2 : files) {
                        if (file2.isDirectory()) {
                            info.folderCount++;
                        } else {
                            info.fileCount++;
                        }
                    }
                }
            } else {
                info.type = "File";
                info.size = file.length();
            }
            info.modified = file.lastModified();
            info.createdTime = file.createTime();
            info.readable = file.canRead();
            info.writable = file.canWrite();
            info.hidden = file.isHidden();
            return info;
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        } catch (SmbException e) {
            throw new FileSystemException(e);
        } catch (NullPointerException e) {
            throw new FileSystemException(e);
        }
    }

    /**
     * Every failure here returns null, including those from openStream, because the whole body
     * sits inside the catch. A missing file or an offset past the file size is first reported to
     * the current DownloadTask, if any.
     */
    public static InputStream openInputStreamAt(String path, long offset) {
        try {
            if (offset == 0)
                return openStream(path);
            String url = addCredentials(path);
            SmbFile file = new SmbFile(url);
            DownloadTask task = DownloadTask.getCurrent();
            if (!file.exists()) {
                if (task != null) {
                    task.reportError(2, new TaskResult.TaskError(path, null));
                }
                return null;
            }
            // An offset equal to the size is accepted and yields a stream that starts at the end
            // of the file.
            if (offset > file.length()) {
                if (task != null) {
                    task.reportError(10, new TaskResult.TaskError("offset > filesize", null));
                }
                return null;
            }
            // The random-access file is positioned at offset, then wrapped together with the full
            // file length.
            SmbRandomAccessFile raf = new SmbRandomAccessFile(file, "r");
            if (offset != 0) {
                raf.seek(offset);
            }
            return new SmbRandomAccessInputStream(raf, file.length());

        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Only the message of the failure is kept in the FileSystemException, not the exception
     * itself.
     */
    public static InputStream openStream(String path) throws FileSystemException {
        try {
            path = SmbFiles.addCredentials(path);
            return new SmbFileInputStream(path);
        } catch (Exception e) {
            throw new FileSystemException(e.getMessage());
        }
    }

    /**
     * Offset 0 opens a plain SmbFileOutputStream. Any other offset wraps the file in
     * SmbOffsetOutputStream.
     */
    public static OutputStream openOutputStreamAt(String path, long offset)
            throws com.manager.fs.FileSystemException {
        if (offset == 0)
            return openOutputStream(path);
        try {
            path = SmbFiles.addCredentials(path);
            SmbFile file = new SmbFile(path);
            return new SmbOffsetOutputStream(file, offset);

        } catch (Exception e) {
            throw new com.manager.fs.FileSystemException(e);
        }

    }

    public static OutputStream openOutputStream(String path) throws com.manager.fs.FileSystemException {
        try {
            path = SmbFiles.addCredentials(path);
            return new SmbFileOutputStream(path);
        } catch (Exception e) {
            throw new com.manager.fs.FileSystemException(e.getMessage());
        }
    }

    /**
     * A malformed URL is printed and gives null. The item keeps the caller's path while the
     * SmbFile carries the credentials.
     */
    public static FileItem toFileItem(String path) {
        try {
            String url = SmbFiles.addCredentials(path);
            return new SmbFileItem(new SmbFile(url), path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the item's last-modified time onto the SMB entry at path.
     */
    public static void setModified(String path, FileItem fileItem) throws FileSystemException {
        try {
            path = SmbFiles.addCredentials(path);
            final SmbFile smbFile = new SmbFile(path);
            smbFile.setLastModified(fileItem.getLastModified());
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        } catch (SmbException e) {
            throw new FileSystemException(e);
        }
    }
}
