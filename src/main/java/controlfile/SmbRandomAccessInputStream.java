/*
 * Exposes a jcifs random-access file as an InputStream capped at the given length, with the file's
 * own pointer as the read position. Reads, skips and available() all measure against length minus
 * that pointer.
 */
package controlfile;

import java.io.IOException;
import java.io.InputStream;

import jcifs.smb.SmbRandomAccessFile;

/**
 * Reads a jcifs random-access file from where it was positioned up to its length.
 */
public class SmbRandomAccessInputStream extends InputStream {
    private final SmbRandomAccessFile file;
    private final long length;

    public SmbRandomAccessInputStream(SmbRandomAccessFile file, long length) {
        this.file = file;
        this.length = length;
    }

    @Override
    public int read() throws IOException {
        if (file.getFilePointer() >= length) {
            return -1;
        }
        return file.read();
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        long left = length - file.getFilePointer();
        if (left <= 0) {
            return -1;
        }
        // Caps the read so it never crosses length; with 10 bytes left and count 4096, only 10 are
        // asked for.
        if (count > left) {
            count = (int) left;
        }
        return file.read(buffer, offset, count);
    }

    @Override
    public long skip(long n) throws IOException {
        long pos = file.getFilePointer();
        // A negative n skips nothing and the target is clamped to length, so the result may be
        // less than n.
        long target = Math.min(length, pos + Math.max(0, n));
        file.seek(target);
        return target - pos;
    }

    @Override
    public int available() throws IOException {
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0, length - file.getFilePointer()));
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
