/*
 * Hides one of two files through the selection bar's "More" menu and restores it from the drawer's
 * hidden list, checking the explorer's listing at each stage. The hidden list runs as its own
 * activity, started from the explorer. Robolectric does not carry its result back on its own, so
 * the test passes it to the explorer with receiveResult, and the explorer then lists the file
 * again.
 */
package com.manager.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.manager.explorer.pop.app.HideListActivity;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.velvatra.exfile.explorer.exmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HiddenFilesTest {

    @Test
    public void hiddenFileLeavesTheListAndIsRestoredFromTheHiddenList() throws Exception {
        File root = Device.primaryStorage(100L << 30, 40L << 30);
        File docs = new File(root, "Docs");
        BrowseTest.write(new File(docs, "a.txt"), 5);
        BrowseTest.write(new File(docs, "b.txt"), 5);
        Device.setAllFilesAccess(true);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath(docs.getAbsolutePath());
        // Both files must be listed before row 0 is long-pressed.
        Screens.waitUntil(() -> BrowseOptionsTest.names(explorer).size() == 2);

        // Long press selects a.txt; "More" in the file bar offers "Hide".
        explorer.getCurrentPage().getRecyclerView().getChildAt(0).performLongClick();
        Screens.waitUntil(() -> WindowTest.find(explorer.findViewById(R.id.bottom_bar_container), "More") != null);
        ((View) WindowTest.find(explorer.findViewById(R.id.bottom_bar_container), "More").getParent()).performClick();
        // "Hide" is looked up in the topmost window, where the menu opens.
        View hide = WindowTest.find(Screens.topWindow(), "Hide");
        assertNotNull(hide);
        ((View) hide.getParent()).performClick();
        Screens.waitUntil(() -> BrowseOptionsTest.names(explorer).equals(List.of("b.txt")));
        // Hiding removes the file only from the listing; it stays on disk.
        assertEquals(true, new File(docs, "a.txt").exists());

        // The drawer's hidden list shows it; "Restore" shows it again.
        DrawerLayout drawers = explorer.findViewById(R.id.drawer_layout);
        // The drawer opens and closes unanimated; its items may appear later, hence the wait.
        drawers.openDrawer(GravityCompat.START, false);
        Screens.waitUntil(() -> WindowTest.find(explorer.findViewById(R.id.start_drawer), "Hidden list") != null);
        WindowTest.find(explorer.findViewById(R.id.start_drawer), "Hidden list").performClick();
        drawers.closeDrawer(GravityCompat.START, false);
        // The hidden-list screen starts only after the drawer action runs, so the test polls for
        // it.
        Screens.waitUntil(() -> shadowOf(explorer).peekNextStartedActivity() != null);
        Intent started = shadowOf(explorer).getNextStartedActivity();
        assertEquals(HideListActivity.class.getName(), started.getComponent().getClassName());

        HideListActivity hideList = Robolectric.buildActivity(HideListActivity.class, started).setup().get();
        Screens.layout(hideList.getWindow().getDecorView());
        ListView list = hideList.findViewById(R.id.listview);
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("a.txt", ((TextView) row.findViewById(R.id.hidelist_item_name)).getText().toString());
        // Row delete restores the file; the list then shows a single "No hidden items" row.
        row.findViewById(R.id.hidelist_delete).performClick();
        Screens.layout(hideList.getWindow().getDecorView());
        assertEquals("No hidden items", ((TextView) list.getChildAt(0).findViewById(R.id.hidelist_item_name)).getText().toString());

        // Back to the main window: it lists the restored file again.
        hideList.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(hideList.isFinishing());
        // The hidden list's result code and intent are passed to the explorer by hand.
        shadowOf(explorer).receiveResult(started, shadowOf(hideList).getResultCode(), shadowOf(hideList).getResultIntent());
        Screens.waitUntil(() -> BrowseOptionsTest.names(explorer).equals(List.of("a.txt", "b.txt")));
    }
}
