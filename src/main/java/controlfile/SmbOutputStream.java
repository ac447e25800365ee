/*
 * Wraps an smbj File as an OutputStream whose own offset field decides where each write lands on
 * the server. write(int) goes through the array write, and every smbj error comes out as an
 * IOException.
 */
package controlfile;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.smbj.share.DiskShare;
import com.hierynomus.smbj.share.File;

import java.io.IOException;
import java.io.OutputStream;
import java.util.EnumSet;

/**
 * Writes an SMB2 file from offset on. Offset 0 replaces the file (it is created or emptied);
 * any other offset keeps what is there and writes from that position.
 */
class SmbOutputStream extends OutputStream {
    private final File file;
    /**
     * Server position of the next byte; each write moves it on by the count smbj reports as
     * written.
     */
    private long offset;

    public SmbOutputStream(DiskShare share, String path, long offset) throws IOException {
        try {
            this.file = share.openFile(path, EnumSet.of(AccessMask.GENERIC_WRITE), null, SMB2ShareAccess.ALL,
                    offset == 0 ? SMB2CreateDisposition.FILE_OVERWRITE_IF : SMB2CreateDisposition.FILE_OPEN_IF, null);
        } catch (Exception e) {
            throw new IOException(e);
        }
        this.offset = offset;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        // Rejects a range past the array before any byte is sent; with length 10, offset 8 and
        // count 4 it fails.
        if (byteOffset < 0 || byteCount < 0 || byteOffset + byteCount > buffer.length) {
            throw new IOException("IndexOutOfBounds");
        }
        try {
            // Loops because smbj may write fewer bytes than asked; with count 100 and 60 written,
            // the next pass writes 40 at offset plus 60.
            while (byteCount > 0) {
                int written = (int) file.write(buffer, offset, byteOffset, byteCount);
                // A zero count would loop forever, so it stops with an error instead.
                if (written <= 0) {
                    throw new IOException("nothing written at " + offset);
                }
                offset += written;
                byteOffset += written;
                byteCount -= written;
            }
        } catch (Exception e) {
            // This also wraps the IOException thrown above, so callers get it as the cause of
            // another IOException.
            throw new IOException(e);
        }
    }

    @Override
    public void flush() throws IOException {
        try {
            file.flush();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public void close() throws IOException {
        try {
            file.close();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
