package controlfile;

import com.manager.fs.FileItem;

/**
 * Folders before files, each in the order of a sort type: 0/1 name, 2/3 type (the extension),
 * 4/5 size, 6/7 date, the odd ones descending. Equal keys fall back to the name, regardless of
 * case.
 */
public class FileComparator implements PageHost {
    private final int sortType;

    /**
     * By name, reversed when asked.
     */
    public FileComparator(boolean reverse) {
        this(reverse ? 1 : 0);
    }

    public FileComparator(int sortType) {
        this.sortType = sortType;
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
        int r;
        switch (sortType / 2) {
            case 1:
                r = extension(na).compareToIgnoreCase(extension(nb));
                break;
            case 2:
                r = Long.compare(a.getSize(), b.getSize());
                break;
            case 3:
                r = Long.compare(a.getLastModified(), b.getLastModified());
                break;
            default:
                r = 0;
                break;
        }
        if (r == 0) {
            r = na.compareToIgnoreCase(nb);
        }
        return sortType % 2 == 1 ? -r : r;
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot + 1) : "";
    }
}
