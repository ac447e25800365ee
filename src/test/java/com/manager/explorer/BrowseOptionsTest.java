/*
 * Tests the Sort and View options against a folder holding one subfolder and three files of
 * different sizes. A sort choice is made and the visible row order is checked, then a grid view is
 * chosen and the layout is checked. The static helpers menu and names are shared with other tests.
 * menu fires an options entry by its title, and names reads the name shown by each laid-out row.
 */
package com.manager.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.manager.explorer.pop.view.FileExplorerActivity;
import com.velvatra.exfile.explorer.exmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseOptionsTest {

    @Test
    public void sortBySizeThenSwitchToIconGrid() throws Exception {
        File root = Device.primaryStorage(100L << 30, 40L << 30);
        File docs = new File(root, "Docs");
        new File(docs, "Sub").mkdirs();
        BrowseTest.write(new File(docs, "a.txt"), 500);
        BrowseTest.write(new File(docs, "b.txt"), 10);
        BrowseTest.write(new File(docs, "c.txt"), 3000);
        Device.setAllFilesAccess(true);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath(docs.getAbsolutePath());
        Screens.waitUntil(() -> names(explorer).size() == 4);
        // Before sorting, the folder comes first and the files follow in name order.
        assertEquals(List.of("Sub", "a.txt", "b.txt", "c.txt"), names(explorer));

        // Sort: the first row sorts ascending by name, type and size.
        menu(explorer, "Sort");
        Dialog sort = ShadowDialog.getLatestDialog();
        // grid3 in the first row sorts by size. With 10, 500 and 3000 bytes, the expected order is
        // b.txt, a.txt, c.txt, and Sub stays ahead of the files.
        sort.findViewById(R.id.sort).findViewById(R.id.row1).findViewById(R.id.grid3).performClick();
        Screens.waitUntil(() -> names(explorer).equals(List.of("Sub", "b.txt", "a.txt", "c.txt")));
        assertTrue(!sort.isShowing());

        // View: the first cell shows large icons, a grid of names.
        menu(explorer, "View");
        Dialog view = ShadowDialog.getLatestDialog();
        view.findViewById(R.id.view).findViewById(R.id.row1).findViewById(R.id.grid1).performClick();
        RecyclerView rows = explorer.getCurrentPage().getRecyclerView();
        // In a grid the first two cells share a top edge, which a one-per-row list never does;
        // this is polled because the relayout is not immediate.
        Screens.waitUntil(() -> names(explorer).size() == 4 && rows.getChildAt(0).getTop() == rows.getChildAt(1).getTop());
        // The large-icon grid hides each cell's info line.
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.info).getVisibility());
        assertEquals(List.of("Sub", "b.txt", "a.txt", "c.txt"), names(explorer));
    }

    /**
     * Builds a fresh RoboMenu and runs create, then prepare, as the platform does, so entries that
     * prepare disables are seen as disabled. Titles must match exactly. A missing entry throws an
     * AssertionError, and a disabled one fails the assertion, instead of silently doing nothing.
     */
    static void menu(FileExplorerActivity explorer, String title) {
        RoboMenu menu = new RoboMenu(explorer);
        explorer.onCreateOptionsMenu(menu);
        explorer.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.equals(item.getTitle().toString())) {
                assertTrue(item.isEnabled());
                explorer.onOptionsItemSelected(item);
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    static List<String> names(FileExplorerActivity explorer) {
        // The decor view is laid out first so the RecyclerView has attached children to read. Only
        // rows that fit on screen are counted.
        Screens.layout(explorer.getWindow().getDecorView());
        RecyclerView list = explorer.getCurrentPage().getRecyclerView();
        List<String> names = new ArrayList<>();
        // A null list gives an empty result, which lets waitUntil keep polling while the page is
        // still being built.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }
}
