/*
 * Turns the file bar's name keys into MenuEntry objects built in initialize, each wrapping a
 * Runnable that reads the path and selection last passed to setData at click time. getItemNames
 * picks the key list for a FileListState and also refills extraEntries, which showExtra hands to a
 * popup, so it must run before the "extra" entry is clicked. Selection actions copy the selection,
 * leave edit mode, then open a dialog or start a task whose listener posts a page refresh to the
 * main thread. Calls are expected in the order initialize, then setData and getItemNames, then
 * clicks.
 */
package controlfile;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;

import com.manager.explorer.pop.app.compress.CompressDialog;
import com.manager.explorer.pop.utils.HiddenFileUtils;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.dialog.AssociateAppDialog;
import com.manager.explorer.ui.dialog.BatchRenameDialog;
import com.manager.explorer.ui.dialog.InputDialog2;
import com.manager.explorer.ui.dialog.PropertyDialog;
import com.manager.explorer.ui.dialog.PropertyDialogLauncher;
import com.manager.explorer.ui.navigation.MultiWindowActivity;
import com.manager.explorer.view.ArchiveFileGridViewWrapper;
import com.manager.explorer.view.ClipboardPanel;
import com.manager.explorer.view.EncryptGridWrapper;
import com.manager.explorer.view.ExplorerPage;
import com.manager.fs.FileItem;
import com.manager.fs.FileSystem;
import com.velvatra.exfile.explorer.exmanager.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The entries of the window's file bar and what they do. For a selection: copy, cut, select all
 * and new, with refresh, search, hide, rename, delete, compress, encrypt, decrypt, properties and
 * open with behind "extra", which opens them in a popup menu;
 * for a folder: new, paste, refresh, search and windows. In an archive, the selected entries can
 * be extracted or all selected.
 */
public class ExplorerPresenter {
    private final FileExplorerActivity activity;
    /**
     * Insertion-ordered, so iteration follows the order of the puts in initialize; its keys are
     * the names getItemNames returns.
     */
    private final Map<String, MenuEntry> itemMap = new LinkedHashMap<String, MenuEntry>();
    /**
     * Filled only by getItemNames, and empty until that runs.
     */
    private final List<MenuEntry> extraEntries = new ArrayList<MenuEntry>();
    /**
     * Both stay null until setData; the actions that need a selection return early when it is null
     * or empty.
     */
    private String path;
    private List<FileItem> selection;
    /**
     * Reused between clicks until its getView override sets this back to null.
     */
    private TopRightPopupWindow extraPopup;

    public ExplorerPresenter(FileExplorerActivity activity) {
        this.activity = activity;
    }

