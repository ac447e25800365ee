/*
 * Presents a remote entry, described by a NetFileInfo, as a file item. Name, size, times and type
 * come from that snapshot, while exists asks StorageInfo on each call.
 */
package controlfile;

import com.manager.explorer.pop.netfs.NetFileInfo;
import com.manager.fs.AbstractFile;
import com.manager.fs.FileMode;
import com.manager.fs.FileSystemException;

public class NetFileItem extends AbstractFile {

    private NetFileInfo info = null;

    public NetFileItem(NetFileInfo fileInfo) {
        super(fileInfo.path);
        this.info = fileInfo;
        this.setName(fileInfo.name);
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }


    public void setSubtitle(String title) {
        this.subtitle = title;
    }

    @Override
    protected FileMode resolveFileMode() {
        return info.isDirectory?FileMode.DIRECTORY:FileMode.FILE;
    }

    @Override
    protected boolean isRemote() {
        return true;
    }

    @Override
    public boolean exists() {
        try {
            // Any failure becomes a FileSystemException thrown unchecked. The throw keyword only
            // satisfies the compiler, since sneakyThrow never returns.
            return StorageInfo.exists(info.path);
        }
        catch (Exception e) {
            throw sneakyThrow(new FileSystemException(e));
        }
    }

    @Override
    public long length() {
        // Size and time come from the snapshot given to the constructor and are not refreshed.
        return info.size;
    }

    @Override
    public long lastModified() {
        return info.lastModifiedTime;
    }

    @Override
    public long createdTime() {
        // Creation and access times are always 0 here.
        return 0;
    }

    @Override
    public long accessedTime() {
        return 0;
    }

    @Override
    public FileMode getFileMode() {
        // The mode is resolved once from the snapshot and then cached.
        if (fileMode == FileMode.NOT_SET)
            fileMode = resolveFileMode();

        return fileMode;
    }

    @Override
    protected boolean canWrite() {
        // Write access follows read access.
        return canRead();
    }

    @Override
    protected boolean canRead() {

        // Files are always readable; directories only when folder_type is 0 or 64.
        return !info.isDirectory || info.folder_type==0 || info.folder_type==64;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
