package com.manager.explorer.ui.autobackup.activity;

import com.manager.fs.FileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * What a folder picker had chosen when its screen went away (such as on rotation), kept until the
 * new screen's selector takes it back. Null when nothing is kept.
 */
public class AutoBackupState {
    private static AutoBackupState instance;

    /** Folders added and removed but not yet saved. */
    public List<FileItem> addedItems = new ArrayList<FileItem>();
    public List<FileItem> removedItems = new ArrayList<FileItem>();
    /** Entries selected on the page. */
    public List<FileItem> selectedItems = new ArrayList<FileItem>();
    /** The folder the chooser showed, or null. */
    public String pendingPosition;

    public static AutoBackupState getInstance() {
        return instance;
    }

    /**
     * Starts keeping a new state, replacing any earlier one.
     */
    public static AutoBackupState save() {
        instance = new AutoBackupState();
        return instance;
    }

    public static void clear() {
        instance = null;
    }
}
