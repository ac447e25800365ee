package controlfile;

import com.manager.explorer.view.FileTransferPage;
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

    public FileItem2(File file) {
        super(file);
    }
}
