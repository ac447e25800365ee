/*
 * Shows the folders saved for automatic backup under backup type 4. From here the user can add
 * more folders through a chooser, or switch to selection mode and delete chosen folders after a
 * confirmation dialog. loadData reads the stored folders synchronously, turns each path into a
 * FileItem, sorts them with the view's comparator and hands them to the view. The inherited
 * backedUpCount starts at the stored count, drops by one for each successful delete, and is
 * reported through setResultCount. Selection survives a reload through AutoBackupState:
 * exportSelection saves the selected items and restoreSelection applies them again.
 */
package controlfile;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.ui.autobackup.activity.AutoBackupState;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.explorer.view.FeaturedGridViewWrapper;
import com.manager.explorer.view.FileListView;
import com.manager.fs.FileItem;
import com.manager.fs.impl.local.LocalFileCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AutoBackupFilePresenter extends AutoBackupFolderSelector {
    private FileListView view;

    public AutoBackupFilePresenter(FileListView view) {
        super(view);
        this.view = view;
        this.view.setPageType(3);
        this.view.setNavigationEnabled(false);
        Activity activity = view.getActivity();
        activity.setTitle(R.string.auto_backup_file_text);
    }

    @Override
    public void loadData() {
        BackupFolderDao dao = BackupFolderDao.getInstance(view.getContext());
        // Type 4 matches the type that removeSelectedFolders writes, so the listing and the
        // deletions address the same stored records.
        ArrayList<BackupFolder> files = dao.getFolders(4);
        backedUpCount = files.size();
        List<FileItem> fileItems = new ArrayList<>();
        for (BackupFolder folder : files) {
            fileItems.add(LocalFileCreator.create(folder.path));
        }
        view.hideLoading();
        Collections.sort(fileItems, view.getComparator());
        view.setItems(fileItems);
    }

    @Override
    public void onDataLoaded(List<FileItem> data) {
        // If a reload produces no items, selection mode is switched off so the delete label does
        // not stay up over an empty list.
        if (data.isEmpty()) {
            view.setSelectionMode(false);
        }
    }

    @Override
    public void updateActionButton() {
        TextView label = view.getActionButton();
        label.setEnabled(true);
        // In selection mode the button deletes. It is disabled when nothing is selected, so the
        // confirm dialog never opens for an empty selection.
        if (view.isSelectionMode()) {
            label.setText(R.string.action_delete);
            if (view.getSelectedCount() == 0) {
                label.setEnabled(false);
            }
        } else {
            // Outside selection mode the label only changes wording: "add more" when items exist,
            // otherwise "add". A null item list counts as empty.
            if (view.getItems() != null && !view.getItems().isEmpty()) {
                label.setText(R.string.auto_backup_add_more_folder);
            } else {
                label.setText(R.string.auto_backup_add_folder);
            }
        }
    }

    @Override
    public void restoreSelection(List<FileItem> data) {
        AutoBackupState state = AutoBackupState.getInstance();
        if (state != null) {
            List<FileItem> selected = state.selectedItems;
            // Selection is restored only when something was exported. contains relies on FileItem
            // equality, and the loop index is passed to toggleSelection, so positions follow the
            // order of data.
            if (!selected.isEmpty()) {
                view.setSelectionMode(true);
                for (int i = 0; i < data.size(); i++) {
                    if (selected.contains(data.get(i))) {
                        view.toggleSelection(i);
                    }
                }
                // The saved selection is cleared after use so that a later reload does not select
                // the same items again.
                selected.clear();
            }
        }
    }

    @Override
    public boolean onItemClick(RecyclerView parent, View convertView, int position) {
        // Plain clicks are consumed and do nothing, so tapping a folder never opens it.
        return true;
    }

    @Override
    public boolean onItemSelected(RecyclerView parent, View convertView, int position, boolean shouldSelect, boolean isCheckSelect) {
        // The first selection event switches on selection mode and marks that item. Once the mode
        // is on, this method toggles nothing and only consumes the event.
        if (!view.isSelectionMode()) {
            view.setSelectionMode(true);
            view.toggleSelection(position);
        }
        return true;
    }

    @Override
    public void onCheckToggled(FeaturedGridViewWrapper.GridViewHolder holder, int position) {
        return;
    }

    @Override
    public void onActionButtonClick() {
        // The same button has two roles: in selection mode it asks for confirmation before
        // removing; otherwise it opens the chooser with code 2.
        if (view.isSelectionMode()) {
            BaseDialog dialog = new BaseDialog(view.getContext());
            dialog.setConfirmButton(view.getContext().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeSelectedFolders();
                    dialog.dismiss();
                }
            });
            dialog.setCancelButton(view.getContext().getString(R.string.confirm_cancel), null);
            dialog.setMessage(view.getContext().getString(R.string.auto_backup_confirm_remove));
            dialog.show();
        } else {
            view.startChooser(2);
        }
    }

    private void removeSelectedFolders() {
        List<FileItem> removed = view.getSelectedItems();
        // One BackupFolder is reused, and its type and path are overwritten on every pass before
        // each delete call.
        BackupFolder folder = new BackupFolder();
        for (FileItem item : removed) {
            folder.type = 4;
            folder.path = item.getPath();
            // The count drops only when a delete succeeds. For example, with 5 stored folders and
            // 3 selected, one failed delete leaves 3 to report.
            if (BackupFolderDao.getInstance(view.getContext()).delete(folder)) {
                backedUpCount--;
            }
        }
        List<FileItem> allFiles = view.getItems();
        // The list returned by getItems is edited in place, and the adapter is then told to
        // redraw. Selection mode ends afterwards, so the button label updates.
        allFiles.removeAll(removed);
        view.getRecyclerView().getAdapter().notifyDataSetChanged();
        view.setSelectionMode(false);
        setResultCount(backedUpCount);
    }

    @Override
    public void setEmptyText(TextView textView) {
        textView.setText(R.string.auto_backup_no_folder);
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves selection mode. Only when the mode is already off does it fall through
        // to the parent's handling.
        if (view.isSelectionMode()) {
            view.setSelectionMode(false);
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void exportSelection(AutoBackupState state) {
        super.exportSelection(state);
        // Selected items are exported only in selection mode, because restoreSelection uses a
        // non-empty list as its signal to turn that mode back on.
        if (view.isSelectionMode()) {
            state.selectedItems = view.getSelectedItems();
        }
    }
}
