/*
 * Base selector for choosing backup folders. It records edits as differences from the folders
 * already stored, not as the full selection. loadFoldersAsync lists a category off the UI thread,
 * groups the files by parent folder with an item_count extra, sorts the folders, and posts them to
 * the page, where pending edits are cleared. Taps and long-presses go through selectFolder and
 * toggleItem, which record edits in addedItems and removedItems and enforce a folder cap through
 * canSelectMore. loadExistingSelection marks stored folders plus edits carried in AutoBackupState,
 * and saveAndFinish writes the edits to BackupFolderDao, returns the new count as the activity
 * result and finishes the activity.
 */
package controlfile;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.ui.autobackup.activity.AutoBackupState;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.BackgroundExecutor;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.view.ConfirmExplorerPage;
import com.manager.explorer.view.ExplorerPage;
import com.manager.explorer.view.FeaturedGridViewWrapper;
import com.manager.fs.FileItem;
import com.manager.fs.FilePath;
import com.manager.fs.FileSystem;
import com.manager.fs.FileSystemException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public abstract class AutoBackupFolderSelector implements AutoBackupSelectorContract {

    /**
     * The page shown; several methods cast it to ConfirmExplorerPage, so callers of those must
     * pass that subtype.
     */
    private final ExplorerPage listView;

    /**
     * Number of folders stored for the current backup type; set by loadExistingSelection or
     * subclasses and adjusted when edits are saved.
     */
    protected int backedUpCount;

    /**
     * Pending edits against the stored set. toggleItem cancels an opposite entry before adding
     * one, so the same item is not kept in both lists.
     */
    private final List<FileItem> removedItems = new ArrayList<>();
    private final List<FileItem> addedItems = new ArrayList<>();

    public AutoBackupFolderSelector(ExplorerPage explorerPage) {
        listView = explorerPage;
    }

    protected void loadFoldersAsync(String category) {
        BackgroundExecutor.execute(() -> loadFolders(category));
    }

    private void loadFolders(final String category) {
        List<FileItem> list;
        try {
            // A listing failure is treated as an empty category, which yields an empty folder list
            // rather than an error.
            list = FileSystem.getInstance().listFiles(new FilePath(category), true, null);
        } catch (FileSystemException e) {
            list = new ArrayList<>();
        }

        // Groups files by parent path. For example, /a/1.jpg, /a/2.jpg and /b/3.jpg give two
        // folders: /a with item_count 2 and /b with item_count 1.
        Map<String, FilePath> map = new HashMap<>();
        List<FileItem> filePaths = new ArrayList<>();
        for (FileItem item : list) {
            String parentPath = PathUtils.getParentPath(item.getPath());
            // Files whose parent folder is restricted are dropped, so such folders never appear in
            // the list.
            if (PathUtils.isRestrictedPath(parentPath)) {
                continue;
            }
            if (map.containsKey(parentPath)) {
                FilePath origin = map.get(parentPath);
                //noinspection ConstantConditions
                origin.setExtra("item_count", (Integer) origin.getExtra("item_count") + 1);
            } else {
                FilePath filePath = new FilePath(parentPath);
                filePath.setExtra("item_count", 1);
                map.put(parentPath, filePath);
                filePaths.add(filePath);
                // The subclass hook runs once per distinct folder, on the background thread,
                // before sorting.
                onFolderSelected(filePath);
            }
        }
        Collections.sort(filePaths, ((ConfirmExplorerPage) listView).getComparator());
        // The sorted list is handed to the UI thread because setItems and showContent touch views.
        listView.getRootView().post(() -> onFoldersLoaded(filePaths));
    }

    protected void onFolderSelected(FileItem item) {

    }

    @Override
    public void onFoldersUpdated(List<FileItem> list) {

    }

    private void onFoldersLoaded(List<FileItem> items) {
        refreshList(items);
    }

    private void refreshList(List<FileItem> items) {
        listView.showContent();
        // A fresh list drops any pending edits, so selections made before a reload are lost.
        addedItems.clear();
        removedItems.clear();
        listView.setItems(items);
    }

    @Override
    public boolean onItemClick(RecyclerView parent, View view, int position) {
        return false;
    }

    @Override
    public boolean onItemSelected(RecyclerView parent, View view, int position, boolean selected, boolean fromInteractive) {
        // The folder cap is 5 here; ChooseFolderSelector overrides this with 10.
        selectFolder(5, position);
        return true;
    }

    protected void selectFolder(int maxCount, int position) {
        // Acts only on the first pick, which turns selection mode on; once the page is in
        // selection mode this does nothing.
        if (!listView.isSelectionMode()) {
            // A true result means the cap is already reached. For example, with 5 stored folders
            // and no edits, 5 >= 5 shows the toast.
            if (canSelectMore(maxCount)) {
                ToastHelper.show(listView.getContext(), listView.getContext().getString(R.string.auto_backup_up_to_n_folders, maxCount), Toast.LENGTH_SHORT);
                return;
            }
            FileItem item = listView.getItem(position);
            if (item == null) {
                return;
            }

            if (PathUtils.isRestrictedPath(item.getPath())) {
                ToastHelper.show(R.string.operation_not_supported_message);
                return;
            }

            listView.setSelectionMode(true);
            // The item is recorded as added before its row is toggled, so it counts toward the cap
            // straight away.
            addedItems.add(item);
            listView.toggleSelection(position);
        }
    }

    @Override
    public void onCheckToggled(FeaturedGridViewWrapper.GridViewHolder listener, int selected) {

    }

    @Override
    public void updateConfirmButton() {
        ConfirmExplorerPage confirmView = (ConfirmExplorerPage) listView;
        TextView btnConfirm = confirmView.getConfirmButton();
        btnConfirm.setEnabled(true);
        // No selected folders disables the button and shows a hint; otherwise the button text
        // shows the selected count.
        if (listView.getSelectedCount() == 0) {
            btnConfirm.setText(R.string.at_least_one_folder);
            btnConfirm.setEnabled(false);
        } else {
            btnConfirm.setText(listView.getContext().getString(R.string.confirm_size, listView.getSelectedCount()));
        }
    }

    @Override
    public boolean onItemLongClick(FeaturedGridViewWrapper.GridViewHolder holder, int position) {
        return toggleItem(position, 5);
    }

    /**
     * Returns true when it rejects the change after a toast (cap reached or restricted path), and
     * false after recording it. Deselecting cancels a pending add if one exists, otherwise it
     * marks a stored folder as removed. Selecting does the reverse. The cap is checked only when
     * selecting, and list removal relies on FileItem equality.
     */
    protected boolean toggleItem(int position, int maxCount) {
        boolean selected = listView.isSelected(position);
        if (!selected && canSelectMore(maxCount)) {
            ToastHelper.show(listView.getContext(), listView.getContext().getString(R.string.auto_backup_up_to_n_folders, maxCount), Toast.LENGTH_SHORT);
            return true;
        }
        FileItem item = listView.getItems().get(position);
        if (PathUtils.isRestrictedPath(item.getPath())) {
            ToastHelper.show(R.string.operation_not_supported_message);
            return true;
        }
        if (selected) {
            if (!addedItems.remove(item)) {
                removedItems.add(item);
            }
        } else {
            if (!removedItems.remove(item)) {
                addedItems.add(item);
            }
        }
        return false;
    }

    // True once the resulting folder count has reached the given limit.
    @Override
    public boolean canSelectMore(int maxCount) {
        // Example: 3 stored, 2 added and 1 removed with a cap of 5 gives 3 + 2 - 1 = 4, which is
        // below 5, so one more selection is allowed.
        return (addedItems.size() + backedUpCount - removedItems.size()) >= maxCount;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Pages that list a library start loading it at once.
     */
    @Override
    public void initialize() {
        loadData();
    }

    /**
     * The button under the list saves the choice of the pages that have one.
     */
    @Override
    public void saveSelection() {
        onActionButtonClick();
    }

    /**
     * The button under the list tells how many folders are chosen.
     */
    @Override
    public void updateActionButton() {
        updateConfirmButton();
    }

    /**
     * Removals run first, deleting by path and type, then all additions are written in one batch.
     * The count ends at stored - removed + added; for example, 3 - 1 + 2 = 4. The result is set
     * before finish so the caller receives it.
     */
    protected void saveAndFinish(int backupType) {
        BackupFolder folder = new BackupFolder();
        for (FileItem item : removedItems) {
            folder.path = item.getPath();
            folder.type = backupType;
            BackupFolderDao.getInstance(listView.getContext()).delete(folder);
            backedUpCount--;
        }
        ArrayList<BackupFolder> folders = new ArrayList<>();
        for (FileItem item : addedItems) {
            BackupFolder newFolder = new BackupFolder();
            newFolder.path = item.getPath();
            newFolder.type = backupType;
            folders.add(newFolder);
            backedUpCount++;
        }
        BackupFolderDao.getInstance(listView.getContext()).addFolders(folders);
        setResultCount(backedUpCount);
        listView.getActivity().finish();
    }

    /**
     * Restore selections if it was entered before.
     * Total count of backed up is also calculated.
     *
     * @param items The loaded items
     */
    protected void loadExistingSelection(List<FileItem> items, int backupType) {
        listView.setSelectionMode(true);
        HashSet<String> paths = loadBackedUpPaths(backupType);
        // Counts only the stored folders; the carried-over edits below change paths and the edit
        // lists, not this count.
        backedUpCount = paths.size();
        // If any selection, restore it.
        AutoBackupState state = AutoBackupState.getInstance();
        if (state != null) {
            for (FileItem item : state.addedItems) {
                addedItems.add(item);
                paths.add(item.getPath());
            }
            // The carried edits are cleared from the shared state after they are copied in, so
            // they are applied only once.
            state.addedItems.clear();
            for (FileItem item : state.removedItems) {
                removedItems.add(item);
                paths.remove(item.getPath());
            }
            state.removedItems.clear();
        }
        // Toggles each loaded row whose path is in the adjusted set. This covers stored folders
        // and pending additions, minus pending removals.
        for (int i = 0; i < items.size(); i++) {
            if (paths.contains(items.get(i).getPath())) {
                listView.toggleSelection(i);
            }
        }
    }

    private HashSet<String> loadBackedUpPaths(int backupType) {
        ArrayList<BackupFolder> folders = BackupFolderDao.getInstance(listView.getContext()).getFolders(backupType);
        HashSet<String> paths = new HashSet<>();
        for (BackupFolder folder : folders) {
            paths.add(folder.path);
        }
        return paths;
    }

    @Override
    public void restoreSelection(List<FileItem> items) {

    }

    @Override
    public void resetSelection(boolean recover) {
        // The recover flag is not used here; both edit lists are simply emptied.
        addedItems.clear();
        removedItems.clear();
    }

    @Override
    public void exportSelection(AutoBackupState state) {
        // Hands over the live edit lists rather than copies, so later clears in this selector also
        // empty the state's lists.
        state.removedItems = removedItems;
        state.addedItems = addedItems;
    }

    @Override
    public void setEmptyText(TextView txtEmpty) {
        txtEmpty.setText(R.string.folder_empty);
    }

    final void setResultCount(int folderCount) {
        Activity activity = listView.getActivity();
        Intent intent = new Intent();
        intent.putExtra("extra_folder_count", folderCount);
        // Every caller gets RESULT_OK, with the folder count under "extra_folder_count".
        activity.setResult(Activity.RESULT_OK, intent);
    }
}
