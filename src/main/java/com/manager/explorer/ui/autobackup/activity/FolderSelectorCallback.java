package com.manager.explorer.ui.autobackup.activity;

import com.manager.explorer.view.FileListView;
import com.manager.fs.FileItem;

import java.util.List;

/**
 * What the folder-choosing screen asks of the selector behind its page. Selectors take only the
 * calls their page has: the chooser page has no action button and loads itself.
 */
public interface FolderSelectorCallback {

    /**
     * Starts listing the page's entries.
     */
    default void loadData() {
    }

    /**
     * Fills in a row's summary line.
     */
    default void onBindItem(FileListView.ItemHolder holder, int position) {
    }

    /**
     * The page's bottom button was tapped.
     */
    default void onActionButtonClick() {
    }

    /**
     * The page shows these entries now.
     */
    default void onDataLoaded(List<FileItem> data) {
    }

    /**
     * Sets the bottom button's text and state for what is selected.
     */
    default void updateActionButton() {
    }

    /**
     * Keeps the pending choice in state, for the screen made after this one.
     */
    void exportSelection(AutoBackupState state);
}
