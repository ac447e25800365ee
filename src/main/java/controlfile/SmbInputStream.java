/*
 * Reads a file on an SMB share through the smbj library as an InputStream, starting at a given
 * file offset and stopping after a given number of bytes. Each read passes the running offset to
 * the share file. A non-negative result advances both that offset and the count of bytes read. A
 * length of 0 removes the limit, so reads continue until the share file returns a negative count.
 */
package controlfile;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.smbj.share.DiskShare;
import com.hierynomus.smbj.share.File;
import com.manager.explorer.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;

class SmbInputStream extends InputStream {
	private final File file;
	private final long length;
	/**
	 * bytesRead is measured against length, and offset is the file position used by the next read.
	 */
	private long bytesRead;
	private long offset;
	
	public SmbInputStream(DiskShare share, String path, long offset, long length) throws IOException {
		try {
			// The file is opened for reading with all share access allowed, and any failure
			// becomes a bare IOException.
			this.file = share.openFile(path, EnumSet.of(AccessMask.GENERIC_READ), null, SMB2ShareAccess.ALL,
					SMB2CreateDisposition.FILE_OPEN, null);
		} catch (Exception e) {
			throw new IOException();
		}
		
		this.offset = offset;
		this.length = length;
		this.bytesRead = 0;
		Logger.e("SMB2", "readSize:" + length);
	}
	
	@Override
	public void close() throws IOException {
		try {
			file.close();
			super.close();
		} catch (IOException e) {
			// propagate
			throw e;
		} catch (Exception e) {
			throw new IOException();
		}
	}
	
	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		Logger.e("SMB2", "byteOffset:" + byteOffset + ",byteCount:" + byteCount);
		if (byteOffset < 0 || byteCount < 0 || byteOffset + byteCount > buffer.length) {
			throw new IOException("IndexOutOfBounds");
		}

		try {
			int read = 0;
			if (length == 0) {
				read = file.read(buffer, offset, byteOffset, byteCount);
				if (read >= 0) {
					bytesRead += read;
					offset += read;
				}
				return read;
			}
			// Example: length 100 with 90 bytes read leaves 10, so a request for 64 bytes asks the
			// file for only 10. Once left reaches 0, -1 is returned without touching the file.
			long left = (length - bytesRead);
			if (left == 0) {
				Logger.e("SMB2", "left:" + left);
				return -1; // EOF
			}

			if (byteCount < left) {
				read = file.read(buffer, offset, byteOffset, byteCount);
			} else {
				read = file.read(buffer, offset, byteOffset, (int) left);
			}

			if (read >= 0) {
				bytesRead += read;
				offset += read;
			}
			Logger.e("SMB2", "readed return:" + read);
			Logger.e("SMB2", "total readed:" + bytesRead);
			return read;
		} catch (Exception e) {
			throw new IOException();
		}
	}
	
	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	@Override
	public int read() throws IOException {
		// a length of 0 means the stream has no size limit
		if (length != 0 && (length - bytesRead) == 0) {
			return -1;
		}
		
		// Reads one byte through the bounded method above and masks it to 0–255, so a byte value
		// never reads as -1.
		byte[] buffer = new byte[8];
		int result = -1;
		if (read(buffer, 0, 1) != -1) {
			result = buffer[0] & 0xff;
		}

		return result;
	}
}
