package controlfile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.manager.explorer.pop.CopyTaskListener;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;
import com.manager.fs.FileSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Deletes entries. Unless permanent is set, a local entry goes to the recycle bin of its volume;
 * an entry already in a bin, or one off local storage, is deleted for good. When an entry that
 * should have gone to the bin cannot, confirm asks the user (RecycleFailedDialog) whether to stop
 * or to delete it for good; without confirm it is deleted for good.
 */
public class FileOperation extends DownloadTask {
    private static final int CHOICE_CONTINUE = 2;
    private static final int CHOICE_STOP = 3;

    private final List<FileItem> files;
    private final boolean permanent;
    private final boolean confirm;
    private boolean showDialog = true;
    /**
     * The answer given to RecycleFailedDialog with "apply to all", or 0.
     */
    private int rememberedChoice = 0;

    /**
     * The entries are those of fileSystem: local ones, and SMB ones, which are deleted for good.
     */
    public FileOperation(FileSystem fileSystem, List<FileItem> files, boolean permanent, boolean confirm) {
        this.files = new ArrayList<FileItem>(files);
        this.permanent = permanent;
        this.confirm = confirm;
        progress.totalCount = this.files.size();
    }

    public void setListener(CopyTaskListener listener) {
        addListener(listener);
    }

    /**
     * Whether the task may show its dialogs; without them the question confirm asks is answered
     * "stop", so the entry is left where it is.
     */
    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    /**
     * The task's status: 4 once every entry is gone, 5 when it failed or was stopped.
     */
    public int getResultCode() {
        return getStatus();
    }

    @Override
    public boolean execute() {
        for (FileItem item : files) {
            if (isCancelled()) {
                return false;
            }
            String path = item.getPath();
            progress.currentPath = path;
            boolean toBin = !permanent && !PathUtils.isTrashPath(path);
            if (toBin && RecycleBin.canRecycle(path) && RecycleBin.recycle(item)) {
                done();
                continue;
            }
            if (toBin && confirm && askRecycleFailed(item) == CHOICE_STOP) {
                onCancel();
                return false;
            }
            if (!deleteForever(path)) {
                reportError(RESULT_FAILED, path);
                return false;
            }
            done();
        }
        return true;
    }

    private void done() {
        progress.doneCount++;
        publishProgress(progress);
    }

    private boolean deleteForever(String path) {
        if (PathUtils.isSmbPath(path)) {
            return SmbFsRouter.deleteFile(FileExplorerApplication.getInstance(), path);
        }
        return RecycleBin.deleteForever(new File(path));
    }

    /**
     * Asks on the main thread what to do with an entry that cannot go to the bin, and waits for
     * the answer; a choice made for all is given again without asking. Without dialogs, a window
     * to ask in, or when called on the main thread itself, the answer is stop.
     */
    private int askRecycleFailed(final FileItem item) {
        if (rememberedChoice != 0) {
            return rememberedChoice;
        }
        final Context context = FileExplorerActivity.getInstance();
        if (!showDialog || context == null || Looper.myLooper() == Looper.getMainLooper()) {
            return CHOICE_STOP;
        }
        final int[] answer = new int[]{0};
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new RecycleFailedDialog(context, item, new RecycleFailedDialog.RecycleChoiceListener() {
                    @Override
                    public void onResult(int choice, boolean applyToAll) {
                        synchronized (answer) {
                            answer[0] = choice == CHOICE_CONTINUE ? CHOICE_CONTINUE : CHOICE_STOP;
                            if (applyToAll) {
                                rememberedChoice = answer[0];
                            }
                            answer.notifyAll();
                        }
                    }
                }).show();
            }
        });
        synchronized (answer) {
            while (answer[0] == 0) {
                try {
                    answer.wait();
                } catch (InterruptedException e) {
                    return CHOICE_STOP;
                }
            }
            return answer[0];
        }
    }
}
