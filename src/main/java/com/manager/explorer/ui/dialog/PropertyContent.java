package com.manager.explorer.ui.dialog;

import android.app.Activity;

import com.manager.fs.FileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The properties of the entries selected in a folder; nowPath is the folder they were selected
 * in, which tells whether they lie in the recycle bin.
 */
public class PropertyContent extends PropertyDialog2 {
    public final String nowPath;
    public final List<FileItem> fileList;

    public PropertyContent(Activity context, List<FileItem> items, String nowPath) {
        super(context, items, false);
        this.nowPath = nowPath;
        this.fileList = new ArrayList<FileItem>(items);
    }

    /**
     * The dialog is on screen: its content shows the counts gathered so far.
     */
    public void onDialogShown() {
        updateViews();
    }

    public void onDialogDismissed() {
        release();
    }
}
