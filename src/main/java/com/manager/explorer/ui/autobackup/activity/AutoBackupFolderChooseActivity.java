/*
 * Picks a page and a selector for one backup type and swaps them into a frame container built in
 * code. onCreate reads the type (2 when missing) and the saved mode, then calls setMode. setMode
 * chooses FolderGridPage only for the folders type in mode 2; every other case uses FileListView
 * with a selector chosen by type. show destroys the old page, wires the new page to its selector,
 * puts its view in the container and calls initialize. On saving, the mode goes into the bundle,
 * and the page's path and the selection go into AutoBackupState. Back goes to the selector first.
 */
package com.manager.explorer.ui.autobackup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.esclasses.BaseActivity;
import com.manager.explorer.view.ConfirmExplorerPage;
import com.manager.explorer.view.FileListView;
import com.manager.explorer.view.FolderGridPage;
import com.manager.fs.FileItem;

import java.util.List;

import controlfile.AutoBackupFilePresenter;
import controlfile.AutoBackupFolderSelector;
import controlfile.AutoBackupMusicPresenter;
import controlfile.AutoBackupSelectorContract;
import controlfile.ChooseFolderSelector;
import controlfile.FileComparator;

/**
 * Chooses the folders of one backup type. The type given is the backup screen's request value:
 * 2 folders (the list of chosen folders, mode 1, and the storage browser that adds to it, mode 2),
 * 3 pictures, 4 videos, 5 music (the library's folders, with how many files each holds). The
 * result carries the number of folders chosen ("extra_folder_count").
 */
public class AutoBackupFolderChooseActivity extends BaseActivity {
    private static final String EXTRA_TYPE = "type";

    private FrameLayout container;
    private ConfirmExplorerPage page;
    private AutoBackupSelectorContract selector;
    private int type;
    /**
     * Saved in onSaveInstanceState, so recreation reopens the same screen, for example the storage
     * browser for the folders type.
     */
    private int mode = 1;

    public static void startForResult(Fragment fragment, int type, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), AutoBackupFolderChooseActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        super.setContentView(container);
        // A missing type gives 2, the folders type.
        type = getIntent().getIntExtra(EXTRA_TYPE, 2);
        setMode(savedInstanceState != null ? savedInstanceState.getInt("mode", 1) : 1);
    }

    /**
     * Shows the list of chosen folders (1) or, for the folders type, the storage browser (2).
     */
    public void setMode(int mode) {
        // Mode 2 for any type other than 2 falls through to the list, and show records mode 1, so
        // mode holds 2 only for the browser.
        if (mode == 2 && type == 2) {
            FolderGridPage grid = new FolderGridPage(this, new FileComparator(false));
            show(grid, new ChooseFolderSelector(grid), mode);
            return;
        }
        FileListView list = new FileListView(this, new FileComparator(false));
        AutoBackupSelectorContract s;
        switch (type) {
            case 3:
                // The request type differs from the backup type: pictures are request 3 but backup
                // type 1, and videos request 4 but backup type 2.
                s = new LibraryFolderSelector(list, "pic://", 1, R.string.auto_backup_num_of_image);
                break;
            case 4:
                s = new LibraryFolderSelector(list, "video://", 2, R.string.auto_backup_num_of_video);
                break;
            case 5:
                s = new AutoBackupMusicPresenter(list);
                break;
            // Covers type 2 and any unknown type.
            default:
                s = new AutoBackupFilePresenter(list);
                break;
        }
        show(list, s, 1);
    }

    private void show(ConfirmExplorerPage newPage, AutoBackupSelectorContract newSelector, int newMode) {
        // The old page is destroyed before it is dropped; on the first call there is none.
        if (page != null) {
            page.onDestroy();
        }
        page = newPage;
        selector = newSelector;
        mode = newMode;
        // The selector is set on the page before the page is shown or the selector is initialized.
        page.setSelector(selector);
        container.removeAllViews();
        container.addView(page.getRootView());
        // Called last, after the page's view is in the container, so whatever the selector loads
        // has a page to draw into.
        selector.initialize();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mode", mode);
        AutoBackupState state = AutoBackupState.save();
        if (page != null) {
            // The page's current path is kept, so the browser can reopen where it was.
            state.pendingPosition = page.getCurrentPath();
        }
        selector.exportSelection(state);
    }

    @Override
    public void onBackPressed() {
        // When the selector handles back, the activity stays open; otherwise it closes.
        if (selector != null && selector.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The page is destroyed with the activity, as show does when it swaps pages.
        if (page != null) {
            page.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * The folders of a library (pictures or videos) that hold its files, each with how many.
     */
    private static class LibraryFolderSelector extends AutoBackupFolderSelector {
        private final FileListView view;
        private final String category;
        private final int backupType;
        /**
         * A string resource with one integer argument, filled with each folder's file count.
         */
        private final int countText;

        LibraryFolderSelector(FileListView view, String category, int backupType, int countText) {
            super(view);
            this.view = view;
            this.category = category;
            this.backupType = backupType;
            this.countText = countText;
            // Library folders form one flat list, so navigation into them is off.
            view.setNavigationEnabled(false);
            view.getActivity().setTitle(R.string.auto_backup_choose_folder);
        }

        @Override
        public void loadData() {
            // The loading state is shown before the asynchronous load for the category starts.
            view.showLoading();
            loadFoldersAsync(category);
        }

        @Override
        public void onBindItem(FileListView.ItemHolder holder, int position) {
            FileItem item = view.getItems().get(position);
            // The count comes from the item's "item_count" extra; any value that is not an Integer
            // shows as 0, and 12 shows as 12.
            Object count = item.getExtra("item_count");
            holder.summaryView.setTexts(view.getContext().getString(countText,
                    count instanceof Integer ? (Integer) count : 0), "", "");
        }

        @Override
        public void restoreSelection(List<FileItem> data) {
            // Existing choices are read under the backup type (1 or 2), not the request type.
            loadExistingSelection(data, backupType);
        }

        @Override
        public void onActionButtonClick() {
            // The choice is saved under the same backup type it was loaded from.
            saveAndFinish(backupType);
        }
    }
}
