package com.manager.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.manager.explorer.pop.view.FileExplorerActivity;
import com.velvatra.exfile.explorer.exmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecycleBinTest {

    @Test
    public void deletedFileGoesToTheBinAndComesBackFromItsProperties() throws Exception {
        File root = Device.primaryStorage(100L << 30, 40L << 30);
        File docs = new File(root, "Docs");
        BrowseTest.write(new File(docs, "a.txt"), 5);
        BrowseTest.write(new File(docs, "b.txt"), 7);
        Device.setAllFilesAccess(true);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath(docs.getAbsolutePath());
        // Waits with the looper running until the listing shows, because row 0 must exist before
        // pickForRow can press it.
        Screens.waitUntil(() -> names(explorer).size() == 2);

        // Long press a.txt, then "Delete" behind "More": it leaves the folder for the bin.
        pickForRow(explorer, 0, "Delete");
        Screens.waitUntil(() -> names(explorer).equals(List.of("b.txt")));
        assertFalse(new File(docs, "a.txt").exists());
        // The deleted file keeps its name inside the bin folder at the storage root.
        assertTrue(new File(root, ".recycle/a.txt").isFile());

        // The drawer's recycle bin lists it.
        DrawerLayout drawers = explorer.findViewById(R.id.drawer_layout);
        // false turns off the animation, so the drawer's content can be reached without waiting
        // for one to finish.
        drawers.openDrawer(GravityCompat.START, false);
        Screens.waitUntil(() -> find(explorer.findViewById(R.id.start_drawer), "Places") != null);
        // "Recycle bin" shows only after the Places group has been opened, which is why there are
        // two waits.
        click(find(explorer.findViewById(R.id.start_drawer), "Places"));
        Screens.waitUntil(() -> find(explorer.findViewById(R.id.start_drawer), "Recycle bin") != null);
        click(find(explorer.findViewById(R.id.start_drawer), "Recycle bin"));
        drawers.closeDrawer(GravityCompat.START, false);
        // Both conditions are required, since the path alone does not show that the bin's listing
        // has been read.
        Screens.waitUntil(() -> "recycle://".equals(explorer.getCurrentPath()) && names(explorer).equals(List.of("a.txt")));

        // Its properties offer "Restore", which puts it back in Docs.
        pickForRow(explorer, 0, "Properties");
        View restore = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Restore");
        assertNotNull(restore);
        click(restore);
        // A single restore removes the row from the bin and puts the file back in Docs.
        Screens.waitUntil(() -> new File(docs, "a.txt").isFile() && names(explorer).isEmpty());
        // The restored file no longer exists in .recycle, so Restore moves it rather than copying
        // it.
        assertFalse(new File(root, ".recycle/a.txt").exists());
    }

    @Test
    public void selectingAllInTheBinAndDeletingClearsItForGood() throws Exception {
        File root = Device.primaryStorage(100L << 30, 40L << 30);
        File docs = new File(root, "Docs");
        BrowseTest.write(new File(docs, "a.txt"), 5);
        BrowseTest.write(new File(docs, "old/b.txt"), 7);
        FileExplorerActivity explorer = bothToTheBin(docs);
        // The long press starts selection on row 0, after which the bottom bar offers Select all.
        rows(explorer).getChildAt(0).performLongClick();
        Screens.waitUntil(() -> find(explorer.findViewById(R.id.bottom_bar_container), "Select all") != null);
        click(find(explorer.findViewById(R.id.bottom_bar_container), "Select all"));
        click(find(explorer.findViewById(R.id.bottom_bar_container), "More"));
        click(find(Screens.topWindow(), "Delete"));
        Screens.waitUntil(() -> names(explorer).isEmpty());
        // The bin folder itself remains, now holding zero entries.
        assertEquals(0, new File(root, ".recycle").list().length);
        assertFalse(new File(docs, "a.txt").exists());
        // old was moved to the bin whole, with b.txt inside it, and was deleted along with it.
        assertFalse(new File(docs, "old").exists());
    }

    @Test
    public void fileThatCannotGoToTheBinIsKeptOnStopAndDeletedForGoodOnResume() throws Exception {
        File root = Device.primaryStorage(100L << 30, 40L << 30);
        File docs = new File(root, "Docs");
        BrowseTest.write(new File(docs, "a.txt"), 5);
        BrowseTest.write(new File(docs, "b.txt"), 5);
        // A file where the bin's folder belongs: nothing can be moved into the bin.
        BrowseTest.write(new File(root, ".recycle"), 1);
        Device.setAllFilesAccess(true);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath(docs.getAbsolutePath());
        Screens.waitUntil(() -> names(explorer).size() == 2);

        pickForRow(explorer, 0, "Delete");
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Stop") != null);
        View asked = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(find(asked, "This file cannot be moved to the recycle bin. Delete it for good?"));
        // The prompt names the file by its absolute path.
        assertNotNull(find(asked, new File(docs, "a.txt").getAbsolutePath()));
        click(find(asked, "Stop"));
        // Stop leaves a.txt in place, and refreshing re-reads the folder to show that both files
        // are still there.
        explorer.refreshCurrentPage();
        Screens.waitUntil(() -> names(explorer).equals(List.of("a.txt", "b.txt")));

        pickForRow(explorer, 0, "Delete");
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Resume") != null);
        // Resume deletes the file for good and leaves the blocking .recycle file untouched.
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Resume"));
        Screens.waitUntil(() -> names(explorer).equals(List.of("b.txt")));
        assertFalse(new File(docs, "a.txt").exists());
        assertTrue(new File(root, ".recycle").isFile());
    }

    @Test
    public void restoredFileTakesAFreeNameWhenItsPlaceIsTakenAgain() throws Exception {
        File root = Device.primaryStorage(100L << 30, 40L << 30);
        File docs = new File(root, "Docs");
        BrowseTest.write(new File(docs, "a.txt"), 5);
        Device.setAllFilesAccess(true);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath(docs.getAbsolutePath());
        Screens.waitUntil(() -> names(explorer).size() == 1);
        pickForRow(explorer, 0, "Delete");
        Screens.waitUntil(() -> names(explorer).isEmpty());
        // A new 9-byte a.txt takes the old name while the 5-byte copy sits in the bin.
        BrowseTest.write(new File(docs, "a.txt"), 9);

        explorer.openPath("recycle://");
        Screens.waitUntil(() -> names(explorer).equals(List.of("a.txt")));
        pickForRow(explorer, 0, "Properties");
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Restore"));
        // The restore does not overwrite: the file comes back as "a (1).txt", and the sizes 5 and
        // 9 show which file is which.
        Screens.waitUntil(() -> new File(docs, "a (1).txt").isFile() && names(explorer).isEmpty());
        assertEquals(5, new File(docs, "a (1).txt").length());
        assertEquals(9, new File(docs, "a.txt").length());
    }

    @Test
    public void theBinIsNamedAndClearAllInItsAddressBarEmptiesIt() throws Exception {
        File root = Device.primaryStorage(100L << 30, 40L << 30);
        File docs = new File(root, "Docs");
        BrowseTest.write(new File(docs, "a.txt"), 5);
        BrowseTest.write(new File(docs, "b.txt"), 5);
        FileExplorerActivity explorer = bothToTheBin(docs);
        assertEquals("Recycle bin", explorer.getTabManager().getCurrentTab().getTitle(explorer));
        assertEquals("Recycle bin", ((TextView) explorer.findViewById(R.id.path_bar)).getText().toString());
        View bar = explorer.getCurrentPage().getAddressBarView();
        assertNotNull(find(bar.findViewById(R.id.address_bar), "Recycle bin"));
        // The bin's address bar hides the analysis button.
        assertEquals(View.GONE, bar.findViewById(R.id.address_bar_analysis_btn).getVisibility());
        click(find(bar, "Clear all"));
        Screens.waitUntil(() -> names(explorer).isEmpty());
        // Clear all empties the bin folder on disk, not only its listing.
        assertEquals(0, new File(root, ".recycle").list().length);
    }

    /**
     * Deletes the two entries of the folder to the bin, from the main window, and opens the bin.
     */
    static FileExplorerActivity bothToTheBin(File folder) throws Exception {
        // The explorer is built after access is granted, so its first listing already sees the
        // files.
        Device.setAllFilesAccess(true);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath(folder.getAbsolutePath());
        Screens.waitUntil(() -> names(explorer).size() == 2);
        rows(explorer).getChildAt(0).performLongClick();
        // A condition that is already true runs the main looper once and returns at once, letting
        // the long press take effect.
        Screens.waitUntil(() -> true);
        // In the selection started by the long press, a tap on row 1 adds it, so both entries are
        // deleted together.
        rows(explorer).getChildAt(1).performClick();
        click(find(explorer.findViewById(R.id.bottom_bar_container), "More"));
        click(find(Screens.topWindow(), "Delete"));
        Screens.waitUntil(() -> names(explorer).isEmpty());

        explorer.openPath("recycle://");
        // The bin holds exactly the two entries just deleted, since the folder started with two.
        Screens.waitUntil(() -> names(explorer).size() == 2);
        return explorer;
    }

    /**
     * Long press on a row selects it; the entry is then picked behind "More" in the file bar.
     */
    static void pickForRow(FileExplorerActivity explorer, int row, String entry) throws Exception {
        // rows gives only the list's attached children, so the row index must point to a row
        // currently laid out.
        rows(explorer).getChildAt(row).performLongClick();
        Screens.waitUntil(() -> find(explorer.findViewById(R.id.bottom_bar_container), "More") != null);
        click(find(explorer.findViewById(R.id.bottom_bar_container), "More"));
        // The menu opened by More is its own window, the last one added, so the entry is searched
        // for there.
        View item = find(Screens.topWindow(), entry);
        // The entry text serves as the failure message when the menu lacks it.
        assertNotNull(entry, item);
        click(item);
        Screens.waitUntil(() -> true);
    }

    /**
     * Clicks the view, or the nearest view above it that takes clicks, as a tap on it does.
     */
    static void click(View view) {
        // Labels often sit inside a layout that owns the listener. The climb stops at the first
        // view that has a listener, or at the window's root view, whose parent is not a View.
        View target = view;
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
    }

    static RecyclerView rows(FileExplorerActivity explorer) {
        return explorer.getCurrentPage().getRecyclerView();
    }

    static List<String> names(FileExplorerActivity explorer) {
        // Laying the window out at 480 by 800 first makes the RecyclerView attach its rows. Only
        // attached rows are read, in the order they appear on screen.
        Screens.layout(explorer.getWindow().getDecorView());
        RecyclerView list = rows(explorer);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    static View find(View view, String text) {
        // A hidden view is skipped together with all of its children.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString().trim();
            // Compares the trimmed text for equality, or for ending with a space followed by the
            // text. For example, searching for "bin" finds "Recycle bin" but not "Recyclebin".
            if (shown.equals(text) || shown.endsWith(" " + text)) {
                return view;
            }
        }
        // The search is depth first in child order, and the first match wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
