/*
 * Tests bookmarking under Robolectric. A folder is opened, then added through the options menu's
 * "Add to bookmarks" entry, and the name dialog is confirmed. The first test then finds the
 * bookmark in the start drawer and checks that it opens the folder again. The second checks that a
 * name containing a slash is refused and that nothing is written. Helpers from the sibling tests
 * supply the fake storage, the files, the menu clicks and the polling.
 */
package com.manager.explorer;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;

import com.manager.explorer.pop.view.FileExplorerActivity;
import com.velvatra.exfile.explorer.exmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

    @Test
    public void bookmarkedFolderOpensFromTheDrawer() throws Exception {
        File root = Device.primaryStorage(100L << 30, 40L << 30);
        File docs = new File(root, "Work/Docs");
        BrowseTest.write(new File(docs, "plan.txt"), 5);
        Device.setAllFilesAccess(true);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath(docs.getAbsolutePath());
        Screens.waitUntil(() -> docs.getAbsolutePath().equals(explorer.getCurrentPath()));

        BrowseOptionsTest.menu(explorer, "Add to bookmarks");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The name field starts as the folder's last path segment, so Work/Docs gives Docs.
        assertEquals("Docs", ((EditText) find(dialog)).getText().toString());
        dialog.findViewById(R.id.base_dialog_button_right).performClick();
        assertEquals("Bookmark Docs created", ShadowToast.getTextOfLatestToast());

        explorer.switchToWindow(0);
        DrawerLayout drawers = explorer.findViewById(R.id.drawer_layout);
        drawers.openDrawer(GravityCompat.START, false);
        // The drawer's Bookmarks entry must be clicked before the bookmark rows exist, so each
        // lookup is polled.
        Screens.waitUntil(() -> WindowTest.find(explorer.findViewById(R.id.start_drawer), "Bookmarks") != null);
        WindowTest.find(explorer.findViewById(R.id.start_drawer), "Bookmarks").performClick();
        Screens.waitUntil(() -> WindowTest.find(explorer.findViewById(R.id.start_drawer), "Docs") != null);
        WindowTest.find(explorer.findViewById(R.id.start_drawer), "Docs").performClick();
        drawers.closeDrawer(GravityCompat.START, false);
        Screens.waitUntil(() -> docs.getAbsolutePath().equals(explorer.getCurrentPath()));
        assertEquals(3, explorer.getTabManager().getTabCount());
    }

    @Test
    public void bookmarkNameWithSlashIsRefused() throws Exception {
        File root = Device.primaryStorage(100L << 30, 40L << 30);
        File docs = new File(root, "Docs");
        docs.mkdirs();
        Device.setAllFilesAccess(true);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath(docs.getAbsolutePath());
        Screens.waitUntil(() -> docs.getAbsolutePath().equals(explorer.getCurrentPath()));

        BrowseOptionsTest.menu(explorer, "Add to bookmarks");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) find(dialog)).setText("a/b");
        dialog.findViewById(R.id.base_dialog_button_right).performClick();
        // The backslash is doubled only for Java string escaping; the toast itself shows a single
        // one.
        assertEquals("A name cannot contain * \" ? < > | \\ or /", ShadowToast.getTextOfLatestToast());
        // As a path, a/b would put b inside a folder named a, so a missing a shows that no
        // shortcut entry was written.
        assertEquals(false, new File(com.manager.explorer.pop.Constants.SHORTCUT_DIR, "a").exists());
    }

    /**
     * Starts from the decor view so the dialog's whole tree is searched; a null result makes the
     * caller's cast-and-use fail with a NullPointerException.
     */
    private static EditText find(Dialog dialog) {
        return findEdit(dialog.getWindow().getDecorView());
    }

    /**
     * Depth-first in child order, so when a layout holds two fields the earlier one is returned;
     * null if no EditText is found.
     */
    private static EditText findEdit(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEdit(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
