package com.manager.io.archive.sevenzip.format;

import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.xz.XZCompressorInputStream;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells an archive's format from its first bytes, whatever its name says: zip (also apk and jar),
 * 7z, rar, tar, and gzip / bzip2 / xz streams, which may hold a tar. The charset and password are
 * those the archive is to be read with.
 */
public class FormatProbe {
    public static final int UNKNOWN = 0;
    public static final int ZIP = 1;
    public static final int SEVEN_ZIP = 2;
    public static final int RAR = 3;
    public static final int TAR = 4;
    public static final int GZIP = 5;
    public static final int BZIP2 = 6;
    public static final int XZ = 7;

    private final String path;
    private final String charset;
    private final String password;
    private int format = -1;
    private boolean tarInside;

    public FormatProbe(String path, String charset, String password) {
        this.path = path;
        this.charset = charset;
        this.password = password;
    }

    /**
     * Zip, 7z and rar archives can hold encrypted entries.
     */
    public boolean supportsPassword() {
        int f = getFormat();
        return f == ZIP || f == SEVEN_ZIP || f == RAR;
    }

    /**
     * One of the format constants; UNKNOWN when the file can't be read or is none of them.
     */
    public int getFormat() {
        if (format < 0) {
            format = probe();
        }
        return format;
    }

    /**
     * True when a gzip, bzip2 or xz stream holds a tar archive (a.tar.gz ...), or the file is a
     * plain tar.
     */
    public boolean isTar() {
        getFormat();
        return format == TAR || tarInside;
    }

    private int probe() {
        byte[] head = new byte[512];
        int n;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            n = readFully(in, head);
        } catch (IOException e) {
            return UNKNOWN;
        } finally {
            closeQuietly(in);
        }
        if (n >= 4 && head[0] == 'P' && head[1] == 'K' && (head[2] == 3 || head[2] == 5 || head[2] == 7)) {
            return ZIP;
        }
        if (SevenZFile.matches(head, n)) {
            return SEVEN_ZIP;
        }
        if (n >= 6 && head[0] == 'R' && head[1] == 'a' && head[2] == 'r' && head[3] == '!' && head[4] == 0x1a && head[5] == 0x07) {
            return RAR;
        }
        int compressed = UNKNOWN;
        if (GzipCompressorInputStream.matches(head, n)) {
            compressed = GZIP;
        } else if (BZip2CompressorInputStream.matches(head, n)) {
            compressed = BZIP2;
        } else if (XZCompressorInputStream.matches(head, n)) {
            compressed = XZ;
        }
        if (compressed != UNKNOWN) {
            tarInside = holdsTar(compressed);
            return compressed;
        }
        if (TarArchiveInputStream.matches(head, n)) {
            return TAR;
        }
        return UNKNOWN;
    }

    /**
     * Unpacks the first block of the stream and looks for a tar header in it.
     */
    private boolean holdsTar(int compressed) {
        InputStream in = null;
        try {
            in = openDecompressed(path, compressed);
            byte[] block = new byte[512];
            int n = readFully(in, block);
            return TarArchiveInputStream.matches(block, n);
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * The unpacked content of a gzip, bzip2 or xz file (the whole stream, all its members).
     */
    public static InputStream openDecompressed(String path, int compressed) throws IOException {
        InputStream raw = new BufferedInputStream(new FileInputStream(path));
        try {
            switch (compressed) {
                case GZIP:
                    return new GzipCompressorInputStream(raw, true);
                case BZIP2:
                    return new BZip2CompressorInputStream(raw, true);
                case XZ:
                    return new XZCompressorInputStream(raw, true);
                default:
                    return raw;
            }
        } catch (IOException e) {
            raw.close();
            throw e;
        }
    }

    private static int readFully(InputStream in, byte[] buf) throws IOException {
        int total = 0;
        while (total < buf.length) {
            int r = in.read(buf, total, buf.length - total);
            if (r < 0) {
                break;
            }
            total += r;
        }
        return total;
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
