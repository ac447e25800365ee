package controlfile;

import com.manager.fs.FileItem;

/**
 * Folders before files, each by name regardless of case; reversed when asked.
 */
public class FileComparator implements PageHost {
    private final boolean reverse;

    public FileComparator(boolean reverse) {
        this.reverse = reverse;
    }

    @Override
    public int compare(FileItem a, FileItem b) {
        boolean da = a.getFileType().isDirectory();
        boolean db = b.getFileType().isDirectory();
        if (da != db) {
            return da ? -1 : 1;
        }
        String na = a.getName() == null ? "" : a.getName();
        String nb = b.getName() == null ? "" : b.getName();
        int r = na.compareToIgnoreCase(nb);
        return reverse ? -r : r;
    }
}