    public void initialize() {
        // Clearing first means a second call rebuilds every entry, with titles read again through
        // activity.getString.
        itemMap.clear();
        itemMap.put("new", entry(R.drawable.toolbar_new, R.string.action_new, new Runnable() {
            public void run() {
                // The runnables read the fields when clicked, not when built, so setData changes
                // take effect without calling initialize again.
                activity.createNewItem(path, true);
            }
        }));
        itemMap.put("paste", entry(R.drawable.toolbar_paste, R.string.action_paste, new Runnable() {
            public void run() {
                // Pastes whatever the activity's clipboard holds; the selection is not used.
                activity.pasteItems(activity.getClipboardItems());
            }
        }));
        itemMap.put("refresh", entry(R.drawable.toolbar_return, R.string.action_refresh, new Runnable() {
            public void run() {
                activity.refreshCurrentPage();
            }
        }));
        itemMap.put("search", entry(R.drawable.toolbar_search, R.string.action_search, new Runnable() {
            public void run() {
                activity.openSearch();
            }
        }));
        itemMap.put("windows", entry(R.drawable.toolbar_more_content_sp, R.string.new_navi_windows, new Runnable() {
            public void run() {
                // Opens the window list as a new activity; neither path nor selection is used.
                activity.startActivity(new Intent(activity, MultiWindowActivity.class));
            }
        }));
        itemMap.put("copy", entry(R.drawable.toolbar_paste, R.string.action_copy, new Runnable() {
            public void run() {
                putOnClipboard(false);
            }
        }));
        itemMap.put("cut", entry(R.drawable.toolbar_cancel, R.string.action_cut, new Runnable() {
            public void run() {
                putOnClipboard(true);
            }
        }));
        itemMap.put("selectall", entry(R.drawable.toolbar_new, R.string.action_select_all, new Runnable() {
            public void run() {
                ExplorerPage page = activity.getCurrentPage();
                // Does nothing when no page is shown.
                if (page != null) {
                    page.toggleSelection(-1);
                }
            }
        }));
        itemMap.put("hide", entry(R.drawable.toolbar_hide, R.string.action_hide, new Runnable() {
            public void run() {
                hideSelection();
            }
        }));
        itemMap.put("rename", entry(R.drawable.toolbar_rename, R.string.action_rename, new Runnable() {
            public void run() {
                renameSelection();
            }
        }));
        itemMap.put("delete", entry(R.drawable.toolbar_delete, R.string.action_delete, new Runnable() {
            public void run() {
                deleteSelection();
            }
        }));
        itemMap.put("compress", entry(R.drawable.toolbar_compress, R.string.action_compress, new Runnable() {
            public void run() {
                compressSelection();
            }
        }));
        itemMap.put("encrypt", entry(R.drawable.toolbar_encrypt, R.string.action_encrypt, new Runnable() {
            public void run() {
                encryptSelection(true);
            }
        }));
        itemMap.put("decrypt", entry(R.drawable.toolbar_decrypt, R.string.action_decrypt, new Runnable() {
            public void run() {
                encryptSelection(false);
            }
        }));
        itemMap.put("property", entry(R.drawable.toolbar_property, R.string.property_title, new Runnable() {
            public void run() {
                showProperties();
            }
        }));
        itemMap.put("openwith", entry(R.drawable.toolbar_open_with, R.string.action_open_with, new Runnable() {
            public void run() {
                openWith();
            }
        }));
        itemMap.put("extract", entry(R.drawable.toolbar_extractto, R.string.action_extract, new Runnable() {
            public void run() {
                extractSelection();
            }
        }));
        itemMap.put("extra", entry(R.drawable.toolbar_more_content_sp, R.string.action_more, new Runnable() {
            public void run() {
                showExtra();
            }
        }));
    }

    /**
     * Icons come from the current theme, so a theme change shows on the next load.
     */
    public void loadResources() {
        // Only the cached icon of each entry is dropped; titles and click listeners stay.
        for (MenuEntry entry : itemMap.values()) {
            entry.setCachedIcon(null);
        }
    }

    public void setData(String path, List<FileItem> selection) {
        // The list is stored as given, not copied; actions copy it at click time, so later changes
        // to it do not reach a dialog or task already started.
        this.path = path;
        this.selection = selection;
    }

    /**
     * All names for the state, in bar order; the names past the fourth also become the entries
     * that "extra" opens.
     */
    public String[] getItemNames(FileListState state) {
        String[] names;
        // An archive path only counts in mode 0; any other mode gets the folder list even inside
        // an archive.
        if (state.mode == 0 && state.path != null && state.path.startsWith(FileExplorerActivity.ARCHIVE_SCHEME)) {
            names = new String[]{"extract", "selectall"};
        } else if (state.mode == 0) {
            names = new String[]{"copy", "cut", "selectall", "new", "refresh", "search", "hide", "rename", "delete", "compress", "encrypt", "decrypt", "property", "openwith"};
        } else {
            names = new String[]{"new", "paste", "refresh", "search", "windows", "extra"};
        }
        extraEntries.clear();
        // Index 4 onward becomes the popup's list, skipping "extra" itself: in selection mode that
        // is refresh through openwith, ten entries; in folder mode only "windows"; for an archive
        // nothing, since it has two names.
        for (int i = 4; i < names.length; i++) {
            if (!"extra".equals(names[i])) {
                extraEntries.add(itemMap.get(names[i]));
            }
        }
        return names;
    }

