package com.manager.fs.impl.usb.fs.ntfs;

/**
 * One entry of an attribute list ($ATTRIBUTE_LIST): which attribute of a file is kept in which
 * MFT record. The entry starts with the attribute type (4 bytes) and the entry length (2 bytes).
 */
public class NtfsAttributeListEntry extends NtfsStructure {

    public NtfsAttributeListEntry(NtfsStructure list, int offset) {
        super(list, offset);
    }

    /**
     * The type of the attribute, such as 0x80 for the file's data.
     */
    public int getType() {
        return (int) getUInt32(0);
    }
}
