/*
 * Runs the explorer activity under Robolectric on a Work folder of small files and checks new
 * folder, new file, rename and batch rename from the toolbar menu, the file bar and their dialogs.
 * open builds the storage, fills Work and returns an activity already showing it, and it sets the
 * work field, so it comes first in each test. The tests then use select, rename, newItem and type
 * to drive the UI and compare the list against the disk. The helpers walk view trees to find views
 * and lay windows out before reading their children.
 */
package com.manager.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.manager.explorer.pop.view.FileExplorerActivity;
import com.velvatra.exfile.explorer.exmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * New folder and file, rename and batch rename, from the main window on a folder of real files.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateRenameTest {

    /**
     * Set by open; assertions compare names on disk under it.
     */
    private File work;

    /**
     * Each name becomes a 3-byte file through BrowseTest.write, and the wait ends only when the
     * list shows as many rows as names were given.
     */
    private FileExplorerActivity open(String... files) throws Exception {
        File root = Device.primaryStorage(100L << 30, 50L << 30);
        work = new File(root, "Work");
        work.mkdirs();
        for (String name : files) {
            BrowseTest.write(new File(work, name), 3);
        }
        Device.setAllFilesAccess(true);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        Screens.waitUntil(() -> explorer.findViewById(R.id.home_sdcard_progress) != null);
        explorer.openPath(work.getAbsolutePath());
        Screens.waitUntil(() -> work.getAbsolutePath().equals(explorer.getCurrentPath()) && names(explorer).size() == files.length);
        return explorer;
    }

    @Test
    public void newFolderAndNewFileFromTheMenu() throws Exception {
        // The folder dialog is prefilled with "New folder"; after OK it closes and a real
        // directory appears.
        FileExplorerActivity explorer = open("a.txt");

        Dialog input = newItem(explorer, "Folder");
        assertEquals("New folder", field(input).getText().toString());
        type(input, "Projects");
        Screens.waitUntil(() -> names(explorer).contains("Projects"));
        assertTrue(new File(work, "Projects").isDirectory());
        assertFalse(input.isShowing());

        input = newItem(explorer, "File");
        // Only the base name is selected, so typing keeps the extension.
        assertEquals("New file", selected(field(input)));
        type(input, "notes.md");
        Screens.waitUntil(() -> names(explorer).contains("notes.md"));
        assertTrue(new File(work, "notes.md").isFile());
    }

    @Test
    public void renameOneThenBatchRenameThree() throws Exception {
        FileExplorerActivity explorer = open("a.txt", "b.txt", "c.txt", "d.txt");

        select(explorer, "a.txt");
        Dialog input = rename(explorer);
        assertEquals("a.txt", field(input).getText().toString());
        // type replaces the whole field, so the new name is given with its extension.
        type(input, "first.txt");
        Screens.waitUntil(() -> names(explorer).contains("first.txt"));
        assertTrue(new File(work, "first.txt").isFile());
        assertFalse(new File(work, "a.txt").exists());

        select(explorer, "b.txt", "c.txt", "d.txt");
        Dialog options = rename(explorer);
        // With "img" as the base, the three selected files become img1.txt, img2.txt and img3.txt;
        // the sorted disk listing then shows no old names left.
        assertEquals("Batch rename", ((TextView) options.findViewById(R.id.base_dialog_title)).getText().toString());
        ((EditText) options.findViewById(R.id.new_name_1)).setText("img");
        options.findViewById(R.id.base_dialog_button_right).performClick();
        Screens.waitUntil(() -> names(explorer).containsAll(List.of("img1.txt", "img2.txt", "img3.txt")));
        assertEquals(List.of("first.txt", "img1.txt", "img2.txt", "img3.txt"), sorted(work.list()));
        Screens.waitUntil(() -> "Renaming finished.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void emptyOrBadNamesShowTheDialogsMessagesAndChangeNothing() throws Exception {
        FileExplorerActivity explorer = open("a.txt", "b.txt");

        Dialog input = newItem(explorer, "Folder");
        // Spaces alone count as empty, and neither refused name closes the dialog.
        type(input, "   ");
        assertEquals("The name is empty", ShadowToast.getTextOfLatestToast());
        type(input, "a?b");
        assertEquals("A name cannot contain * \" ? < > | \\ or /", ShadowToast.getTextOfLatestToast());
        assertTrue(input.isShowing());
        input.dismiss();

        select(explorer, "a.txt");
        input = rename(explorer);
        // OK waits until the name differs from the old one.
        assertFalse(input.findViewById(R.id.base_dialog_button_right).isEnabled());
        // Empty text is refused with the same toast as spaces.
        type(input, "");
        assertEquals("The name is empty", ShadowToast.getTextOfLatestToast());
        type(input, "x/y.txt");
        assertEquals("A name cannot contain * \" ? < > | \\ or /", ShadowToast.getTextOfLatestToast());
        // A name that is taken is refused by the rename itself; neither file is lost.
        type(input, "b.txt");
        // Both names are still on disk afterwards, so the failed rename neither moved nor replaced
        // either file.
        Screens.waitUntil(() -> "Operation failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("a.txt", "b.txt"), sorted(work.list()));
    }

    private static List<String> sorted(String[] names) {
        // Copied into an ArrayList because List.of is immutable and File.list gives no fixed
        // order.
        List<String> list = new ArrayList<>(List.of(names));
        java.util.Collections.sort(list);
        return list;
    }

    /**
     * Long-presses the first name and taps the others, as a user selects files.
     */
    private static void select(FileExplorerActivity explorer, String... files) throws Exception {
        // The row index is looked up by name on each pass, so it follows the list as it stands
        // after the previous click.
        for (int i = 0; i < files.length; i++) {
            View row = rows(explorer).getChildAt(names(explorer).indexOf(files[i]));
            if (i == 0) {
                row.performLongClick();
            } else {
                row.performClick();
            }
            Screens.waitUntil(() -> true);
        }
    }

    /**
     * The file bar's "More", then "Rename".
     */
    private static Dialog rename(FileExplorerActivity explorer) throws Exception {
        // Lays out the main window so More can be found and clicked through its parent; the popup
        // it opens is the top window and is laid out too before Rename is searched for.
        Screens.layout(explorer.getWindow().getDecorView());
        ((View) WindowTest.find(explorer.findViewById(R.id.bottom_bar_container), "More").getParent()).performClick();
        Screens.waitUntil(() -> true);
        View popup = Screens.topWindow();
        Screens.layout(popup);
        // Rename is clicked on its own view when that has a listener, otherwise on its parent.
        View entry = WindowTest.find(popup, "Rename");
        (entry.hasOnClickListeners() ? entry : (View) entry.getParent()).performClick();
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog newItem(FileExplorerActivity explorer, String kind) throws Exception {
        // Finds "New" in the toolbar menu and hands it to onOptionsItemSelected, as a tap would.
        Menu menu = ((Toolbar) explorer.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if ("New".contentEquals(menu.getItem(i).getTitle())) {
                explorer.onOptionsItemSelected(menu.getItem(i));
            }
        }
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView kinds = chooser.findViewById(R.id.base_dialog_list);
        // Laid out so getChildAt(i) returns the row for position i, which performItemClick is
        // given.
        Screens.layout(chooser.getWindow().getDecorView());
        for (int i = 0; i < kinds.getCount(); i++) {
            if (kind.equals(kinds.getItemAtPosition(i))) {
                kinds.performItemClick(kinds.getChildAt(i), i, i);
            }
        }
        // The input dialog is whichever dialog becomes latest after the chooser.
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != chooser);
        return ShadowDialog.getLatestDialog();
    }

    private static EditText field(Dialog dialog) {
        return find(dialog.getWindow().getDecorView(), EditText.class);
    }

    /**
     * Depth-first in child order; returns the first view of the type, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String selected(EditText field) {
        // The text between selection start and end, empty when nothing is selected.
        return field.getText().subSequence(field.getSelectionStart(), field.getSelectionEnd()).toString();
    }

    /**
     * Types the name over the field's text and taps OK.
     */
    private static void type(Dialog dialog, String name) throws Exception {
        field(dialog).setText(name);
        // After setText replaces all text, OK is tapped; the dialog stays open if the name is
        // refused.
        dialog.findViewById(R.id.base_dialog_button_right).performClick();
        Screens.waitUntil(() -> true);
    }

    private static RecyclerView rows(FileExplorerActivity explorer) {
        return explorer.getCurrentPage().getRecyclerView();
    }

    private static List<String> names(FileExplorerActivity explorer) {
        // Lays out first, then reads the name text of each row in display order.
        Screens.layout(explorer.getWindow().getDecorView());
        RecyclerView list = rows(explorer);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }
}
