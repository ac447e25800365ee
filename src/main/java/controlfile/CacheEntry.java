package controlfile;

import com.manager.fs.FileItem;
import com.manager.fs.FileMode;
import com.manager.fs.impl.local.LocalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A folder or file the analysis measured, with the size it found and whether the user picked it
 * (an app's cache folders are picked for cleaning). A folder lists its children from the disk.
 */
public class CacheEntry extends FileItem {
    private boolean selected;

    public CacheEntry(String path, long size, boolean directory) {
        setPath(path);
        setName(new File(path).getName());
        setSize(size);
        setFileMode(directory ? FileMode.DIRECTORY : FileMode.FILE);
        setModified(new File(path).lastModified());
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The path without the trailing "/" a folder's analysis path carries.
     */
    public String getAbsolutePath() {
        String p = getPath();
        return p != null && p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    /**
     * The entries inside this folder; none for a file.
     */
    public List<FileItem> getChildren() {
        List<FileItem> children = new ArrayList<FileItem>();
        File[] list = new File(getAbsolutePath()).listFiles();
        if (list != null) {
            for (File f : list) {
                children.add(new LocalFile(f));
            }
        }
        return children;
    }
}
