package com.manager.fs;

/**
 * Attributes of an entry on an SMB server, as the jcifs library reports them; the kind of a
 * folder comes as the library's type number.
 */
public class FileInfo extends FileEntry2 {
    // The jcifs SmbFile.TYPE_* numbers.
    private static final int TYPE_FILESYSTEM = 1;
    private static final int TYPE_WORKGROUP = 2;
    private static final int TYPE_SERVER = 4;
    private static final int TYPE_SHARE = 8;
    private static final int TYPE_NAMED_PIPE = 16;
    private static final int TYPE_PRINTER = 32;
    private static final int TYPE_COMM = 64;

    public FileInfo(String path) {
        super(path);
    }

    /**
     * Names the kind of entry from its jcifs type number.
     */
    public void setType(int smbType) {
        switch (smbType) {
            case TYPE_WORKGROUP:
                type = "Workgroup";
                break;
            case TYPE_SERVER:
                type = "Server";
                break;
            case TYPE_SHARE:
                type = "Share";
                break;
            case TYPE_NAMED_PIPE:
                type = "Named pipe";
                break;
            case TYPE_PRINTER:
                type = "Printer";
                break;
            case TYPE_COMM:
                type = "Communication device";
                break;
            case TYPE_FILESYSTEM:
            default:
                type = "Folder";
                break;
        }
    }
}
