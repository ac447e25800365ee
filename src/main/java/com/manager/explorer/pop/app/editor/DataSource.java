package com.manager.explorer.pop.app.editor;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Random access to the bytes of a file being edited, for reading a large file a part at a time,
 * and streams to read or write it whole. Failures of read and seek are thrown unchecked.
 */
public abstract class DataSource {

    /**
     * Reads up to length bytes at the current position; -1 at the end.
     */
    public abstract int read(byte buffer[], int offset, int length);

    public abstract void seek(long offset);

    public abstract long position();

    public abstract long length();

    public abstract void close();

    public abstract InputStream openInputStream();

    public abstract OutputStream openOutputStream();

    public abstract boolean exists();

    public abstract String getPath();
}
