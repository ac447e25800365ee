package controlfile;

import com.hierynomus.msfscc.FileAttributes;
import com.hierynomus.msfscc.fileinformation.FileAllInformation;
import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation;
import com.hierynomus.protocol.commons.EnumWithValue;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;
import com.manager.fs.FileMode;

import java.util.EnumSet;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

/**
 * An entry on an SMB share, made from what jcifs (SMB1) or smbj (SMB2) reports about it. The path
 * keeps the form the caller gave (with its login); a folder's path ends in "/", so a child's path is
 * the folder path plus the child's name.
 */
public class SmbFileItem extends FileItem {

    /**
     * A jcifs entry; jcifs names end folders with "/" already.
     */
    public SmbFileItem(SmbFile file, String path) {
        boolean dir;
        try {
            dir = file.isDirectory();
            if (!dir) {
                size = file.length();
            }
            modified = file.lastModified();
        } catch (SmbException e) {
            dir = path.endsWith("/");
        }
        init(path, dir);
    }

    /**
     * An entry known only by its path, such as a server or share: no size or time.
     */
    public SmbFileItem(String path, boolean isDirectory) {
        init(path, isDirectory);
    }

    /**
     * An entry of an SMB2 folder listing.
     */
    public SmbFileItem(FileIdBothDirectoryInformation info, String path) {
        EnumSet<FileAttributes> attrs = EnumWithValue.EnumUtils.toEnumSet(info.getFileAttributes(), FileAttributes.class);
        boolean dir = attrs.contains(FileAttributes.FILE_ATTRIBUTE_DIRECTORY);
        if (!dir) {
            size = info.getEndOfFile();
        }
        modified = info.getLastWriteTime().toEpochMillis();
        init(path, dir);
    }

    /**
     * An SMB2 entry looked up by its path.
     */
    public SmbFileItem(FileAllInformation info, String path) {
        EnumSet<FileAttributes> attrs = EnumWithValue.EnumUtils.toEnumSet(
                info.getBasicInformation().getFileAttributes(), FileAttributes.class);
        boolean dir = attrs.contains(FileAttributes.FILE_ATTRIBUTE_DIRECTORY);
        if (!dir) {
            size = info.getStandardInformation().getEndOfFile();
        }
        modified = info.getBasicInformation().getLastWriteTime().toEpochMillis();
        init(path, dir);
    }

    private void init(String path, boolean dir) {
        fileMode = dir ? FileMode.DIRECTORY : FileMode.FILE;
        this.path = dir && !path.endsWith("/") ? path + "/" : path;
        // the login is left out of the name of a server item
        String p = PathUtils.removeCredentials(this.path);
        p = p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
        name = p.substring(p.lastIndexOf('/') + 1);
    }
}
