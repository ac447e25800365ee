package controlfile;

import com.manager.explorer.view.FileTransferPage;
import com.manager.fs.FileSystemException;
import com.manager.fs.impl.local.LocalFile;

import java.io.File;

/**
 * LocalFile carrying per-row display state in public mutable fields that callers set directly.
 */
public class FileItem2 extends LocalFile{
    public String displayName;
    public int fileType;
    public boolean selected;
    public long fileSize;
    public boolean hidden;
    public FileTransferPage.SelectionListener iconBadge;
    public int statusCode;
    /**
     * When the transfer this row stands for happened; its record is found by path and this time.
     */
    public long transferTime;

    public FileItem2(File file) {
        super(file);
    }

    /**
     * Whether the file is still there.
     */
    public boolean exists() throws FileSystemException {
        return new File(getPath()).exists();
    }
}
