package controlfile;

import com.manager.fs.util.FileSizeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The daily new-file report: its rows, the total size and number of new files, the storage size,
 * and the chart's share of each row in percent.
 */
public class DailyReportData {
    public long newFileSize;
    public int fileCount;
    public long totalSpace;
    public boolean hasNewFiles;
    public float[] percentages;
    private List<DailyItem> items = new ArrayList<DailyItem>();

    public void setItems(List<DailyItem> items) {
        this.items = items;
    }

    public List<DailyItem> getItems() {
        return items;
    }

    public String getSizeText() {
        return FileSizeFormatter.formatSize(newFileSize);
    }

    public int getFileCount() {
        return fileCount;
    }
}
