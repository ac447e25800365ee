package controlfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds the folder tree of a scan from the folders the walker reports, in any order. A folder is
 * complete once all its sub-folders are; its counts and size then hold everything below it and
 * are added to its parent. Paths of folders end with "/".
 */
public class FileCollector {
    private final ConcurrentHashMap<String, DirectoryResult> nodes = new ConcurrentHashMap<String, DirectoryResult>();
    private final Map<String, DirectoryResult> roots = new LinkedHashMap<String, DirectoryResult>();
    private final List<String> rootPaths = new ArrayList<String>();
    /** Sub-folders of a reported folder that are not complete yet. */
    private final Map<String, Integer> pending = new HashMap<String, Integer>();
    /**
     * What complete sub-folders add to a folder not reported yet: files, folders, size and how many
     * sub-folders they are.
     */
    private final Map<String, long[]> early = new HashMap<String, long[]>();
    private volatile boolean stopped;

    public synchronized void reset() {
        nodes.clear();
        roots.clear();
        rootPaths.clear();
        pending.clear();
        early.clear();
        stopped = false;
    }

    public synchronized void setRoots(List<String> paths) {
        for (String path : paths) {
            rootPaths.add(toKey(path));
        }
    }

    /**
     * After the scan ended nothing more is taken in.
     */
    public void stop() {
        stopped = true;
    }

    public synchronized void add(ScanResult result) {
        if (stopped || result == null || result.isEndMarker() || result.getPath() == null) {
            return;
        }
        String key = toKey(result.getPath());
        DirectoryResult node = new DirectoryResult(nodes, key, result.getFileCount(),
                result.getFolderCount(), result.getSize());
        nodes.put(key, node);
        if (rootPaths.contains(key)) {
            roots.put(key, node);
        }
        int left = result.getFolderCount();
        long[] sums = early.remove(key);
        if (sums != null) {
            node.addCounts((int) sums[0], (int) sums[1], sums[2]);
            left -= (int) sums[3];
        }
        pending.put(key, left);
        if (left <= 0) {
            complete(key, node);
        }
    }

    private void complete(String key, DirectoryResult node) {
        node.setComplete(true);
        pending.remove(key);
        if (rootPaths.contains(key)) {
            return;
        }
        String parentKey = parentKey(key);
        if (parentKey == null) {
            return;
        }
        DirectoryResult parent = nodes.get(parentKey);
        if (parent == null) {
            long[] sums = early.get(parentKey);
            if (sums == null) {
                sums = new long[4];
                early.put(parentKey, sums);
            }
            sums[0] += node.getFileCount();
            sums[1] += node.getFolderCount();
            sums[2] += node.getTotalSize();
            sums[3]++;
            return;
        }
        parent.addCounts(node.getFileCount(), node.getFolderCount(), node.getTotalSize());
        Integer left = pending.get(parentKey);
        if (left != null) {
            int now = left - 1;
            pending.put(parentKey, now);
            if (now <= 0) {
                complete(parentKey, parent);
            }
        }
    }

    /**
     * The root folders of the scan by path.
     */
    public synchronized Map<String, DirectoryResult> getResults() {
        return new LinkedHashMap<String, DirectoryResult>(roots);
    }

    public DirectoryResult getNode(String path) {
        return path == null ? null : nodes.get(toKey(path));
    }

    /**
     * Drops deleted files and folders from the tree and takes them off every folder above them.
     */
    public synchronized void remove(List<RemovedEntry> items) {
        if (items == null) {
            return;
        }
        for (RemovedEntry entry : items) {
            String key = entry.directory ? toKey(entry.path) : entry.path;
            String parentKey = parentKey(entry.directory ? key : toKey(entry.path));
            int files = entry.fileCount;
            int folders = entry.folderCount;
            long size = entry.size;
            if (entry.directory) {
                DirectoryResult gone = nodes.get(key);
                if (gone != null) {
                    files = gone.getFileCount();
                    folders = gone.getFolderCount() + 1;
                    size = gone.getTotalSize();
                }
                for (String p : new ArrayList<String>(nodes.keySet())) {
                    if (p.startsWith(key)) {
                        nodes.remove(p);
                    }
                }
            }
            DirectoryResult parent = parentKey == null ? null : nodes.get(parentKey);
            if (parent != null) {
                for (FileItem child : new ArrayList<FileItem>(parent.getChildren())) {
                    String childPath = child.getPath();
                    if (childPath.equals(key) || childPath.equals(entry.path)) {
                        parent.removeChild(child);
                        break;
                    }
                }
            }
            String up = parentKey;
            while (up != null) {
                DirectoryResult n = nodes.get(up);
                if (n != null) {
                    n.addCounts(-files, -folders, -size);
                }
                if (rootPaths.contains(up)) {
                    break;
                }
                up = parentKey(up);
            }
        }
    }

    private static String toKey(String path) {
        return path.endsWith("/") ? path : path + "/";
    }

    /**
     * "/a/b/c/" and "/a/b/c" give "/a/b/"; "/" has none.
     */
    private static String parentKey(String path) {
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        int slash = p.lastIndexOf('/');
        if (slash < 0 || p.length() == 0) {
            return null;
        }
        return p.substring(0, slash + 1);
    }
}
