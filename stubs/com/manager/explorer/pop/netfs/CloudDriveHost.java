package com.manager.explorer.pop.netfs;

import com.manager.explorer.pop.FileExplorerApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * STAND-IN for the cloud drives' storage services (Google Drive, Dropbox, OneDrive, the PCS net
 * disk...). Each account of each drive type keeps its files in a local folder of the running
 * app: files/cloud_drives/&lt;type&gt;/&lt;account&gt;/. Paths asked for are the drive's own paths,
 * "/" being the account's root; a path that climbs out of the account's folder finds nothing.
 * Files written there count against the account's space (QUOTA).
 */
public class CloudDriveHost {
    /** The space each account is given, in bytes. */
    public static final long QUOTA = 15L * 1024 * 1024 * 1024;

    /**
     * The folder that holds the files of the account on a drive of this type (made when missing).
     */
    public static File getFolder(String type, String account) {
        File folder = new File(new File(new File(FileExplorerApplication.getInstance().getFilesDir(),
                "cloud_drives"), safeName(type)), safeName(account));
        folder.mkdirs();
        return folder;
    }

    private static String safeName(String s) {
        return s == null ? "_" : s.replace('/', '_').replace('\\', '_');
    }

    /**
     * The file or folder at the drive path, or null when nothing is there.
     */
    public static File find(String type, String account, String path) {
        File file = locate(type, account, path);
        return file != null && file.exists() ? file : null;
    }

    /**
     * Where the drive path is kept, whether or not anything is there yet; null when the path
     * climbs out of the account's folder.
     */
    private static File locate(String type, String account, String path) {
        try {
            File root = getFolder(type, account).getCanonicalFile();
            File file = (path == null || path.length() == 0 || "/".equals(path)) ? root
                    : new File(root, path).getCanonicalFile();
            if (!file.getPath().equals(root.getPath()) && !file.getPath().startsWith(root.getPath() + File.separator)) {
                return null;
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Makes the folder at the drive path with the folders above it; true when it is there.
     */
    public static boolean mkdirs(String type, String account, String path) {
        File folder = locate(type, account, path);
        return folder != null && (folder.isDirectory() || folder.mkdirs());
    }

    /**
     * Writes the file at the drive path, replacing what is there; its folder must exist. A write
     * that would take the account past its space fails.
     */
    public static OutputStream openOutputStream(String type, String account, String path) throws IOException {
        File file = locate(type, account, path);
        if (file == null || file.isDirectory() || !file.getParentFile().isDirectory()) {
            throw new FileNotFoundException("cannot write " + path);
        }
        final long free = QUOTA - getQuota(type, account)[1] + (file.exists() ? file.length() : 0);
        return new FilterOutputStream(new FileOutputStream(file)) {
            private long written;

            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                if (written + len > free) {
                    throw new IOException("no space left on the drive");
                }
                written += len;
                out.write(b, off, len);
            }
        };
    }

    /**
     * The entries of the folder at the drive path, or null when it is no folder.
     */
    public static File[] list(String type, String account, String path) {
        File folder = find(type, account, path);
        return folder == null || !folder.isDirectory() ? null : folder.listFiles();
    }

    /**
     * The account's space: {total, used} bytes.
     */
    public static long[] getQuota(String type, String account) {
        return new long[]{QUOTA, sizeOf(getFolder(type, account))};
    }

    private static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }
}
