/*
 * Pastes a list of FileEntry2 entries into a target folder by handing them to CopyTask as FilePath
 * items, then acts on what arrived. After a successful run, a single pasted apk is offered for
 * install, or for uninstall and then reinstall when its package is already installed. Any other
 * paste passes the targets that now exist to FileOpenHelper.handlePastedFiles. The matchedItems
 * snapshot taken at the start of execute is shared by this follow-up and by onMessage, which reads
 * it to name the file in progress.
 */
package controlfile;

import android.app.Activity;
import android.content.DialogInterface;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.pop.utils.AppInstallChecker;
import com.manager.explorer.pop.view.utils.FileOpenHelper;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.fs.FileItem;
import com.manager.fs.FileSystem;
import com.manager.fs.FileSystemException;
import com.manager.fs.FilePath;

import java.util.ArrayList;
import java.util.List;

public class PasteTask extends CopyTask {

    private ArrayList<TransferItem> matchedItems;
    List<FileEntry2> sourceItems;
    Activity activity;
    /**
     * The target folder is resolved from its path once, before any copy starts. Auto-open of
     * progress and notifications are both switched off for this task.
     */
    public PasteTask(Activity activity, com.manager.fs.FileSystem fileSystem, List<FileEntry2> items, String targetDir) {
        super(fileSystem, toFileList(items), FileSystem.getFileItem(targetDir));
        this.activity = activity;
        this.sourceItems = items;
        progress.autoOpen = false;
        setNotificationEnabled(false);
    }

    /**
     * Each entry becomes a FilePath built from its URI, with the entry's title and path copied
     * over. The paste name is carried as the extra "item_paste_name". The result keeps input
     * order, with one item per entry.
     */
    public static List<FileItem> toFileList(List<FileEntry2> items) {
        List<FileItem> result = new ArrayList<FileItem>(items.size());
        for (FileEntry2 f : items) {
            FilePath item = new FilePath(f.getFileInfo().getUri());
            item.setName(f.getFileInfo().getTitle());
            item.setPath(f.getFileInfo().getPath());
            item.setExtra("item_paste_name", f.getPasteName());
            result.add(item);
        }
        return result;
    }

    @Override
    public boolean execute() {
        // This is a shallow copy taken before super.execute runs, so the follow-up code and
        // onMessage index the items as they stood when the run began.
        matchedItems = (ArrayList<TransferItem>) transferItems.clone();
        boolean result = super.execute();
        if(result) {
            try {
                // Only a paste of exactly one apk takes this branch. Its target is taken from
                // matchedItems.get(0), which assumes the single source maps to the first transfer
                // item. Nothing happens if that file is absent after the copy.
                if(sourceItems.size() == 1 && sourceItems.get(0).getFileInfo().isApk()){
                    final String pkg = sourceItems.get(0).getPackageInfo().packageName;
                    final String target = matchedItems.get(0).target;
                    if(FileSystem.getInstance().exists(target)) {
                        if(AppInstallChecker.isInstalled(pkg)) {
                            // The dialog is built inside runOnUiThread, and Cancel only closes it.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BaseDialog.Builder builder = new BaseDialog.Builder(activity);
                                    builder.setTitle(R.string.message_hint);
                                    builder.setMessage(activity.getString(R.string.inconsistent_signature_msg_2));
                                    builder.setPositiveButton(activity.getString(R.string.action_uninstall), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            List<String> packages = new ArrayList<String>();
                                            List<String> titles = new ArrayList<String>();
                                            packages.add(pkg);
                                            titles.add(sourceItems.get(0).getName());
                                            // Single-element lists are passed for one package and
                                            // its title. The next call asks the activity's install
                                            // helper to reinstall from target after the uninstall,
                                            // which requires activity to be a FileExplorerActivity
                                            // or the cast throws.
                                            FileOpenHelper.uninstallPackages(activity, packages, titles);
                                            ((FileExplorerActivity) activity).getApkInstallHelper().reinstallAfterUninstall(pkg, target);
                                        }
                                    });
                                    builder.setNegativeButton(activity.getString(R.string.confirm_cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.show();

                                }
                            });
                        }else {
                            // The package is not installed, so the pasted apk is handed straight
                            // to the installer.
                            FileOpenHelper.installApk(activity, target);
                        }
                    }
                }else {
                    // Targets that do not exist after the run are dropped, so a partial paste
                    // passes on only what arrived. Nothing is called when the list ends up empty.
                    List<String> targets = new ArrayList<String>();
                    for (TransferItem item : matchedItems) {
                        if (FileSystem.getInstance().exists(item.target)) {
                            targets.add(item.target);
                        }
                    }
                    if(targets.size() > 0) {
                        FileOpenHelper.handlePastedFiles(activity, targets, null);
                    }
                }
            } catch (FileSystemException e) {
                // A FileSystemException from exists() only cuts the follow-up short; the copy
                // result is still returned.
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void onMessage(int type, Object... params) {
        try {
            // For progress messages 1 and 2, the current name is the item at index doneCount, so
            // the label follows how many files are done. An index past the end or a null item is
            // swallowed by the catch, and the message still reaches CopyTask.
            if ((type == 1 || type == 2)
                    && matchedItems != null) {
                progress.currentName = matchedItems.get((int) progress.doneCount).item.getName();
            }
        } catch (Exception e) {
        }
        super.onMessage(type, params);
    }
}
