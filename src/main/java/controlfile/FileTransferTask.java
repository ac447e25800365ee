/*
 * Renames or moves a single file item as a cancellable task with single-step progress, then
 * updates related state. execute reports progress and performs the rename through
 * FileTransferUtils inside a TaskManager operation. On success it builds the new path, tells
 * TaskManager about the move and refreshes the clipboard helper. For local sources it lists the
 * files under the new path, which lets refreshMediaStore carry MediaStore entries from the old
 * path to the new one. onPrepare refreshes MediaStore again for directories and flags the explorer
 * for refresh on result codes 0 and 4.
 */
package controlfile;

import android.app.Activity;

import com.manager.explorer.pop.utils.ErrorUtils;
import com.manager.explorer.pop.utils.FileTransferUtils;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;
import com.manager.fs.impl.media.MediaStoreInsertException;
import com.manager.fs.impl.media.MediaStoreUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileTransferTask extends DownloadTask {

    private FileItem fileHandle = null;
    private Activity activity;

    /**
     * newPath is kept as a name that is later joined onto destination, or onto the source's parent
     * when mountPath is null.
     */
    public FileTransferTask(Activity activity,FileItem fh, String newPath,String mountPath) {
        this.activity=activity;
        this.fileHandle = fh;
        this.destination = mountPath;
        this.fileName = newPath;
        progress.title = fileHandle.getName();
        progress.showSpeed = false;
        progress.showSize = false;
        progress.showCount = false;
        progress.showTimeRemaining = false;
    }

    @Override
    public boolean execute() {
        boolean result = false;
        try {
            if (null == fileHandle) {
                return false;
            }

            // 初始化文件大小和数量
            progress.totalSize = 1;
            progress.totalCount = 1;
            publishProgress(progress);

            // Cancellation is checked only here, before the rename starts.
            if(isCancelled()){
                //任务中断
                return false;
            }

            TaskManager.getInstance().beginOperation();
            sourcePath = fileHandle.getPath();
            progress.currentName = fileHandle.getName();

            publishProgress(progress);
            result = FileTransferUtils.rename(activity,fileHandle,fileName,destination,false,false);
            if (result) {
                progress.doneSize = 1;
                progress.doneCount = 1;
                publishProgress(progress);
                // Code 0 reports success; an exception is reported below with code 10000 and a
                // TaskError.
                sendMessage(0, (Object) null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(10000, new TaskResult.TaskError(e.toString(), e));
        } finally {
            // Being in finally, this ends the TaskManager operation even when the rename throws,
            // before the result is handled.
            TaskManager.getInstance().endOperation(true);
            if (result) {
                // The new name goes into the folder the rename used: destination, or the source's
                // parent directory without one, e.g. "/sdcard/a/old.txt" with fileName "new.txt"
                // gives "/sdcard/a/new.txt".
                String dir = destination != null ? destination : PathUtils.getParentPath(sourcePath);
                targetPath = (dir.endsWith("/") ? dir : dir + "/") + fileName;
                TaskManager.getInstance().notifyMoved(fileHandle.getPath(), targetPath);
                if (PathUtils.isLocalPath(sourcePath)) {
                    fileList = new ArrayList<String>();
                    dirList = new ArrayList<String>();
                    otherList = new ArrayList<String>();
                    pathList = new ArrayList<String>();
                    // For a plain file this records only its own path; for a directory it records
                    // every file beneath it, recursively. Each visited file's media flags are ORed
                    // into mediaFlags.
                    collectFiles(new File(targetPath), fileList, dirList, otherList, pathList);
                    // listed gates refreshMediaStore, so MediaStore is touched only for local
                    // sources whose new paths were collected.
                    listed = true;
                    if (fileHandle.getFileType().isDirectory()) {
                        refreshMediaStore();
                    }
                }

                // Remote and cloud items are refreshed by path and new name, since no local
                // listing is made for them. Local items pass the handle, the full new path and the
                // collected media flags.
                if (PathUtils.isRemotePath(fileHandle.getPath()) || PathUtils.isCloudPath(fileHandle.getPath())) {
                    ClipboardHelper.getInstance().refresh(fileHandle.getPath(), fileHandle.getPath(), fileName);
                } else {
                    ClipboardHelper.getInstance().refresh(fileHandle, targetPath,mediaFlags);
                }
            }
        }
        return result;
    }

    private List<String> fileList = null;
    private List<String> dirList = null;
    private List<String> otherList = null;
    private List<String> pathList = null;
    private String sourcePath = null;
    private String targetPath = null;
    private String destination;
    private String fileName;
    private int mediaFlags = 1;
    private boolean listed = false;

    @Override
    protected void onPrepare() {
        super.onPrepare();
        if (fileHandle.getFileType().isDirectory()) {
            refreshMediaStore();
        }
        // Only codes 0 and 4 mark the explorer as needing a refresh; any other code leaves it as
        // it was.
        int status = getResult().code;
        switch (status) {
            case 0: {
                FileExplorerActivity.setNeedRefresh(true);
            }
            break;
            default: {
                if (4 == status) {
                    FileExplorerActivity.setNeedRefresh(true);
                }
            }
            break;
        }
    }

    protected void refreshMediaStore() {
        if (listed) {
            if (PathUtils.isExcludedPath(fileHandle.getRealPath())) {
                return;
            }
            final boolean isDir = fileHandle.getFileType().isDirectory();
            // refreshMediaStore can run twice, from execute for containers and from onPrepare for
            // directories, so the slash is appended only once.
            if (fileHandle.getFileType().isDirectory() && !sourcePath.endsWith("/")) {
                sourcePath += "/";
            }
            try {
                final String dirTarget = targetPath + "/";
                // The paths are compared without regard to case. For example, "/sdcard/Music/"
                // renamed to "music" in "/sdcard" gives dirTarget "/sdcard/music/", which matches,
                // so the existing entries are moved instead of being inserted and removed.
                if (null != sourcePath && isDir && sourcePath.equalsIgnoreCase(dirTarget)) {
                    MediaStoreUtils.moveEntries(sourcePath, dirTarget);
                } else {
                    // An empty directory has no file paths to insert, so the new directory is
                    // scanned instead.
                    if (fileHandle.getFileType().isDirectory() && pathList.size() == 0) {
                        MediaStoreUtils.scanDirectory(targetPath);
                    } else if (!isDir) {
                        MediaStoreUtils.insertFiles(pathList, null);
                    } else {
                        MediaStoreUtils.insertFiles(pathList, null);
                    }
                    // Entries under the old path are removed only after the new ones have been
                    // inserted.
                    if (null != sourcePath) {
                        if (isDir) {
                            MediaStoreUtils.removeDirectoryEntries(sourcePath);
                        } else {
                            MediaStoreUtils.removeFileEntries(sourcePath);
                        }
                    }
                }
            } catch (MediaStoreInsertException e) {
                // A MediaStore failure is reported but does not change the task result.
                e.printStackTrace();
                ErrorUtils.onMediaStoreError();
            }
        }
    }

    private void collectFiles(File file, List<String> fl, List<String> dl, List<String> ol, List<String> pl) {
        if (file.isDirectory()) {
            final File[] files = file.listFiles();
            if (null != files) {
                for (File f : files) {
                    collectFiles(f, fl, dl, ol, pl);
                }
            }
        } else {
            // mediaFlags starts at 1 and only gains bits here, so it ends up combining the flags
            // of every file found.
            mediaFlags |= FileTypes.getMediaFlags(file.getAbsolutePath());
            pl.add(file.getAbsolutePath());
        }
    }
}
