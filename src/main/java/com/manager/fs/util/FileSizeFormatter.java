package com.manager.fs.util;

import android.os.StatFs;

import com.manager.fs.FileItem;
import com.manager.fs.impl.pcs.PcsFile;

import java.io.Closeable;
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
}
