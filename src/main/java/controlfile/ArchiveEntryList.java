package controlfile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What an archive task is to pack: each selected file or folder, with everything in a folder,
 * under its name in the archive (the path below the folder the selection is in). It counts the
 * files and their bytes as they are added, and stops walking when the task is cancelled.
 */
public class ArchiveEntryList {
    private final TaskProgress progress;
    private final List<Entry> entries = new ArrayList<Entry>();
    private int count = 0;
    private long totalSize = 0;

    /**
     * A file or folder and its name in the archive; folder names end with "/".
     */
    public static class Entry {
        public final File file;
        public final String name;

        Entry(File file, String name) {
            this.file = file;
            this.name = name;
        }
    }

    public ArchiveEntryList(TaskProgress progress) {
        this.progress = progress;
    }

    /**
     * Adds the file, or the folder with everything in it, at the top of the archive.
     */
    public void add(File file) {
        add(file, file.getName());
    }

    private void add(File file, String name) {
        if (progress != null && progress.isCancelled()) {
            return;
        }
        if (file.isDirectory()) {
            entries.add(new Entry(file, name + "/"));
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    add(child, name + "/" + child.getName());
                }
            }
        } else {
            // a file that is gone stays in, so that writing it tells what is missing
            entries.add(new Entry(file, name));
            count++;
            totalSize += file.length();
        }
    }

    /**
     * The files (not folders) added.
     */
    public int getCount() {
        return count;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * The files and folders in the order they were found, each folder before what is in it.
     */
    public List<Entry> getEntries() {
        return entries;
    }
}
