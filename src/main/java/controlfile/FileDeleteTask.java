/*
 * Renames or moves each given item into a target folder under the new name stored in its
 * "item_rename_new_name" extra, publishing per-item progress through the inherited progress
 * object. execute() stops at the first failed rename or on cancel, but its finally block still
 * records the items already done and, for media paths, builds lists of old entries and new file
 * paths. onPrepare() then uses those lists to update the media store, so it only does work after
 * execute() has filled selected.
 */
package controlfile;

import android.app.Activity;

import com.manager.explorer.pop.utils.ErrorUtils;
import com.manager.explorer.pop.utils.FileTransferUtils;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;
import com.manager.fs.impl.media.MediaStoreInsertException;
import com.manager.fs.impl.media.MediaStoreUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FileDeleteTask extends DownloadTask {
    /**
     * Items renamed successfully so far, in order; null until execute() starts with a non-empty
     * list.
     */
    private List<FileItem> selected;
    private List<String> dirPaths = null;
    private List<String> dirNames = null;
    private List<String> fileNames = null;
    private List<String> filePaths = null;
    private List<String> dirEntries = null;
    private List<String> fileEntries = null;
    /**
     * Starts at 1 and gains the bits from FileTypes.getMediaFlags for every file found under the
     * renamed paths; it is passed to the clipboard change notification.
     */
    private int mediaFlags = 1;
    private Activity activity;
    private List<FileItem> items;
    private String targetPath;


    public FileDeleteTask(Activity activity, List<FileItem> items, String targetPath) {
        this.activity = activity;
        this.items = items;
        this.targetPath = targetPath;
        // Joins up to five names, e.g. seven items a to g give "a , b , c , d , e , ..." while
        // exactly five give "a , b , c , d , e" because the last name adds no separator.
        StringBuilder sb = new StringBuilder();
        final int count = items.size();
        for (int i = 0; i < count; i++) {
            sb.append(items.get(i).getName());
            if (i + 1 != count) {
                sb.append(" , ");
                if (i >= 4) {
                    sb.append("...");
                    break;
                }
            }
        }
        progress.title = sb.toString();
        progress.showCount = false;
        progress.showSize = false;
        progress.showSpeed = false;
        progress.showTimeRemaining = false;
    }

    /**
     * What the progress shows the task works on, instead of the names of the items.
     */
    public void setTitle(String title) {
        progress.title = title;
    }

    public List<FileItem> getItems() {
        return items;
    }

    public String getTargetPath() {
        return targetPath;
    }

    @Override
    public boolean execute() {

        try {
            if (this.items != null && items.size() > 0) {
                selected = new LinkedList<>();
                int fileCount = this.items.size();
                progress.totalCount = fileCount;
                // Size progress counts items too, so doneSize advances by one per rename.
                progress.totalSize =  fileCount;
                publishProgress(progress);
                for (int i = 0; i < fileCount; i++) {

                    if (isCancelled()) {
                        return false;
                    }
                    FileItem item = this.items.get(i);
                    progress.message = item.getName();

                    publishProgress(progress);

                    boolean success = FileTransferUtils.rename(activity, item, (String) item.getExtra("item_rename_new_name"), targetPath, false, false);
                    // A failed rename ends the task with false at once; items after it are left
                    // untouched.
                    if (success) {
                        selected.add(item);
                        progress.doneCount = i + 1;
                        progress.doneSize = i + 1;
                        publishProgress(progress);
                    } else {
                        return false;
                    }
                }

                // Reached only when every item was renamed; sends message 0 with no payload.
                sendMessage(0, (Object) null);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception is reported as message 10000 carrying a TaskError with the exception's
            // text.
            sendMessage(10000, new TaskResult.TaskError(e.toString(), e));
            return false;
        } finally
        // Collects the paths of the processed items for the media store update in onPrepare()
            {
            // Runs after success, failure, cancel or exception alike, so items renamed before a
            // stop are still recorded; e.g. if the second of three fails, only the first is
            // processed here.
            if (selected != null && selected.size() >= 1) {
                // Only the first item's path decides whether all items get media store handling.
                final boolean isMediaPath = PathUtils.isMediaPath(selected.get(0).getPath());
                if (isMediaPath) {
                    dirPaths = new ArrayList<String>();
                    dirNames = new ArrayList<String>();
                    fileNames = new ArrayList<String>();
                    filePaths = new ArrayList<String>();
                    dirEntries = new ArrayList<String>();
                    fileEntries = new ArrayList<String>();

                    for (FileItem fileItem : selected) {
                        String srcPath = fileItem.getPath();
                        // Joins the target folder with the item's new name.
                        String copyPath = (targetPath.endsWith("/") ? targetPath : targetPath + "/") + fileItem.getExtra("item_rename_new_name");
                        // A folder's old path gets a trailing slash when its new location is a
                        // directory, so folders appear in slash form in the entry lists.
                        if (new File(copyPath).isDirectory() && !srcPath.endsWith("/")) {
                            srcPath += "/";
                        }
                        if (fileItem.getFileType().isDirectory()) {
                            dirEntries.add(srcPath);
                        } else {
                            fileEntries.add(srcPath);
                        }
                        // Walks the new location so every file under it is listed for insertion.
                        this.collectFiles(new File(copyPath), dirPaths, dirNames, fileNames, filePaths);
                    }
                }
                String dst;
                if (targetPath.endsWith("/")) dst = targetPath + "*";
                else dst = targetPath + "/" + "*";
                ClipboardHelper.getInstance().notifyChanged(dst, mediaFlags);
            }
        }

        // Reached when items is null or empty: nothing is done and no message is sent.
        return false;
    }


    @Override
    protected void onPrepare() {
        super.onPrepare();

        // Repeats execute()'s check, so the entry lists are non-null whenever they are read here.
        if (selected != null && selected.size() >= 1) {
            final boolean isMediaPath = PathUtils.isMediaPath(selected.get(0).getPath());
            if (isMediaPath) {
                try {
                    if (dirEntries.size() > 0)
                        MediaStoreUtils.removeDirectoryEntries(dirEntries);

                    if (fileEntries.size() > 0)
                        MediaStoreUtils.removeFileEntries(fileEntries);

                    // Old entries are removed before new paths are inserted; an insert failure is
                    // logged and reported through ErrorUtils instead of thrown.
                    MediaStoreUtils.insertFiles(filePaths, null);
                } catch (MediaStoreInsertException e) {
                    e.printStackTrace();
                    ErrorUtils.onMediaStoreError();
                }

            }

        }
    }

    /**
     * Recurses through directories and adds only regular files' absolute paths to fPath, OR-ing
     * each file's media flags into mediaFlags; a directory whose listing is null is skipped.
     */
    private void collectFiles(final File rootFile, List<String> dPath, List<String> dName, List<String> fName, List<String> fPath) {
        if (rootFile.isDirectory()) {
            File[] files = rootFile.listFiles();
            if (files != null) {
                for (File file : files) {
                    collectFiles(file, dPath, dName, fName, fPath);
                }
            }
        } else {
            this.mediaFlags |= FileTypes.getMediaFlags(rootFile.getAbsolutePath());
            fPath.add(rootFile.getAbsolutePath());
        }
    }
}
