/*
 * Implements the same DataSource contract as the RandomAccessFile version, but through
 * LocalFileOps calls on the absolute path. The handle is opened lazily by the first read, seek or
 * position and kept until close() clears it; the next such call then opens it again. Size and
 * existence come from a fresh stat on every call, and the streams are opened by path, apart from
 * the handle.
 */
package com.manager.explorer.pop.app.editor;

import com.manager.fs.FileStat;
import com.manager.fs.impl.local.LocalFileOps;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalFileDataSource extends DataSource {
    private File file = null;
	private String path = null;
	/**
	 * Handle from LocalFileOps.open; null means not yet opened or already closed.
	 */
	private Object handle = null;

    public LocalFileDataSource(File file) {
        super();
        this.file = file;
        path = this.file.getAbsolutePath();
    }

    @Override
    public int read(byte buffer[], int offset, int length) {
        try {
        	if(handle == null) {
        		handle = LocalFileOps.open(path);
        		if(handle == null) {
        			throw new IOException("fail to open file.");
        		}
        	}

        	int n = LocalFileOps.read(handle, buffer, offset, length);
            // A result of zero or less is reported as end of data, so a zero-length request also
            // returns -1.
            return (n <= 0? -1 : n);
        } catch(Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    @Override
    public void seek(long offset) {
        try {
        	if(handle == null) {
        		handle = LocalFileOps.open(path);
        		if(handle == null) {
        			throw new IOException("fail to open file.");
        		}
        	}
        	LocalFileOps.seek(handle, offset, 0);
        } catch(Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    @Override
    public long position() {
        try {
        	if(handle == null) {
        		handle = LocalFileOps.open(path);
        		if(handle == null) {
        			throw new IOException("fail to open file.");
        		}
        	}
        	// Gets the current offset by seeking zero bytes with mode 1 and returning that call's
        	// result.
        	return LocalFileOps.seek(handle, 0, 1);
        } catch(Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    @Override
    public long length() {
    	FileStat stat = LocalFileOps.stat(path);
    	if(stat != null) {
            return stat.size;
    	}
    	// -1 means stat found nothing at the path.
    	return -1;
    }

    @Override
    public void close() {
    	if(handle != null) {
    		LocalFileOps.close(handle);
    		handle = null;
    	}
    }

    @Override
    public InputStream openInputStream() {
    	return LocalFileOps.openInputStream(path);
    }

    @Override
    public OutputStream openOutputStream() {
    	return LocalFileOps.openOutputStream(path);
    }

    @Override
    public boolean exists() {
    	FileStat stat = LocalFileOps.stat(path);
    	return stat != null;
    }

    @Override
    public String getPath() {
        return path;
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T {
        throw (T) e;
    }
}
