package controlfile;

import com.manager.fs.util.FileSizeFormatter;

/**
 * One row of the daily new-file report: a folder or app, the size of its new files, and its place
 * in the report.
 */
public class DailyItem implements Comparable<DailyItem> {
    public String name;
    public long size;
    public int index;

    /**
     * Rows are numbered from 1.
     */
    public String getIndexText() {
        return String.valueOf(index + 1);
    }

    public String getSizeText() {
        return FileSizeFormatter.formatSize(size);
    }

    /**
     * Larger groups come first.
     */
    @Override
    public int compareTo(DailyItem other) {
        return Long.compare(other.size, size);
    }
}
