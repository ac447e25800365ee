/*
 * Contract for a folder-selection strategy driven by a folder page. It covers setup and back
 * handling, list events (item click, select and long-click, check toggles, folder updates), and
 * the selection's cap, reset, restore, save and confirm-button state.
 */
package controlfile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.manager.explorer.ui.autobackup.activity.FolderSelectorCallback;
import com.manager.explorer.view.ExplorerPage;
import com.manager.explorer.view.FeaturedGridViewWrapper;
import com.manager.fs.FileItem;

import java.util.List;

public interface AutoBackupSelectorContract extends FolderSelectorCallback {

    void initialize();

    void setEmptyText(TextView textView);

    void onCheckToggled(FeaturedGridViewWrapper.GridViewHolder listener, int selected);

    void onFoldersUpdated(List<FileItem> items);

    void resetSelection(boolean recover);

    /**
     * In AutoBackupFolderSelector, true means the cap is already reached, so the caller must
     * refuse another selection.
     */
    boolean canSelectMore(int max);

    boolean onItemClick(RecyclerView parent, View view, int position);

    boolean onItemSelected(RecyclerView parent, View view, int position, boolean selected, boolean fromInteractive);

    boolean onItemLongClick(FeaturedGridViewWrapper.GridViewHolder holder, int position);

    void updateConfirmButton();

    void restoreSelection(List<FileItem> items);

    void saveSelection();

    boolean onBackPressed();
}
