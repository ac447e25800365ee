/*
 * Selector for document backups (type 4) that browses any storage folder on a three-column grid
 * and allows up to 10 folders. initialize restores a saved position or opens the first storage
 * root, and reads the stored document folders to set the count and the duplicate filter.
 * saveSelection stores only newly chosen paths and sets the activity result without finishing the
 * activity. Back press unwinds in stages: clear the selection, then go up a level, then leave
 * browsing. The selection is carried across recreation through AutoBackupState.
 */
package controlfile;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.ui.autobackup.activity.AutoBackupState;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.view.FeaturedGridViewWrapper;
import com.manager.explorer.view.FolderGridPage;
import com.manager.fs.FileItem;

import java.util.ArrayList;
import java.util.List;

public class ChooseFolderSelector extends AutoBackupFolderSelector {

    /**
     * The same page object as the base class field, kept with its grid type for the grid-only
     * calls.
     */
    private FolderGridPage listView;
    /**
     * Already stored document folder paths, used to skip duplicates when saving.
     */
    private ArrayList<String> backupPaths = new ArrayList<>();

    public ChooseFolderSelector(FolderGridPage gridListView) {
        super(gridListView);
        listView = gridListView;
        listView.setColumnCount(3);
    }

    @Override
    public void initialize() {
        AutoBackupState state = AutoBackupState.getInstance();
        // A saved position is used once and then cleared, so later openings start from the first
        // storage root.
        if (state != null && state.pendingPosition != null) {
            listView.restorePosition(state.pendingPosition);
            state.pendingPosition = null;
        } else {
            listView.navigateTo(PathUtils.getStorageRoots().get(0));
        }
        listView.loadRoot();
        listView.clearNavigation();
        listView.getActivity().setTitle(R.string.auto_backup_choose_folder);
        listView.setConfirmVisible(true);

        List<BackupFolder> folders = BackupFolderDao.getInstance(listView.getContext()).getFolders(4);
        for (BackupFolder backed : folders) {
            backupPaths.add(backed.path);
        }
        // The count comes straight from the stored folders; carried-over edits are not applied
        // here.
        backedUpCount = folders.size();
    }

    @Override
    public boolean onItemSelected(RecyclerView parent, View view, int position, boolean selected, boolean fromInteractive) {
        selectFolder(10, position);
        return true;
    }

    @Override
    public void saveSelection() {
        ArrayList<BackupFolder> folders = new ArrayList<>();
        for (FileItem item : listView.getSelectedItems()) {
            // Already stored folders are skipped, so saving never inserts the same path twice.
            if (backupPaths.contains(item.getPath())) {
                continue;
            }
            BackupFolder folder = new BackupFolder();
            folder.path = item.getPath();
            folder.type = 4;
            folders.add(folder);
        }
        BackupFolderDao.getInstance(listView.getContext())
                .addFolders(folders);
        // Example: 3 stored, and 4 selected of which 1 was already stored, gives 3 new rows and a
        // count of 6.
        backedUpCount += folders.size();
        listView.setMode(1);
        listView.setSelectionMode(false);
        setResultCount(backedUpCount);
    }

    @Override
    public boolean onItemLongClick(FeaturedGridViewWrapper.GridViewHolder holder, int position) {
        // Long-press toggles rows only inside selection mode; outside it the event is not handled
        // here.
        if (!listView.isSelectionMode()) {
            return false;
        }
        return toggleItem(position, 10);
    }

    @Override
    public boolean onBackPressed() {
        // Each back press undoes one stage, and the press is always reported as handled.
        if (listView.isSelectionMode()) {
            listView.clearSelection();
            listView.setSelectionMode(false);
            return true;
        } else if (!listView.isAtRoot()) {
            listView.navigateUp();
            return true;
        }
        listView.clearNavigation();
        listView.setMode(1);
        return true;
    }

    @Override
    public void onFoldersUpdated(List<FileItem> items) {
        // An empty folder leaves selection mode, since nothing in it can be selected.
        if (items.isEmpty()) {
            listView.setSelectionMode(false);
        }
    }

    @Override
    public void restoreSelection(List<FileItem> files) {
        AutoBackupState state = AutoBackupState.getInstance();
        if (state != null) {
            List<FileItem> items = state.selectedItems;
            if (!items.isEmpty()) {
                listView.setSelectionMode(true);
                for (int i = 0; i < files.size(); i++) {
                    // Rows are matched by FileItem equality with the saved items, and the saved
                    // list is cleared so the selection is restored only once.
                    if (items.contains(files.get(i))) {
                        listView.toggleSelection(i);
                    }
                }
                items.clear();
            }
        }
    }

    @Override
    public void exportSelection(AutoBackupState state) {
        super.exportSelection(state);
        // Selected items are exported only in selection mode; otherwise the state keeps whatever
        // it held before.
        if (listView.isSelectionMode()) {
            state.selectedItems = listView.getSelectedItems();
        }
    }
}
