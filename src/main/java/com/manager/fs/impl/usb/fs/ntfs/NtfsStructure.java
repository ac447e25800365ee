package com.manager.fs.impl.usb.fs.ntfs;

/**
 * A structure of an NTFS volume read from a buffer: its fields are little-endian values at
 * offsets from where the structure starts in the buffer.
 */
public class NtfsStructure {
    private final byte[] data;
    private final int offset;

    public NtfsStructure(byte[] data, int offset) {
        this.data = data;
        this.offset = offset;
    }

    /**
     * A structure inside another one, at offset from the start of the parent.
     */
    public NtfsStructure(NtfsStructure parent, int offset) {
        this(parent.data, parent.offset + offset);
    }

    public int getUInt8(int off) {
        return data[offset + off] & 0xff;
    }

    public int getUInt16(int off) {
        return getUInt8(off) | (getUInt8(off + 1) << 8);
    }

    public long getUInt32(int off) {
        return (getUInt16(off) | ((long) getUInt16(off + 2) << 16)) & 0xffffffffL;
    }
}
