package controlfile;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.CopyTaskListener;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.multicopy.MultiThreadCopy;
import com.manager.fs.FileItem;
import com.manager.fs.FileSystem;
import com.manager.fs.FileSystemException;
import com.manager.fs.util.FileSizeFormatter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Copies items into a folder, or moves them. It first counts what it has to copy (state 1), then
 * checks that no folder goes into itself (result 13, or 14 for a move) and that the target has
 * room (result 12, with the bytes needed and free), then copies each item under its paste name
 * ("item_paste_name") or its own name (state 2). An item already at the target is overwritten
 * (folders are merged), skipped, renamed or resumed as the user answers through a
 * CopyTaskListener; with nobody to ask it is overwritten, or skipped when TaskParams.SkipExisting
 * says so. A move renames where it can and otherwise removes the copied sources at the end
 * (state 3).
 */
public class CopyTask extends DownloadTask {
    /**
     * Local files of this size or more are copied in parallel parts.
     */
    private static final long SEGMENT_THRESHOLD = 8L * 1024 * 1024;
    private static final int SEGMENT_COUNT = 4;
    /**
     * Shortest time between two progress reports while bytes are copied.
     */
    private static final long PUBLISH_INTERVAL = 200;

    protected final FileSystem fileSystem;
    /**
     * Each item with the full path it is copied to, in the order they are copied.
     */
    protected ArrayList<TransferItem> transferItems = new ArrayList<TransferItem>();
    private final FileItem targetFolder;
    private final boolean move;
    private boolean notificationEnabled = true;
    /**
     * The answer for every later clash once "apply to all" was ticked; ACTION_NONE asks again.
     */
    private int defaultAction = FileOverwriteDialog.ACTION_NONE;
    /**
     * Sources copied by a move, removed at the end: files, and folders (parents first).
     */
    private final List<String> copiedFiles = new ArrayList<String>();
    private final List<String> copiedFolders = new ArrayList<String>();
    private final List<FileItem> movedItems = new ArrayList<FileItem>();
    private long lastPublish = 0;
    private long speedTime = 0;
    private long speedBytes = 0;

    public CopyTask(FileSystem fileSystem, List<FileItem> items, FileItem targetFolder) {
        this(fileSystem, items, targetFolder, false);
    }

