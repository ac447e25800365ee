package controlfile;

import java.util.ArrayList;
import java.util.List;

import jcifs.smb.FileEntry;

/**
 * What a DirectoryLister was asked to list (a host) and what it found: the entries, or the
 * Windows error code the server answered (0 for none).
 */
public class ListRequest {
    public final String host;
    public int errorCode = 0;
    private final List<FileEntry> entries = new ArrayList<FileEntry>();

    public ListRequest(String host) {
        this.host = host;
    }

    public void addEntry(FileEntry entry) {
        entries.add(entry);
    }

    public FileEntry[] getEntries() {
        return entries.toArray(new FileEntry[entries.size()]);
    }
}
