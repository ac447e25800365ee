/*
 * Shows the clipboard drawer, whose entries live in a static list shared by every panel instance,
 * while one panel at a time is bound to the activity on screen. addItem puts new entries at the
 * front, and removeItem, removeFiles and the clear button take them out; each change rebuilds the
 * row views on the UI thread. A paste, whether from the panel's paste button or from one entry,
 * hands its file groups to pasteItems. That method only registers a drawer-close callback, and the
 * callback checks the target folder and runs the transfers. The static hasItems flag follows
 * whether any entries remain.
 */
package com.manager.explorer.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.pop.utils.FileTransferUtils;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.navigation.DrawerController;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ClipboardPanel {
    private Activity activity;
    private View contentView;
    private ViewGroup listView;
    private ClipboardItem latestEntry = null;
    private static ClipboardPanel instance;
    /**
     * Static, so the entries outlive a panel: reset and getInstance replace the panel but keep
     * this list.
     */
    private static LinkedList<ClipboardItem> clipboardItems = new LinkedList<ClipboardItem>();
    private View emptyView;

    /**
     * Created lazily, and made again for another activity (such as the window started anew), so
     * the panel acts on the activity that shows it. The entries stay, unless they belong to an
     * earlier run of the application.
     */
    public static ClipboardPanel getInstance(Activity activity) {
        if (instance != null && instance.activity != activity
                && instance.activity.getApplication() != activity.getApplication())
            clearClipboard();
        if (instance == null || instance.activity != activity)
            instance = new ClipboardPanel(activity);
        return instance;
    }

    private ClipboardPanel(Activity activity) {
        this.activity = activity;
        LayoutInflater inflater = ThemedLayoutInflater.wrap(this.activity);
        contentView = inflater.inflate(R.layout.content_clipboard, null);
        listView = (ViewGroup) contentView.findViewById(R.id.clipboard_listview);
        emptyView = contentView.findViewById(R.id.none_clipboard_view);
        // Entries kept from an earlier panel are moved to this one, so their callbacks reach the
        // current activity.
        if (clipboardItems.size() > 0) {
            for (int i = 0; i < clipboardItems.size(); i++) {
                ClipboardItem item = clipboardItems.get(i);
                item.setOwner(this);
            }
            refreshList();
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public synchronized ClipboardItem addItem(List<FileItem> item, boolean cut) {
        ClipboardItem cItem = new ClipboardItem(this, item, cut);
        // An earlier entry with the same file set is dropped, so adding it again moves it to the
        // front, index 0, which is the newest place.
        removeDuplicate(cItem);
        clipboardItems.add(0, cItem);
        latestEntry = cItem;
        refreshList();
        hasItems = true;
        if (activity instanceof FileExplorerActivity) {
            FileExplorerActivity fea = (FileExplorerActivity) activity;
            fea.getToolbarController().updateIcons();
        }
        return cItem;
    }

    /**
     * Finds the last entry equal to cItem and removes only that one.
     */
    public void removeDuplicate(ClipboardItem cItem) {
        ClipboardItem dup = null;
        for (ClipboardItem item : clipboardItems) {
            if (item.equals(cItem))
                dup = item;
        }
        if (dup != null)
            clipboardItems.remove(dup);
    }

    public synchronized void removeItem(ClipboardItem item) {
        // True when the removed entry is the newest one, at the front; that case, or an empty
        // list, ends paste mode below.
        boolean last = clipboardItems.size() > 0 && clipboardItems.get(0) == item;
        if (latestEntry == item)
            latestEntry = null;
        clipboardItems.remove(item);
        FileExplorerActivity fea = (FileExplorerActivity) activity;
        if (clipboardItems.size() > 0) {
            hasItems = true;
            fea.getToolbarController().updateIcons();
        } else {
            hasItems = false;
            fea.getToolbarController().updateIcons();
        }
        refreshList();
        if (clipboardItems.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        if (last || clipboardItems.isEmpty()) {
            if (activity instanceof FileExplorerActivity) {
                FileExplorerActivity explorer = (FileExplorerActivity) activity;
                if (explorer.isPasteMode())
                    explorer.exitPasteMode();
            }
        }
    }

    /**
     * Clears only the views; the static entry list is kept, and clearClipboard is what empties it.
     */
    public void clearView() {
        latestEntry = null;
        if (listView != null)
            listView.removeAllViews();
        emptyView.setVisibility(View.VISIBLE);
    }

    public View getContentView() {
        return contentView;
    }

    public void attachCallback(DrawerController.DrawerCloseListener callback) {
        FileExplorerActivity fea = (FileExplorerActivity) activity;
        fea.setDrawerCloseListener(callback);
    }

    /**
     * Drops the singleton so the next getInstance builds a new panel, which shows the entries that
     * remain.
     */
    public static void reset() {
        if (instance != null)
            instance.clearView();
        instance = null;
    }

    /**
     * Posted to the UI thread because removeFiles and addItem can be called from other threads.
     */
    private void refreshList() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                emptyView.setVisibility(clipboardItems.isEmpty() ? View.VISIBLE : View.GONE);
                listView.removeAllViews();
                for (int i = 0; i < clipboardItems.size(); i++) {
                    View itemView = clipboardItems.get(i).getRootView();
                    // A row view may still sit in the list of an earlier panel, and Android does
                    // not add a view that already has a parent, so it is detached first.
                    if (itemView.getParent() != null)
                        ((ViewGroup) itemView.getParent()).removeView(itemView);
                    listView.addView(itemView);
                }
            }
        });
    }

    public ClipboardItem getLatestEntry() {
        return latestEntry;
    }

    /**
     * True while any entry exists. addItem, removeItem, removeFiles and clearClipboard keep it up
     * to date.
     */
    public static boolean hasItems;

    public static boolean clipboardFlag = false;

    public static void clearClipboard() {
        clipboardItems.clear();
        hasItems = false;
    }

    /**
     * Wraps one group and its flag into one-element lists so that pasteItems can handle it.
     */
    public void addSelection(List<FileItem> item, Boolean isCut) {
        List<List<FileItem>> fileListContainer = new ArrayList<List<FileItem>>();
        List<Boolean> isCutContainer = new ArrayList<Boolean>();
        fileListContainer.add(item);
        isCutContainer.add(isCut);
        pasteItems(fileListContainer, isCutContainer);
    }

    /**
     * The two lists are parallel: the group at index i is cut when isCutContainer holds true at i.
     * Nothing moves here; the work waits for the drawer to close.
     */
    public void pasteItems(final List<List<FileItem>> fileListContainer, final List<Boolean> isCutContainer) {
        attachCallback(new DrawerController.DrawerCloseListener() {
            public void onClose(View arg) {
                FileExplorerActivity activity = (FileExplorerActivity) ClipboardPanel.this.activity;
                String currentPath = PathUtils.normalizePath(activity.getCurrentPath());
                for (int i1 = 0; i1 < fileListContainer.size(); ++i1) {
                    List<FileItem> currentItem = fileListContainer.get(i1);
                    boolean isCut = isCutContainer.get(i1);
                    // Because && binds tighter than ||, the paste is refused when there is no
                    // folder, when the target path is restricted, or when the first source file is
                    // restricted and the target does not accept such items. The check reads only
                    // the first file, so each group needs at least one file.
                    if (activity.getCurrentFolder() == null
                            || PathUtils.isRestrictedPath(currentPath)
                            || PathUtils.isRestrictedPath(currentItem.get(0).getPath())
                            && !PathUtils.acceptsRestrictedItems(currentPath)) {
                        ToastHelper.show(activity, R.string.paste_not_allow_msg, Toast.LENGTH_SHORT);
                        // A refusal stops every later group as well and leaves paste mode on.
                        return;
                    }
                    FileTransferUtils.paste(activity, currentItem, activity.getCurrentFolder(), isCut);
                }
                FileExplorerActivity explorer = (FileExplorerActivity) ClipboardPanel.this.activity;
                if (explorer.isPasteMode())
                    explorer.exitPasteMode();
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Clear empties the shared list and the views, then ends paste mode.
            if (v.getId() == R.id.clipboard_clear) {
                ClipboardPanel.clearClipboard();
                ClipboardPanel.this.clearView();
                if (activity instanceof FileExplorerActivity) {
                    FileExplorerActivity explorer = (FileExplorerActivity) activity;
                    if (explorer.isPasteMode())
                        explorer.exitPasteMode();
                }
            } else if (v.getId() == R.id.clipboard_paste) {
                if (clipboardItems.size() <= 0) {
                    return;
                }
                FileExplorerActivity activity = (FileExplorerActivity) ClipboardPanel.this.activity;
                if (!activity.canPaste()) {
                    activity.showToastResource(R.string.paste_not_allow_msg);

                    return;
                }
                List<List<FileItem>> fileListContainer = new ArrayList<List<FileItem>>();
                List<Boolean> isCutContainer = new ArrayList<Boolean>();
                // Groups are gathered newest first. Copied entries are removed through the
                // iterator, which avoids ConcurrentModificationException, and cut entries stay for
                // later.
                for (Iterator<ClipboardItem> it = clipboardItems.iterator(); it.hasNext(); ) {
                    ClipboardItem currentD = it.next();
                    // This adds the entry's live list and not a copy, so removeFiles calls made
                    // before the drawer closes change what is pasted.
                    fileListContainer.add(currentD.getFiles());
                    boolean isCut = currentD.isCut();
                    isCutContainer.add(isCut);
                    if (!isCut) {
                        it.remove();
                    }
                }
                pasteItems(fileListContainer, isCutContainer);
                activity.closeDrawer();
                // If only copied entries were held, the clipboard is now empty and is cleared in
                // full; otherwise the rows are rebuilt.
                if (clipboardItems.isEmpty()) {
                    ClipboardPanel.clearClipboard();
                    clearView();
                } else {
                    refreshList();
                }
            }
        }
    };

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    /**
     * Takes files out of every entry that holds them. For example, with entries {a, b} and {c},
     * removing {b, c} leaves {a}, whose grid is rebuilt, and removes the second entry entirely.
     */
    public void removeFiles(List<FileItem> removedFiles) {
        synchronized (this) {
            if (clipboardItems.size() == 0)
                return;
            if (removedFiles == null)
                return;

            // Works on a copy so the loop does not depend on the caller's list.
            List<FileItem> fileList = new ArrayList<FileItem>(removedFiles);
            List<ClipboardItem> remove = new ArrayList<ClipboardItem>();
            final List<ClipboardItem> change = new ArrayList<ClipboardItem>();
            for (ClipboardItem item : clipboardItems) {
                List<FileItem> files = item.getFiles();
                boolean modified = false;
                for (FileItem selected : fileList) {
                    if (files.contains(selected)) {
                        files.remove(selected);
                        modified = true;
                    }
                }
                // An entry left empty is removed even when none of its files matched, and an entry
                // is marked changed only when a file was taken out.
                if (files.size() == 0)
                    remove.add(item);
                else if (modified == true)
                    change.add(item);
            }
            for (ClipboardItem removedItem : remove) {
                if (latestEntry == removedItem)
                    latestEntry = null;
                clipboardItems.remove(removedItem);
            }
            // for last one item
            hasItems = clipboardItems.size() > 0;
            if (clipboardItems.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
            // The grid rebuilds and the list refresh touch views, so they run on the UI thread
            // after the lock is released.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    for (ClipboardItem item : change) {
                        item.refreshGrid();
                    }
                    refreshList();

                }
            });
        }
    }
}
