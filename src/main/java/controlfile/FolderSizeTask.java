/*
 * Walks one or more files or folders depth first and totals their sizes, file counts and folder
 * counts, plus per-media-type sizes and counts when categorizing is on. The constructors turn each
 * input item into a root FileNode and push it on a stack. execute takes nodes off that stack and
 * lists each folder. visitItem counts every entry on its folder, and accumulate adds the same
 * figures to every ancestor. Subfolder nodes become children that are pushed for later visits, so
 * after the run each node holds the totals of its own subtree.
 */
package controlfile;

import com.manager.explorer.pop.app.log.LogFileItem;
import com.manager.explorer.util.MimeUtils;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileFilter2;
import com.manager.fs.FileItem;
import com.manager.fs.FileSystem;
import com.manager.fs.impl.local.LocalFile;
import com.manager.fs.util.FileSizeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FolderSizeTask extends DownloadTask {
    /**
     * Bit flags combined into scanMode; only MODE_CATEGORIZE is tested, and it turns on the
     * per-category sums.
     */
    public static int MODE_BASIC = 0x01;
    public static int MODE_CATEGORIZE = 0x02;

    /**
     * One file or folder in the scan tree; once the scan finishes, a folder's counters hold the
     * totals for everything beneath it and a file's hold its own size.
     */
    public static class FileNode {
        public String path;
        public FileItem item;
        public long size = 0;
        public long blockSize = 0;
        public int itemCount = 0;
        public int dirCount = 0;

        public long archiveSize = 0;
        public long archiveCount = 0;
        public long videoSize = 0;
        public long videoCount = 0;
        public long audioSize = 0;
        public long audioCount = 0;
        public long imageSize = 0;
        public long imageCount = 0;
        public long appSize = 0;
        public long appCount = 0;
        public long otherSize = 0;
        public long otherCount = 0;

        /**
         * selected makes execute match a folder against the storage roots; visited is set once a
         * folder is listed, and done when the node is popped after its children.
         */
        public boolean selected = false;
        public boolean visited = false;
        public boolean done = false;
        public ArrayList<FileNode> children = new ArrayList<FileNode>();
        public FileNode parent = null;
    }

    private FileSystem fileSystem;
    private int scanMode = MODE_BASIC;
    private boolean keepTree = true;
    private boolean selectionMode = false;
    private boolean useFilter = false;

    volatile List<FileNode> roots = new ArrayList<FileNode>();

    /**
     * Depth-first work stack: a listed folder stays under its pushed children and is popped only
     * when it comes back on top with visited set.
     */
    Stack<FileNode> pendingNodes = new Stack<FileNode>();

    private int filterMode;

    /**
     * Block size is taken from the first input path and used for every item; blockSize totals are
     * kept only when useBlockSize is set.
     */
    private long blockSize = 0;
    private boolean useBlockSize = false;

    /**
     * Set by execute around each listing call so that onMessage can count items that message 11
     * delivers into the folder being listed; childrenIgnored then stops the returned list from
     * being counted a second time.
     */
    FileNode currentNode;
    boolean currentSelected;
    boolean childrenIgnored = false;

    public FolderSizeTask(FileSystem fsm, List<TransferItem> fs) {
        fileSystem = fsm;
        progress.finished = false;
        // Local or remote is judged from the first item only.
        if (fs != null && fs.size() >= 1) {
            progress.remote = !PathUtils.isLocalPath(fs.get(0).item.getDisplayPath());
        }
        // switch the progress mode
        sendMessage(10, new Object[]{
                1});

        for (int i = 0; i < fs.size(); ++i) {
            FileNode root = new FileNode();
            try {
                root.path = fs.get(i).item.getDisplayPath();
                // Virtual display paths are replaced by the item's real path.
                if (PathUtils.isVirtualPath(root.path)) {
                    root.path = fs.get(i).item.getPath();
                }
                root.item = fs.get(i).item;
            } catch (Exception e) {
                // An item whose path can't be read is left out of the roots.
                e.printStackTrace();
                continue;
            }
            roots.add(root);
            pendingNodes.push(root);
        }

        stage = 1;
        started = true;
        if (fs.size() > 0 && PathUtils.usesBlockSize(fs.get(0).item.getPath())) {
            useBlockSize = true;
            blockSize = FileSizeFormatter.getBlockSize(fs.get(0).item.getPath());
        }
    }

    /**
     * isMove only switches listings to the file system filter chosen by _filterMode, which also
     * makes onMessage ignore message 11.
     */
    public FolderSizeTask(FileSystem fsm, List<TransferItem> fs, boolean isMove, int _filterMode) {
        this(fsm, fs);
        useFilter = isMove;
        filterMode = _filterMode;
    }

    public FolderSizeTask(List<FileItem> paths, FileSystem fsm, boolean selection) {
        selectionMode = selection;
        fileSystem = fsm;
        progress.finished = false;
        if (paths != null && paths.size() >= 1) {
            progress.remote = !PathUtils.isLocalPath(paths.get(0).getDisplayPath());
        }
        // switch the progress mode
        sendMessage(10, new Object[]{
                1});

        for (int i = 0; i < paths.size(); ++i) {
            FileNode root = new FileNode();
            try {
                root.path = paths.get(i).getDisplayPath();
                root.item = paths.get(i);
                // In selection mode every root starts selected, which makes execute match it
                // against the storage roots.
                root.selected = selectionMode;
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            roots.add(root);
            pendingNodes.push(root);
        }

        stage = 1;
        started = true;
        if (paths.size() > 0 && PathUtils.usesBlockSize(paths.get(0).getPath())) {
            useBlockSize = true;
            blockSize = FileSizeFormatter.getBlockSize(paths.get(0).getPath());
        }
    }

    public FolderSizeTask(List<FileItem> paths, FileSystem fsm) {
        this(paths, fsm, false);
    }

    public void setScanMode(int scanMode) {
        this.scanMode = scanMode;
    }

    public void setKeepTree(boolean keep) {
        keepTree = keep;
    }

    public List<FileNode> getRoots() {
        return roots;
    }

    /**
     * Returns null with no roots, and with one root returns that root node itself rather than a
     * copy; otherwise returns a new node summing all roots' counters. Example: roots of 100 and
     * 250 bytes give size 350, and blockSize is summed only when block sizes are in use.
     */
    public FileNode getTotals() {
        if (roots.size() == 0) {
            return null;
        }
        if (roots.size() == 1) {
            return roots.get(0);
        }
        FileNode ret = new FileNode();
        for (int i = 0; i < roots.size(); ++i) {
            FileNode root = roots.get(i);
            ret.size += root.size;
            if (useBlockSize) {
                ret.blockSize += root.blockSize;
            }
            ret.itemCount += root.itemCount;
            ret.dirCount += root.dirCount;

            ret.archiveSize += root.archiveSize;
            ret.archiveCount += root.archiveCount;
            ret.videoSize += root.videoSize;
            ret.videoCount += root.videoCount;
            ret.audioSize += root.audioSize;
            ret.audioCount += root.audioCount;
            ret.imageSize += root.imageSize;
            ret.imageCount += root.imageCount;
            ret.appSize += root.appSize;
            ret.appCount += root.appCount;
            ret.otherSize += root.otherSize;
            ret.otherCount += root.otherCount;
        }

        return ret;
    }

    /**
     * Tests categories in the order image, video, audio, archive, then the app package kinds, so
     * the first match wins and anything unmatched lands in other; each call adds one to a count
     * and size to the matching size.
     */
    private void addByCategory(final FileNode node, final int category, final long size) {
        if (MimeUtils.isImage(category)) {
            node.imageSize += size;
            node.imageCount += 1;
        } else if (MimeUtils.isVideo(category)) {
            node.videoSize += size;
            node.videoCount += 1;
        } else if (MimeUtils.isAudio(category)) {
            node.audioSize += size;
            node.audioCount += 1;
        } else if (MimeUtils.isArchive(category)) {
            node.archiveSize += size;
            node.archiveCount += 1;
        } else if (MimeUtils.isApk(category)
                || MimeUtils.isSplitApk(category)
                || MimeUtils.isXapk(category)
                || MimeUtils.isApkBundle(category)
                || MimeUtils.isObb(category)) {
            node.appSize += size;
            node.appCount += 1;
        } else {
            node.otherSize += size;
            node.otherCount += 1;
        }
    }

    /**
     * Adds a counted entry to every ancestor of node but not to node itself, which the caller has
     * already updated. Example: a 100-byte file listed in folder b under root a adds 100 to b in
     * visitItem and 100 to a here; a folder entry only raises each ancestor's dirCount.
     */
    void accumulate(FileNode node, boolean isFolder, long size, int category) {
        // accumulate to ancestors
        FileNode current = node.parent;
        while (current != null) {
            if (isFolder) {
                current.dirCount++;
            } else {
                current.itemCount++;
                current.size += size;
                if (useBlockSize) {
                    current.blockSize += FileSizeFormatter.roundToBlock(size, blockSize);
                }

                if ((scanMode & MODE_CATEGORIZE) != 0) {
                    addByCategory(current, category, size);
                }
            }
            current = current.parent;
        }
    }

    /**
     * Counts one listed entry into its folder node current and its ancestors and advances
     * progress. Exceptions are swallowed, so a failing entry drops out of the totals while
     * counters already changed stay changed.
     */
    void visitItem(FileNode current, FileItem fsi, boolean selected) {
        try {
            progress.message = fsi.getPath();
            if (fsi.getFileType().isDirectory()) {
                // it's a folder
                current.dirCount++;
                progress.doneCount += 1;

                // Without keepTree no child node is made, so subfolders are counted but never
                // listed themselves.
                if (keepTree) {
                    FileNode folderNode = new FileNode();
                    folderNode.path = fsi.getPath();
                    folderNode.parent = current;

                    folderNode.item = fsi;
                    folderNode.selected = selected;
                    current.children.add(folderNode);
                }
                accumulate(current, true, 0, 0);
                publishProgress(progress);
            } else {
                // not a folder
                if (!shouldScan(fsi)) {
                    // report this item when it should not be scanned
                    reportSkipped(fsi);
                }
                current.itemCount++;
                progress.doneCount += 1;
                long itemSize = fsi.getSize();
                current.size += itemSize;
                if (useBlockSize) {
                    current.blockSize += FileSizeFormatter.roundToBlock(itemSize, blockSize);
                }
                // The category is computed even without MODE_CATEGORIZE because accumulate takes
                // it as an argument.
                int category = MimeUtils.getFileType(fsi.getPath());

                if ((scanMode & MODE_CATEGORIZE) != 0) {
                    addByCategory(current, category, itemSize);
                }
                progress.doneSize += itemSize;
                accumulate(current, false, itemSize, category);
                publishProgress(progress);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public boolean execute() {
        // Copy of the storage roots; in selection mode each matched root is removed, so a later
        // selected folder on the same storage is skipped.
        List<String> storages = new ArrayList<String>();
        storages.addAll(PathUtils.getStorageRoots());

        while (pendingNodes.size() > 0) {
            if (isCancelled()) {
                return false;
            }

            FileNode current = pendingNodes.peek();
            // On its second time on top all its children have been popped, so its subtree totals
            // are final.
            if (current.visited) {
                // depth-first visiting done
                current.done = true;
                pendingNodes.pop();
                continue;
            }
            boolean currentSelectionMode = current.selected;

            boolean currentAsFolder = current.item.getFileType().isDirectory();
            if (currentAsFolder) {
                if (currentSelectionMode) {
                    // A selected folder must lie on a storage root still in the list, or it is
                    // popped without being listed or marked done. Once it matches, or when it has
                    // no storage root but sits on a mounted volume, its children are no longer
                    // selected.
                    String volumeRoot = PathUtils.getStorageRoot(current.item.getPath());
                    if (volumeRoot != null) {
                        int i = 0;
                        while (i < storages.size()
                                && !volumeRoot.equals(storages.get(i))) {
                            ++i;
                        }
                        if (i >= storages.size()) {
                            // not matching selection
                            pendingNodes.pop();
                            continue;
                        }
                        // exhaust this node so that it won't match other roots
                        storages.remove(i);
                        currentSelectionMode = false;
                    } else if (PathUtils.findMountedVolume(current.item.getPath()) != null) {
                        currentSelectionMode = false;
                    }
                }
                // The folder counts itself here; its parent already counted it when the folder was
                // listed as an entry.
                current.dirCount += 1;
                publishProgress(progress);

                List<FileItem> entries;
                try {
                    currentNode = current;
                    currentSelected = currentSelectionMode;
                    childrenIgnored = false;

                    // Log items are listed as local files from their path with the default filter.
                    if (current.item instanceof LogFileItem) {
                        LocalFile localFile = new LocalFile(new File(current.item.getPath()));
                        entries = fileSystem.listFiles(localFile, true, FileFilter2.DEFAULT);
                    } else if (useFilter) {
                        entries = fileSystem.listFiles(current.item, true, fileSystem.getFilter(filterMode));
                    } else {
                        entries = fileSystem.listFiles(current.item, true, FileFilter2.DEFAULT);
                    }
                    // Skipped when message 11 already delivered the entries during the listing
                    // call.
                    if (!childrenIgnored && entries != null) {
                        for (FileItem entry : entries) {
                            visitItem(currentNode, entry, currentSelected);
                        }
                    }
                    currentNode = null;
                } catch (Exception e) {
                    // Any listing failure ends the whole scan as unsuccessful.
                    return false;
                }

                // A null listing leaves nothing to descend into; marking the node visited lets the
                // next pass pop it.
                if (entries == null) {
                    current.visited = true;
                    continue;
                }
                if (isCancelled()) {
                    publishProgress(progress);
                    return false;
                }

                // Children go on top of the parent, so they are finished before it is popped.
                for (int i = 0; i < current.children.size(); ++i) {
                    pendingNodes.push(current.children.get(i));
                }
                current.visited = true;
            } else {
                // not a folder
                if (!shouldScan(current.item)) {
                    // A rejected root file stops the whole scan with false; the default shouldScan
                    // accepts everything.
                    return false;
                }
                current.visited = true;
                current.itemCount++;
                progress.doneCount += 1;
                long itemSize = current.item.getSize();
                current.size += itemSize;
                if (useBlockSize) {
                    current.blockSize += FileSizeFormatter.roundToBlock(itemSize, blockSize);
                }
                progress.doneSize += itemSize;
                int category = MimeUtils.getFileType(current.item.getPath());
                if ((scanMode & MODE_CATEGORIZE) != 0) {
                    addByCategory(current, category, itemSize);
                }
                accumulate(current, false, itemSize, category);
                publishProgress(progress);
            }
        }

        // Message 0 goes to the base class handler once the stack is empty.
        onMessage(0, (Object) null);
        return true;
    }

    @Override
    public void onMessage(int msgId, Object... params) {
        switch (msgId) {
            case 10:
                // progress mode changed
                progress.mode = (Integer) params[0];
                publishProgress(progress);
                break;
            case 11:
                // With a filter in use, items sent with this message are ignored and the listing
                // result is counted instead.
                if (useFilter) {
                    break;
                }
                childrenIgnored = true;
                FileItem fsi = (FileItem) params[0];
                if (currentNode != null && fsi != null) {
                    visitItem(currentNode, fsi, currentSelected);
                }
                break;
            default:
                super.onMessage(msgId, params);
                break;
        }
    }

    /**
     * Hook for subclasses; here every item is accepted.
     */
    protected boolean shouldScan(FileItem fsi) {
        return true;
    }
}
