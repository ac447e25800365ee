package com.manager.explorer.pop.netfs;

import com.manager.explorer.pop.FileExplorerApplication;

import java.io.File;

/**
 * STAND-IN for the cloud drives' storage services (Google Drive, Dropbox, OneDrive, the PCS net
 * disk...). Each account of each drive type keeps its files in a local folder of the running
 * app: files/cloud_drives/&lt;type&gt;/&lt;account&gt;/. Paths asked for are the drive's own paths,
 * "/" being the account's root; a path that climbs out of the account's folder finds nothing.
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
        try {
            File root = getFolder(type, account).getCanonicalFile();
            File file = (path == null || path.length() == 0 || "/".equals(path)) ? root
                    : new File(root, path).getCanonicalFile();
            if (!file.getPath().equals(root.getPath()) && !file.getPath().startsWith(root.getPath() + File.separator)) {
                return null;
            }
            return file.exists() ? file : null;
        } catch (java.io.IOException e) {
            return null;
        }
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