    public CopyTask(FileSystem fileSystem, List<FileItem> items, FileItem targetFolder, boolean move) {
        this.fileSystem = fileSystem;
        this.targetFolder = targetFolder;
        this.move = move;
        this.pausable = true;
        String folder = targetFolder.getPath();
        if (!folder.endsWith("/")) {
            folder += "/";
        }
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            FileItem item = items.get(i);
            Object pasteName = item.getExtra("item_paste_name");
            String name = pasteName != null ? pasteName.toString() : item.getName();
            transferItems.add(new TransferItem(item, folder + name, 0));
            if (i < 5) {
                names.append(i == 0 ? "" : " , ").append(name);
            } else if (i == 5) {
                names.append(" , ...");
            }
        }
        progress.title = names.toString();
        setDescription(FileExplorerApplication.getInstance().getString(move ? R.string.action_move : R.string.action_copy));
    }

    public boolean isMove() {
        return move;
    }

    public FileItem getTargetFolder() {
        return targetFolder;
    }

    /**
     * Whether the task may be followed in the notification bar once its progress dialog is hidden.
     */
    public void setNotificationEnabled(boolean enabled) {
        notificationEnabled = enabled;
    }

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    /**
     * Takes this answer for every later clash, as when "apply to all" was ticked.
     */
    public void setDefaultAction(int action) {
        defaultAction = action;
    }

    /**
     * The items a move took away from their folder, so the clipboard can forget them.
     */
    public List<FileItem> getMovedItems() {
        synchronized (movedItems) {
            return new ArrayList<FileItem>(movedItems);
        }
    }

    /**
     * The paths the items were copied to, in order.
     */
    public List<String> getTargets() {
        List<String> targets = new ArrayList<String>();
        for (TransferItem item : transferItems) {
            targets.add(item.target);
        }
        return targets;
    }

    @Override
    public boolean execute() {
        if (startTimestamp == -1) {
            startTimestamp = System.currentTimeMillis();
        }
        try {
            progress.state = 1;
            publishProgress(progress);
            long count = 0;
            long size = 0;
            for (TransferItem item : transferItems) {
                if (isCancelled()) {
                    return false;
                }
                long[] measured = measure(item.item);
                count += measured[0];
                size += measured[1];
            }
            progress.totalCount = count;
            progress.totalSize = size;
            progress.sizeKnown = size > 0;
            putInfo("size", size);

            if (!checkSubFolders() || !checkFreeSpace()) {
                return false;
            }

            progress.state = 2;
            progress.started = true;
            speedTime = System.currentTimeMillis();
            for (int i = 0; i < transferItems.size(); i++) {
                waitWhilePaused();
                if (isCancelled()) {
                    return false;
                }
                TransferItem item = transferItems.get(i);
                String target = copyItem(item.item, item.target);
                if (target == null) {
                    return false;
                }
                item.target = target;
            }
            if (move) {
                removeSources();
            }
            progress.doneCount = progress.totalCount;
            progress.doneSize = progress.totalSize;
            progress.finished = true;
            publishProgress(progress);
            return !isCancelled();
        } catch (Exception e) {
            reportError(RESULT_FAILED, new TaskResult.TaskError(
                    FileExplorerApplication.getInstance().getString(R.string.paste_failed) + ": " + e.getMessage(), e));
            return false;
        }
    }

    /**
     * {number of entries, bytes} of the item with everything in it.
     */
    private long[] measure(FileItem item) throws FileSystemException {
        String path = item.getPath();
        if (!fileSystem.isDirectory(path)) {
            FileItem file = FileSystem.getFileItem(path);
            return new long[]{1, file != null ? file.getSize() : item.getSize()};
        }
        long[] total = {1, 0};
        for (FileItem child : fileSystem.listFiles(item, true, null)) {
            if (isCancelled()) {
                break;
            }
            long[] measured = measure(child);
            total[0] += measured[0];
            total[1] += measured[1];
        }
        return total;
    }

    /**
     * A folder cannot go into itself or into one of its own folders.
     */
    private boolean checkSubFolders() throws FileSystemException {
        String folder = withSlash(targetFolder.getPath());
        for (TransferItem item : transferItems) {
            String source = withSlash(item.item.getPath());
            if (fileSystem.isDirectory(item.item.getPath()) && folder.startsWith(source)) {
                reportError(move ? 14 : 13, new TaskResult.TaskError(null, item.item.getPath()));
                return false;
            }
        }
        return true;
    }

    /**
     * The target needs room for every byte copied; a move within the device's own storage needs
     * none.
     */
    private boolean checkFreeSpace() {
        String folder = targetFolder.getPath();
        if (!isLocal(folder) || (move && allLocal())) {
            return true;
        }
        long[] stats = FileSizeFormatter.getBlockStats(folder);
        if (stats[2] <= 0) {
            return true;
        }
        long free = stats[1] * stats[2];
        if (progress.totalSize > free) {
            reportError(12, new TaskResult.TaskError(null, new Long[]{progress.totalSize, free}));
            return false;
        }
        return true;
    }

    private boolean allLocal() {
        for (TransferItem item : transferItems) {
            if (!isLocal(item.item.getPath())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies one item, and a folder with everything in it, to target. Returns the path it went
     * to (another name when the user chose rename), the target itself when it was skipped, or
     * null when the task stops.
     */
    private String copyItem(FileItem source, String target) throws Exception {
        String sourcePath = source.getPath();
        boolean folder = fileSystem.isDirectory(sourcePath);
        boolean resume = false;
        progress.currentPath = sourcePath;
        progress.currentName = source.getName();
        publishProgress(progress);
        if (samePath(sourcePath, target)) {
            if (move) {
                addDone(source);
                return target;
            }
            target = freeName(target);
        } else if (fileSystem.exists(target)) {
            int action = askClash(source, target, folder);
            if (action == FileOverwriteDialog.ACTION_SKIP) {
                reportSkipped(source);
                addDone(source);
                return target;
            } else if (action == FileOverwriteDialog.ACTION_RENAME) {
                target = freeName(target);
            } else if (action == FileOverwriteDialog.ACTION_RESUME) {
                resume = true;
            } else if (action == FileOverwriteDialog.ACTION_OVERWRITE) {
                if (folder != fileSystem.isDirectory(target) && !delete(new File(target))) {
                    throw new FileSystemException(target);
                }
            } else {
                cancel();
                return null;
            }
        }
        if (move && !resume && isLocal(sourcePath) && isLocal(target)
                && !(folder && new File(target).exists()) && new File(sourcePath).renameTo(new File(target))) {
            addDone(source);
            synchronized (movedItems) {
                movedItems.add(source);
            }
            return target;
        }
        if (folder) {
            if (!new File(target).isDirectory() && !(isLocal(target) ? new File(target).mkdirs() : fileSystem.mkdirs(target))) {
                throw new FileSystemException(target);
            }
            synchronized (progress) {
                progress.doneCount += 1;
            }
            if (move) {
                copiedFolders.add(sourcePath);
            }
            int skipped = getSkippedItems().size();
            for (FileItem child : fileSystem.listFiles(source, true, null)) {
                waitWhilePaused();
                if (isCancelled()) {
                    return null;
                }
                if (copyItem(child, withSlash(target) + child.getName()) == null) {
                    return null;
                }
            }
            if (move && getSkippedItems().size() == skipped) {
                synchronized (movedItems) {
                    movedItems.add(source);
                }
            }
            return target;
        }
        if (!copyFile(source, target, resume)) {
            return null;
        }
        if (move) {
            copiedFiles.add(sourcePath);
            synchronized (movedItems) {
                movedItems.add(source);
            }
        }
        return target;
    }

    /**
     * Copies the bytes of one file; resume goes on after the bytes the target already holds.
     * False when the task was cancelled; a failure to read or write throws.
     */
    private boolean copyFile(FileItem source, String target, boolean resume) throws Exception {
        String sourcePath = source.getPath();
        FileItem file = FileSystem.getFileItem(sourcePath);
        long length = file != null ? file.getSize() : source.getSize();
        long offset = 0;
        if (resume) {
            FileItem existing = FileSystem.getFileItem(target);
            offset = existing != null ? existing.getSize() : 0;
            synchronized (progress) {
                progress.doneSize += offset;
            }
        }
        boolean copied;
        if (offset == 0 && length >= SEGMENT_THRESHOLD && isLocal(sourcePath) && isLocal(target)) {
            copied = MultiThreadCopy.copy(this, sourcePath, target, length, SEGMENT_COUNT);
            if (!copied && !isCancelled()) {
                throw new FileSystemException(sourcePath);
            }
            sendMessage(1, Long.valueOf(1), sourcePath);
        } else {
            copied = fileSystem.copyFile(this, sourcePath, target, offset);
        }
        if (copied && isLocal(sourcePath) && isLocal(target)) {
            new File(target).setLastModified(new File(sourcePath).lastModified());
        }
        return copied && !isCancelled();
    }

    /**
     * The answer for an item already at target: one of the FileOverwriteDialog actions.
     */
    private int askClash(FileItem source, String target, boolean folder) {
        if (defaultAction != FileOverwriteDialog.ACTION_NONE && (defaultAction != FileOverwriteDialog.ACTION_RESUME
                || folder || canResume(source, target))) {
            return folder && defaultAction == FileOverwriteDialog.ACTION_RESUME
                    ? FileOverwriteDialog.ACTION_OVERWRITE : defaultAction;
        }
        List<CopyTaskListener> askers = getListeners(CopyTaskListener.class);
        if (askers.isEmpty()) {
            TaskParams.SkipExisting skip = getParam(TaskParams.SkipExisting.class);
            return skip != null && skip.skip ? FileOverwriteDialog.ACTION_SKIP : FileOverwriteDialog.ACTION_OVERWRITE;
        }
        FileItem existing = FileSystem.resolve(target);
        FileItem sourceFile = FileSystem.getFileItem(source.getPath());
        if (sourceFile == null) {
            sourceFile = source;
        }
        return askers.get(0).onFileExists(this, sourceFile, existing, !folder && canResume(source, target));
    }

    /**
     * Whether the file at target looks like a stopped copy of the file source.
     */
    private boolean canResume(FileItem source, String target) {
        FileItem existing = FileSystem.resolve(target);
        FileItem sourceFile = FileSystem.getFileItem(source.getPath());
        if (sourceFile == null) {
            sourceFile = source;
        }
        return !existing.getFileType().isDirectory()
                && existing.getSize() > 0 && existing.getSize() < sourceFile.getSize()
                && isPartOf(target, source.getPath(), existing.getSize());
    }

    /**
     * True when the local file part looks like the start of the local file whole, as a copy that
     * stopped leaves it: its first and last bytes (up to 64 KB each) are those of whole.
     */
    private static boolean isPartOf(String part, String whole, long length) {
        if (!isLocal(part) || !isLocal(whole)) {
            return false;
        }
        int block = (int) Math.min(length, 64 * 1024);
        try {
            RandomAccessFile a = new RandomAccessFile(part, "r");
            RandomAccessFile b = new RandomAccessFile(whole, "r");
            try {
                for (long offset : new long[]{0, length - block}) {
                    byte[] x = new byte[block];
                    byte[] y = new byte[block];
                    a.seek(offset);
                    a.readFully(x);
                    b.seek(offset);
                    b.readFully(y);
                    if (!Arrays.equals(x, y)) {
                        return false;
                    }
                }
                return true;
            } finally {
                a.close();
                b.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The first free name beside path: "a.txt" becomes "a (1).txt", then "a (2).txt".
     */
    private String freeName(String path) throws FileSystemException {
        String folder = path.substring(0, path.lastIndexOf('/') + 1);
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            String candidate = folder + base + " (" + i + ")" + ext;
            if (!fileSystem.exists(candidate)) {
                return candidate;
            }
        }
    }

    /**
     * Counts the item, and everything in it, as done.
     */
    private void addDone(FileItem item) throws FileSystemException {
        long[] measured = measure(item);
        synchronized (progress) {
            progress.doneCount += measured[0];
            progress.doneSize += measured[1];
        }
        publishProgress(progress);
    }

    /**
     * The end of a move: the copied source files go, then their folders once they are empty. A
     * source that is still there afterwards has not moved, and stays on the clipboard.
     */
    private void removeSources() throws FileSystemException {
        progress.state = 3;
        progress.deleteTotal = copiedFiles.size() + copiedFolders.size();
        progress.deleteCompleted = 0;
        publishProgress(progress);
        for (String path : copiedFiles) {
            fileSystem.delete(path);
            progress.deleteCompleted++;
            publishProgress(progress);
        }
        for (int i = copiedFolders.size() - 1; i >= 0; i--) {
            String path = copiedFolders.get(i);
            if (isLocal(path)) {
                File folder = new File(path);
                String[] left = folder.list();
                if (left != null && left.length == 0) {
                    folder.delete();
                }
            } else if (fileSystem.listFiles(path, true).isEmpty()) {
                fileSystem.delete(path);
            }
            progress.deleteCompleted++;
            publishProgress(progress);
        }
        synchronized (movedItems) {
            Iterator<FileItem> moved = movedItems.iterator();
            while (moved.hasNext()) {
                if (fileSystem.exists(moved.next().getPath())) {
                    moved.remove();
                }
            }
        }
    }

    /**
     * Counts the copied bytes (2: bytes, path) and files (1: count, path), works out the speed
     * and reports the progress now and then; a paused task waits here.
     */
    @Override
    public void onMessage(int msgId, Object... params) {
        if (msgId == 1 || msgId == 2) {
            boolean publish;
            synchronized (progress) {
                long now = System.currentTimeMillis();
                if (msgId == 1) {
                    progress.doneCount += (Long) params[0];
                } else {
                    long bytes = (Long) params[0];
                    progress.doneSize += bytes;
                    speedBytes += bytes;
                    if (now - speedTime >= 1000) {
                        progress.speed = (int) (speedBytes * 1000 / (now - speedTime));
                        speedTime = now;
                        speedBytes = 0;
                    }
                }
                progress.currentPath = (String) params[1];
                publish = msgId == 1 || now - lastPublish >= PUBLISH_INTERVAL;
                if (publish) {
                    lastPublish = now;
                }
            }
            if (publish) {
                publishProgress(progress);
            }
            waitWhilePaused();
            return;
        }
        super.onMessage(msgId, params);
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!delete(child)) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    private static boolean samePath(String a, String b) {
        return withSlash(a).equals(withSlash(b));
    }

    private static String withSlash(String path) {
        return path.endsWith("/") ? path : path + "/";
    }

    private static boolean isLocal(String path) {
        return path != null && path.startsWith("/");
    }
}
