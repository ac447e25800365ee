package com.manager.explorer.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.manager.explorer.ui.autobackup.activity.AutoBackupFolderChooseActivity;
import com.manager.fs.FileItem;

import java.util.ArrayList;
import java.util.List;

import controlfile.LoadResult;
import controlfile.PageHost;

/**
 * Browses the storage's folders in a grid to pick folders: a tap opens a folder, a long press
 * picks it, and the button under the grid saves what is picked. Files are not shown.
 */
public class FolderGridPage extends ConfirmExplorerPage {
    /** Where loadRoot starts: set by navigateTo or restorePosition. */
    private String startPath;

    public FolderGridPage(Context context, PageHost host) {
        super(context, host);
    }

    /**
     * The folder the next loadRoot opens.
     */
    public void navigateTo(String path) {
        startPath = path;
    }

    /**
     * Comes back to the folder an earlier screen showed.
     */
    public void restorePosition(String path) {
        startPath = path;
    }

    /**
     * Lists the start folder.
     */
    public void loadRoot() {
        if (startPath != null) {
            openPath(startPath);
        }
    }

    /**
     * Forgets where loadRoot starts; going back then walks up from the folder shown.
     */
    public void clearNavigation() {
        startPath = null;
    }

    public boolean isAtRoot() {
        return peekParent() == null;
    }

    /**
     * Switches the screen: 1 back to the list of chosen folders.
     */
    public void setMode(int mode) {
        if (activity instanceof AutoBackupFolderChooseActivity) {
            ((AutoBackupFolderChooseActivity) activity).setMode(mode);
        }
    }

    @Override
    protected void onEntryTapped(RecyclerView parent, View view, int position) {
        FileItem item = getItem(position);
        if (item != null && item.getFileType().isDirectory()) {
            openPath(item.getPath());
        }
    }

    @Override
    protected void onLoadResult(LoadResult result, List<FileItem> list) {
        List<FileItem> folders = new ArrayList<FileItem>();
        for (FileItem item : items) {
            if (item.getFileType().isDirectory()) {
                folders.add(item);
            }
        }
        setItems(folders);
    }
}
