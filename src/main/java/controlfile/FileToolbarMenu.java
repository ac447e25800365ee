/*
 * Supplies the three actions of the file-editing toolbar as MenuEntry objects keyed by name, each
 * acting on the FileExplorerActivity passed in. The constructor fills keys with the same names
 * that populateMenu uses as table keys. Paste and new run their work through
 * LocalPermissionGate.checkAndRun with the activity's current path, while cancel only leaves edit
 * mode.
 */
package controlfile;

import android.view.MenuItem;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.view.ExplorerPage;
import com.manager.fs.impl.local.LocalPermissionGate;

import java.util.Hashtable;

/**
 * Toolbar menu with paste, new and cancel actions
 */
public class FileToolbarMenu extends MenuBase {

    private FileExplorerActivity activity = null;

    public FileToolbarMenu(FileExplorerActivity activity) {
        this.activity = activity;
        // These names must match the keys that populateMenu puts into items.
        keys = new String[]{"paste","new","cancel"};
        populateMenu();
    }

    public void populateMenu() {

        // Each call replaces the table and drops the previous entries.
        items = new Hashtable<String, MenuEntry>();
        // paste menu item
        items.put("paste",new MenuEntry(R.drawable.toolbar_paste,activity.getString(R.string.action_paste)).setClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // When pasting is not allowed, a toast says so and the click is still consumed.
                if (!activity.canPaste()) {
                    activity.showToastResource(R.string.paste_not_allow_msg);
                    return true;
                }

                // The paste work runs only inside the permission gate, which is checked for the
                // current path.
                LocalPermissionGate.checkAndRun("s2", activity, activity.getCurrentPath(), new Runnable() {
                    @Override
                    public void run() {
                        // The clipboard is read for the paste before it is cleared. The page is
                        // refreshed only if one is open, and edit mode ends last.
                        activity.pasteItems(activity.getClipboardItems());
                        activity.clearClipboard();
                        ExplorerPage explorerPage = activity.getCurrentPage();
                        if (explorerPage != null) {
                            explorerPage.refresh(false);
                        }

                        activity.exitEditMode();
                    }
                });
                return true;
            }
        }));
        // new menu item
        items.put("new", new MenuEntry(R.drawable.toolbar_new, activity.getString(R.string.action_new)).setClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                LocalPermissionGate.checkAndRun("s1", activity, activity.getCurrentPath(), new Runnable() {
                    @Override
                    public void run() {
                        // Creates the item in the same path the gate was checked for.
                        activity.createNewItem(activity.getCurrentPath(), true);
                    }
                });
                return true;
            }
        }));
        // cancel menu item
        items.put("cancel",new MenuEntry(R.drawable.toolbar_cancel,activity.getString(R.string.action_close)).setClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only leaves edit mode; nothing here goes through the permission gate.
                activity.exitEditMode();
                return true;
            }
        }));

    }

}