    public Map<String, MenuEntry> getItemMap() {
        return itemMap;
    }

    private void putOnClipboard(boolean cut) {
        if (selection == null || selection.isEmpty()) {
            return;
        }
        // A copy of the selection is handed over, with the cut flag passed as given.
        activity.copyToClipboard(new ArrayList<FileItem>(selection), cut);
    }

    /**
     * Hides the selected items from the lists; the hidden list shows them again.
     */
    private void hideSelection() {
        if (selection == null || selection.isEmpty()) {
            return;
        }
        for (FileItem item : selection) {
            // The directory flag goes with each path; sync runs once after the loop, not per item,
            // before the page is listed again.
            HiddenFileUtils.hide(item.getPath(), item.getFileType().isDirectory());
        }
        HiddenFileUtils.sync();
        activity.exitEditMode();
        activity.refreshCurrentPage();
    }

    /**
     * One item is renamed in place; several get their names from the batch rename options.
     */
    private void renameSelection() {
        if (selection == null || selection.isEmpty()) {
            return;
        }
        List<FileItem> items = new ArrayList<FileItem>(selection);
        final String folder = path;
        activity.exitEditMode();
        // More than one item goes to the batch dialog and stops here.
        if (items.size() > 1) {
            new BatchRenameDialog(activity, items, folder).showRenameDialog();
            return;
        }
        final FileItem item = items.get(0);
        // The single-item dialog opens filled with the current name, with its confirm button
        // enabled from the start.
        InputDialog2 dialog = new InputDialog2(activity, activity.getString(R.string.action_rename), item.getName());
        dialog.setConfirmEnabled(true);
        dialog.setValidator(new InputDialog2.InputValidator() {
            @Override
            public boolean validate(String name) {
                // The validator starts the rename task and returns true for any name; the name is
                // not checked here.
                FileTransferTask task = new FileTransferTask(activity, item, name, folder);
                task.addListener(new DownloadListener() {
                    @Override
                    public void onPostTask(DownloadTask t, boolean succeeded) {
                        // The refresh is posted to the main looper, so it runs on the UI thread
                        // whichever thread ends the task, and whether or not the rename succeeded.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                activity.refreshCurrentPage();
                            }
                        });
                    }
                });
                task.start();
                return true;
            }
        });
        dialog.show();
    }

    /**
     * Deletes the selection: to the recycle bin of its volume, or for good what is in the bin
     * already; the folder is listed again afterwards.
     */
    private void deleteSelection() {
        if (selection == null || selection.isEmpty()) {
            return;
        }
        List<FileItem> items = new ArrayList<FileItem>(selection);
        activity.exitEditMode();
        // The task works on the copy taken above, and its listener refreshes once the task ends.
        FileOperation task = new FileOperation(FileSystem.getInstance(activity), items, false, true);
        task.addListener(new DownloadListener() {
            @Override
            public void onPostTask(DownloadTask t, boolean succeeded) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread after the task, whatever succeeded says, and
                        // before the page is listed again.
                        RateHelper.handleDeleteFile(activity, null);
                        activity.refreshCurrentPage();
                    }
                });
            }
        });
        task.start();
    }

    /**
     * Packs the selection into a new archive in this folder, named, typed and locked as the user
     * answers.
     */
    private void compressSelection() {
        if (selection == null || selection.isEmpty()) {
            return;
        }
        List<FileItem> items = new ArrayList<FileItem>(selection);
        activity.exitEditMode();
        new CompressDialog(activity, items, path).show();
    }

    /**
     * Encrypts the selection into the vault (encrypt true), or decrypts the encrypted files in it,
     * each after the password prompt; the page is listed again once the task ends. The vault's
     * page also shows the decrypted files for a while.
     */
    private void encryptSelection(boolean encrypt) {
        if (selection == null || selection.isEmpty()) {
            return;
        }
        List<FileItem> items = new ArrayList<FileItem>(selection);
        activity.exitEditMode();
        // The page is read after edit mode ends, and decides which listener is used.
        ExplorerPage page = activity.getCurrentPage();
        // On the vault page, decrypting uses the page's own listener; encrypting anywhere, or
        // decrypting elsewhere, gets the refreshing listener below.
        TaskStatusListener listener = page instanceof EncryptGridWrapper && !encrypt
                ? ((EncryptGridWrapper) page).getTaskListener() : new TaskStatusListener() {
            @Override
            public void onTaskStatusChange(DownloadTask task, int oldStatus, int newStatus) {
                // Only these two end states refresh; other status changes are ignored.
                if (newStatus == DownloadTask.STATUS_SUCCEEDED || newStatus == DownloadTask.STATUS_FAILED) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            activity.refreshCurrentPage();
                        }
                    });
                }
            }
        };
        // Both launchers get the same copied items and listener.
        if (encrypt) {
            TaskLauncher2.launch(activity, items, listener);
        } else {
            TaskLauncher2.decrypt(activity, items, listener);
        }
    }

    /**
     * The properties of one selected item, or of the whole selection.
     */
    private void showProperties() {
        if (selection == null || selection.isEmpty()) {
            return;
        }
        List<FileItem> items = new ArrayList<FileItem>(selection);
        final String folder = path;
        activity.exitEditMode();
        // Exactly one item opens its own dialog; two or more go to the launcher, which also gets
        // the folder path.
        if (items.size() == 1) {
            new PropertyDialog(activity, items.get(0)).show();
        } else {
            new PropertyDialogLauncher(activity, items, folder).showPropertyDialog();
        }
    }

    /**
     * Picks the app that opens files of the selected file's type.
     */
    private void openWith() {
        // Needs exactly one selected item that is not a folder; otherwise nothing happens and edit
        // mode stays on.
        if (selection == null || selection.size() != 1 || selection.get(0).getFileType().isDirectory()) {
            return;
        }
        FileItem item = selection.get(0);
        activity.exitEditMode();
        new AssociateAppDialog(activity, item);
    }

    /**
     * Extracts the selected entries of the archive shown.
     */
    private void extractSelection() {
        ExplorerPage page = activity.getCurrentPage();
        // Nothing happens unless the current page is an archive view and something is selected.
        if (!(page instanceof ArchiveFileGridViewWrapper) || selection == null || selection.isEmpty()) {
            return;
        }
        List<FileItem> entries = new ArrayList<FileItem>(selection);
        activity.exitEditMode();
        ((ArchiveFileGridViewWrapper) page).extractEntries(entries, false);
    }

    private void showExtra() {
        // Empty for an archive and before getItemNames first runs, in which case the click does
        // nothing.
        if (extraEntries.isEmpty()) {
            return;
        }
        if (extraPopup == null) {
            // Built once and reused; the overridden getView clears the field, after which the next
            // click builds a new popup.
            extraPopup = new TopRightPopupWindow(activity, false) {
                @Override
                public void getView() {
                    extraPopup = null;
                }
            };
        }
        // A copy is passed so a later getItemNames, which clears extraEntries, does not change the
        // list the popup holds.
        extraPopup.setItems(new ArrayList<MenuEntry>(extraEntries));
    }

    private MenuEntry entry(int icon, int title, final Runnable action) {
        // The title string is read once here, so a language change needs initialize again.
        MenuEntry entry = new MenuEntry(icon, activity.getString(title));
        entry.setClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                action.run();
                // Returning true marks the click as handled.
                return true;
            }
        });
        return entry;
    }

    /**
     * Files changed behind the window (such as a download that ended): its shown list is read again.
     */
    public static void reload(List<FileItem> files) {
        // Does nothing when no explorer activity instance exists; otherwise the whole current page
        // is listed again.
        FileExplorerActivity explorer = FileExplorerActivity.getInstance();
        if (explorer != null) {
            explorer.refreshCurrentPage();
        }
    }
}
