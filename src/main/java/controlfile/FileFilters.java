package controlfile;

import com.manager.fs.FileFilter2;
import com.manager.fs.FileItem;

/**
 * Filters of the advanced search: a range of sizes or of modification times.
 */
public class FileFilters {

    /**
     * A range with both bounds inclusive; -1 on either side means no limit there.
     */
    public static class RangeFilter {
        public long minValue = -1;
        public long maxValue = -1;

        public RangeFilter() {
        }

        public RangeFilter(long minValue, long maxValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
        }

        public boolean inRange(long value) {
            return (minValue < 0 || value >= minValue) && (maxValue < 0 || value <= maxValue);
        }
    }

    /**
     * Files whose size in bytes lies in the range; a folder has no size of its own and never
     * passes.
     */
    public static class SizeFilter extends RangeFilter implements FileFilter2 {
        public SizeFilter(long minValue, long maxValue) {
            super(minValue, maxValue);
        }

        @Override
        public boolean accept(FileItem item) {
            return !item.getFileType().isDirectory() && inRange(item.getSize());
        }
    }

    /**
     * Entries last modified in the range, in epoch milliseconds.
     */
    public static class DateFilter extends RangeFilter implements FileFilter2 {
        public DateFilter(long minValue, long maxValue) {
            super(minValue, maxValue);
        }

        @Override
        public boolean accept(FileItem item) {
            return inRange(item.getLastModified());
        }
    }
}
