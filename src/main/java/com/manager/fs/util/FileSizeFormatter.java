package com.manager.fs.util;

import android.os.StatFs;

import com.manager.fs.FileItem;
import com.manager.fs.impl.pcs.PcsFile;

import com.manager.explorer.pop.FileExplorerApplication;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class FileSizeFormatter {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

    /**
     * The size in the largest unit of 1024 that keeps it at 1 or more, with one decimal above
     * bytes: 1536 gives "1.5 KB".
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
    }

    /**
     * Blocks of the volume holding path: {total blocks, available blocks, block size in bytes}.
     * A path that cannot be read gives zeros.
     */
    public static long[] getBlockStats(String path) {
        try {
            StatFs stat = new StatFs(path);
            return new long[]{stat.getBlockCountLong(), stat.getAvailableBlocksLong(), stat.getBlockSizeLong()};
        } catch (Exception e) {
            return new long[]{0, 0, 0};
        }
    }

    /**
     * The block size of the volume holding path, or 0 when it cannot be read.
     */
    public static long getBlockSize(String path) {
        return getBlockStats(path)[2];
    }

    /**
     * The space a file of this size takes in whole blocks: 5000 bytes in 4096-byte blocks take
     * 8192. A block size of 0 or less leaves the size as it is.
     */
    public static long roundToBlock(long size, long blockSize) {
        if (blockSize <= 0) {
            return size;
        }
        return (size + blockSize - 1) / blockSize * blockSize;
    }

    /**
     * Closes the stream, if any, leaving out any failure to close it.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // nothing more can be done with a stream that does not close
            }
        }
    }

    /**
     * True for a cloud drive entry its owner shares with others.
     */
    public static boolean isSharedFile(FileItem file) {
        return file instanceof PcsFile && ((PcsFile) file).isShared();
    }

    /**
     * The largest power of 1024 that is not above size (1 below 1024), the divisor that shows a
     * size in its own unit.
     */
    public static long getUnitDivisor(long size) {
        long divisor = 1;
        int unit = 0;
        while (size / divisor >= 1024 && unit < UNITS.length - 1) {
            divisor *= 1024;
            unit++;
        }
        return divisor;
    }

    /**
     * The unit of a divisor from getUnitDivisor: 1 gives "B", 1024 "KB", and so on.
     */
    public static String getUnitName(long divisor) {
        int unit = 0;
        while (divisor >= 1024 && unit < UNITS.length - 1) {
            divisor /= 1024;
            unit++;
        }
        return UNITS[unit];
    }

    /**
     * True when path holds none of the characters a file name on shared storage may not hold.
     */
    public static boolean isValidPath(String path) {
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (c < 0x20 || "\\:*?\"<>|".indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The name without its last extension: "a.tar.gz" gives "a.tar"; a name without a dot stays.
     */
    public static String stripExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The last segment of path without its extension: "/sdcard/a.zip" gives "a".
     */
    public static String getBaseName(String path) {
        return stripExtension(new File(path).getName());
    }

    /**
     * A name no earlier call gave, for a temporary file.
     */
    public static synchronized String newTempName() {
        long now = System.currentTimeMillis();
        if (now <= lastTempName) {
            now = lastTempName + 1;
        }
        lastTempName = now;
        return "tmp" + now;
    }

    private static long lastTempName = 0;

    /**
     * The file at path under the app's files folder, with the folders above it made.
     */
    public static File getAppFile(String path) {
        File file = new File(FileExplorerApplication.getInstance().getFilesDir(), path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return file;
    }

    /**
     * The file at path; a relative path is taken under the app's files folder.
     */
    public static File getFile(String path) {
        return path.startsWith("/") ? new File(path) : getAppFile(path);
    }

    /**
     * Empties the folder, leaving it in place (made when it was not there).
     */
    public static void clearDirectory(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    clearDirectory(child);
                }
                child.delete();
            }
        }
        dir.mkdirs();
    }

    /**
     * Writes everything the stream holds into the file, then closes the stream.
     */
    public static void copyToFile(InputStream input, File file) throws IOException {
        OutputStream output = null;
        try {
            output = new FileOutputStream(file);
            byte[] buffer = new byte[8 * 1024];
            int n;
            while ((n = input.read(buffer)) > -1) {
                output.write(buffer, 0, n);
            }
        } finally {
            closeQuietly(input);
            closeQuietly(output);
        }
    }
}
