package controlfile;

import java.io.IOException;
import java.io.OutputStream;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbRandomAccessFile;

/**
 * Writes a jcifs file from the given offset on, keeping what is before it; used to resume an
 * upload.
 */
public class SmbOffsetOutputStream extends OutputStream {
    private final SmbRandomAccessFile file;

    public SmbOffsetOutputStream(SmbFile smbFile, long offset) throws IOException {
        file = new SmbRandomAccessFile(smbFile, "rw");
        file.seek(offset);
    }

    @Override
    public void write(int b) throws IOException {
        file.write(b);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        file.write(buffer, offset, count);
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
