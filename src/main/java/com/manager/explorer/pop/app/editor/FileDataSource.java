/*
 * Backs a DataSource with a local File, using one RandomAccessFile for positioned reads and new
 * stream objects for reading or writing the whole file. The constructor picks the access mode and
 * opens the file. If that fails the handle stays null, and read, seek and position then throw an
 * IOException. Checked exceptions leave through rethrowUnchecked, so callers get the original
 * exception without any throws clause.
 */
package com.manager.explorer.pop.app.editor;

import android.os.Build;

import com.manager.explorer.pop.DeviceInfo;
import com.manager.explorer.util.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class FileDataSource extends DataSource {
    private File file = null;
    private RandomAccessFile raf = null;
    
    public FileDataSource(File file, String mode) {
        super();
        this.file = file;
        
        // With no mode given, an existing file that cannot be written, or a restricted path on
        // Lollipop and later, is opened read-only. Otherwise "rw" is used, which creates the file
        // if it is missing.
        if(mode == null) {
            if(file.exists() && !file.canWrite()) {
                mode = "r";
            } else {
                if(DeviceInfo.getSdkInt() >= Build.VERSION_CODES.LOLLIPOP 
                        && PathUtils.isRestrictedPath(file.getAbsolutePath())) {
                    mode = "r";
                } else {
                    mode = "rw";
                }
            }
        }
        
        try {
            raf = new RandomAccessFile(file, mode);
        } catch(FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int read(byte buffer[], int offset, int length) {
        try {
            if(raf == null) {
                throw new IOException("fail to open file.");
            }
            
            // Returns -1 once the end of the file is reached.
            return raf.read(buffer, offset, length);
        } catch(Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    @Override
    public void seek(long offset) {
        try {
            if(raf == null) {
                throw new IOException("fail to open file.");
            }
            raf.seek(offset);
        } catch(Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    @Override
    public long position() {
        try {
            if(raf == null) {
                throw new IOException("fail to open file.");
            }
            return raf.getFilePointer();
        } catch(Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    @Override
    public long length() {
        try {
            long size = file.length();
            // The size comes from the File itself, so a non-empty file still reports its length
            // when the handle failed to open. Only a zero size with no handle throws.
            if(size == 0 && raf == null) {
                throw new IOException("fail to open file.");
            }
            return size;
        } catch(Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    @Override
    public void close() {
        try {
            // Closing a source that never opened does nothing; raf is not reset after closing.
            if(raf == null) {
                return;
            }
            raf.close();
        } catch(Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    @Override
    public InputStream openInputStream() {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        
        return null;
    }

    @Override
    public OutputStream openOutputStream() {
        try {
            // FileOutputStream truncates the existing content; null is returned if the file cannot
            // be opened for writing.
            return new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean exists() {
        return file.exists();
    }

    @Override
    public String getPath() {
        return file.getAbsolutePath();
    }

    /**
     * T is inferred as RuntimeException at each call site, so the compiler accepts throwing a
     * checked exception here. The return type only lets callers write "throw", which ends their
     * method as far as the compiler is concerned.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T {
        throw (T) e;
    }
}
