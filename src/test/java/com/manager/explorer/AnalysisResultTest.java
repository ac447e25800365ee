/*
 * Writes a small file tree to the primary volume, runs the analysis from the home page and opens
 * one result group's screen, then acts on its list as a user would. The detail field holds the
 * screen opened by openGroup, and every list helper reads it, so openGroup must run first. The
 * helpers read the laid-out rows of the RecyclerView, laying the window out before each read. They
 * idle the main looper after each tap, so posted updates land before the next check.
 */
package com.manager.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.manager.explorer.pop.app.analysis.AnalysisCtrl;
import com.manager.explorer.pop.app.analysis.AnalysisResultDetailActivity;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.velvatra.exfile.explorer.exmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The screens of the analysis result groups: opened from the analysis page's cards, they select
 * all, none or a range of the files, and delete or move the selection.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalysisResultTest {
    /**
     * 1024 * 1024 fits in an int; it is kept as a long, so sizes such as 13 * MB are long values.
     */
    private static final long MB = 1024 * 1024;

    private File root;
    private AnalysisResultDetailActivity detail;

    @Test
    public void deletingTheExtraCopiesLeavesOneOfEachDuplicate() throws Exception {
        tree();
        openGroup("Duplicate files");
        // p3.jpg differs from p1 and p2 in its last character, so the duplicates are the two
        // pictures and the two texts: four rows.
        assertEquals(new TreeSet<>(List.of("p1.jpg", "p2.jpg", "a copy.txt", "a.txt")), new TreeSet<>(names()));

        // One extra copy of each set is ticked, then deleted after the confirmation.
        tick("p2.jpg");
        tick("a copy.txt");
        // Delete only asks first; the dialog's right button is the one that confirms.
        detail.findViewById(R.id.analysis_result_delete).performClick();
        Dialog confirm = dialog();
        confirm.findViewById(R.id.base_dialog_button_right).performClick();
        // Waits for both the file to go and the list to drop to two rows, since neither is done
        // when the click returns.
        Screens.waitUntil(() -> !new File(root, "Pictures/p2.jpg").exists() && names().size() == 2);

        assertFalse(new File(root, "Backup/a copy.txt").exists());
        assertTrue(new File(root, "Pictures/p1.jpg").exists());
        assertTrue(new File(root, "Docs/a.txt").exists());
        // p3.jpg was never in the group, so it stays.
        assertTrue(new File(root, "Pictures/p3.jpg").exists());
        assertEquals(new TreeSet<>(List.of("p1.jpg", "a.txt")), new TreeSet<>(names()));
        Screens.save(detail, "analysis_result_duplicates");
    }

    @Test
    public void selectAllNoneAndRangeThenMoveTheSelection() throws Exception {
        tree();
        // With big3 the large group has three entries, of 11, 12 and 13 MB, all over the 10 MB the
        // notice states.
        AnalysisTest.big(root, "Videos/big3.mp4", 13 * MB, 3);
        new File(root, "Target").mkdirs();
        openGroup("Large files");
        assertEquals(3, names().size());

        menu("Select all");
        Screens.waitUntil(() -> checked() == 3);
        menu("Select none");
        Screens.waitUntil(() -> checked() == 0);
        // The first and the last row ticked: the range takes the one between them too.
        tickRow(0);
        tickRow(2);
        assertEquals(2, checked());
        menu("Select range");
        Screens.waitUntil(() -> checked() == 3);

        detail.findViewById(R.id.analysis_result_move).performClick();
        Dialog chooser = dialog();
        ListView folders = (ListView) chooser.findViewById(R.id.file_chooser_list);
        // The chooser fills its folders later; tapping Target opens it, so Target's row vanishes
        // once the chooser shows Target's contents.
        Screens.waitUntil(() -> row(folders, "Target") >= 0);
        folders.performItemClick(null, row(folders, "Target"), 0);
        Screens.waitUntil(() -> row(folders, "Target") < 0);
        // The right button picks the open folder, and a second, paste dialog follows, which also
        // confirms with its right button.
        chooser.findViewById(R.id.base_dialog_button_right).performClick();
        Dialog paste = nextDialog(chooser);
        paste.findViewById(R.id.base_dialog_button_right).performClick();

        // Each selected file lands in Target whatever folder it came from, and the originals are
        // gone, so this is a move and not a copy.
        Screens.waitUntil(() -> new File(root, "Target/big3.mp4").exists() && new File(root, "Target/big1.bin").exists()
                && new File(root, "Target/big2.mkv").exists());
        assertFalse(new File(root, "big1.bin").exists());
        assertFalse(new File(root, "Movies/big2.mkv").exists());
        // The moved video keeps all 13 MB.
        assertEquals(13 * MB, new File(root, "Target/big3.mp4").length());
    }

    @Test
    public void backFirstClearsTheSelectionAndAnEmptyGroupSaysSo() throws Exception {
        tree();
        openGroup("Old files");
        // The freshly written tree gives this group no rows, so the empty notice shows and the
        // action bar is hidden.
        assertEquals(0, names().size());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.analysis_result_empty).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.analysis_result_toolbar).getVisibility());

        // The empty screen is finished before the next group's screen replaces it in the detail
        // field.
        detail.finish();
        openGroup("Large files");
        // The bar shows with the list; its buttons take taps only while something is ticked.
        View delete = detail.findViewById(R.id.analysis_result_delete);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.analysis_result_toolbar).getVisibility());
        assertFalse(delete.isClickable());
        tickRow(0);
        assertTrue(delete.isClickable());
        assertEquals("Files of 10 MB or more. Delete or move the ones you no longer need.",
                ((TextView) detail.findViewById(R.id.analysis_result_notice)).getText().toString());
        // The first back press only clears the ticks; the screen closes on the second.
        detail.onBackPressed();
        Screens.waitUntil(() -> checked() == 0);
        assertFalse(detail.isFinishing());
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
    }

    private void tree() throws IOException {
        // 64L << 30 and 20L << 30 are 64 GiB and 20 GiB. The tree holds two files over 10 MB, a
        // text pair and a picture pair with equal contents, a third picture differing in its last
        // letter, and a file under cache.
        root = Device.primaryStorage(64L << 30, 20L << 30);
        Device.setAllFilesAccess(true);
        AnalysisTest.big(root, "big1.bin", 11 * MB, 1);
        AnalysisTest.big(root, "Movies/big2.mkv", 12 * MB, 2);
        AnalysisTest.write(root, "Docs/a.txt", "same words");
        AnalysisTest.write(root, "Backup/a copy.txt", "same words");
        AnalysisTest.write(root, "Pictures/p1.jpg", "picture bytes");
        AnalysisTest.write(root, "Pictures/p2.jpg", "picture bytes");
        AnalysisTest.write(root, "Pictures/p3.jpg", "picture bytez");
        AnalysisTest.write(root, "cache/x.tmp", "temporary");
    }

    /**
     * From the home page's analysis card to the group's card on the analysis page, whose tap
     * opens the group's screen.
     */
    private void openGroup(String card) throws Exception {
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        Screens.waitUntil(() -> explorer.findViewById(R.id.home_block_item_analysis_btn) != null);
        explorer.findViewById(R.id.home_block_item_analysis_btn).performClick();
        // Idles the main looper every 10 ms until the analysis reports finished, giving up after
        // 2000 rounds, about 20 seconds; the test goes on either way.
        for (int i = 0; i < 2000 && !AnalysisCtrl.getInstance().isFinished(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle delivers the results posted as the analysis ended, and the layout gives
        // the card list its child views.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.layout(explorer.getWindow().getDecorView());
        RecyclerView cards = (RecyclerView) explorer.findViewById(R.id.recyclerview);
        View found = null;
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView title = (TextView) cards.getChildAt(i).findViewById(R.id.analysis_result_item_title);
            // Only cards laid out as children are searched. When titles repeat, the last match
            // wins, and no match leaves found null.
            if (card.equals(title.getText().toString())) {
                found = cards.getChildAt(i);
            }
        }
        found.performClick();
        // Robolectric records the started activity instead of launching it, so the detail screen
        // is built from that intent.
        Intent intent = shadowOf(explorer).getNextStartedActivity();
        assertEquals(AnalysisResultDetailActivity.class.getName(), intent.getComponent().getClassName());
        detail = Robolectric.buildActivity(AnalysisResultDetailActivity.class, intent).setup().get();
        // Waits for the top info bar to get its text before the list is read.
        Screens.waitUntil(() -> ((TextView) detail.findViewById(R.id.infobar_top)).getText().length() > 0);
        Screens.layout(detail.getWindow().getDecorView());
    }

    private RecyclerView list() {
        return (RecyclerView) detail.findViewById(R.id.analysis_result_list);
    }

    private List<String> names() {
        // Lays out first so the children match the adapter's current rows; only rows attached as
        // children are read.
        Screens.layout(detail.getWindow().getDecorView());
        List<String> names = new ArrayList<>();
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.analysis_result_file_grid_item_message_tv)).getText().toString());
        }
        return names;
    }

    private int checked() {
        Screens.layout(detail.getWindow().getDecorView());
        int n = 0;
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((android.widget.CheckBox) list.getChildAt(i).findViewById(R.id.analysis_result_file_grid_item_checkbox)).isChecked()) {
                n++;
            }
        }
        return n;
    }

    private void tick(String name) throws Exception {
        // A name not in the list gives index -1.
        tickRow(names().indexOf(name));
    }

    private void tickRow(int row) throws Exception {
        list().getChildAt(row).findViewById(R.id.analysis_result_file_grid_item_checkbox).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void menu(String label) throws Exception {
        Screens.layout(detail.getWindow().getDecorView());
        // An entry shown in the bar is found by its text, and the click goes to the view holding
        // that text. Otherwise the entry is taken from the options menu by id, and the assertion
        // fails with the label when it cannot be clicked.
        View item = WindowTest.find(detail.getWindow().getDecorView(), label);
        if (item != null) {
            ((View) item.getParent()).performClick();
        } else {
            assertTrue(label, shadowOf(detail).clickMenuItem(menuId(label)));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int menuId(String label) {
        android.view.Menu menu = shadowOf(detail).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            // contentEquals compares the String with the CharSequence title character by
            // character.
            if (label.contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i).getItemId();
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    private static int row(ListView list, String name) {
        // Scans the adapter rather than the child views, so rows not on screen are found too. Only
        // FileItem entries match, and -1 means absent.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.manager.fs.FileItem && name.equals(((com.manager.fs.FileItem) item).getName())) {
                return i;
            }
        }
        return -1;
    }

    private static Dialog dialog() throws Exception {
        // Any showing dialog counts, even one opened earlier; nextDialog below demands a different
        // one.
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog nextDialog(Dialog previous) throws Exception {
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }
}
