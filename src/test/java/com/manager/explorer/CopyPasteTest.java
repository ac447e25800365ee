/*
 * Drives the file explorer activity under Robolectric through whole copy, cut and paste runs on a
 * storage root built by Device, and checks dialogs, toasts and the bytes on disk. Each test calls
 * start, which sets the root and explorer fields that every helper reads, so start must run first.
 * The tests then write files under root and steer the UI with helpers. open moves to a folder and
 * waits for its list, select and fileBar pick rows and act on them, and pasteAll chains them for a
 * whole folder. confirmDialog, nextDialog and answer wait for whichever dialog should follow.
 */
package com.manager.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.view.AppCategoryView;
import com.manager.explorer.ui.dialog.TaskProgressDialog;
import com.manager.explorer.view.ClipboardPanel;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.FileOverwriteDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Copy, cut and paste from the main window: long-press to select, copy or cut from the file bar,
 * paste from the paste bar or from the clipboard in the right drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class CopyPasteTest {

    /**
     * Set by start from Device.primaryStorage; write, read and open resolve every relative path
     * against it.
     */
    private File root;
    private FileExplorerActivity explorer;

    /**
     * Copying a.txt and b.txt into B, which holds both, raises one overwrite prompt, and
     * apply-to-all makes its answer cover b.txt too. The later cut of c.txt meets no clash, so
     * overwritePrompts stays at 1 to the end.
     */
    @Test
    public void copyTwoFilesOverwritingOnceThenCutOneFromTheClipboard() throws Exception {
        // 40L << 30 bytes of free space, far more than these files need, so no space dialog can
        // appear.
        start(40L << 30);
        write("A/a.txt", "new a");
        write("A/b.txt", "new b");
        write("A/c.txt", "moved");
        // Targets are longer than the sources, so an overwrite that wrote over the start without
        // cutting the tail would leave "new a, longer" and fail the reads below.
        write("B/a.txt", "old a, longer");
        write("B/b.txt", "old b, longer");

        // Rows 0 and 1 are a.txt and b.txt and row 2 is c.txt, as the copy and move messages below
        // confirm.
        open("A", 3);
        select(0, 1);
        fileBar("Copy");
        open("B", 2);
        fileBar("Paste");
        Dialog confirm = confirmDialog();
        assertEquals("Copy", text(confirm, R.id.base_dialog_title));
        assertEquals("a.txt , b.txt", text(confirm, R.id.message));
        // The sum of the two sources: "new a" and "new b" are 5 UTF-8 bytes each, giving 10 B.
        assertEquals("2 items (10 B)", text(confirm, R.id.message_t));
        button(confirm, "OK");

        Dialog prompt = nextDialog(confirm);
        assertTrue(prompt instanceof FileOverwriteDialog);
        assertEquals("a.txt is already in the target folder.", text(prompt, R.id.message));
        ((CheckBox) prompt.findViewById(R.id.cbxApplyToAll)).setChecked(true);
        // Apply-to-all is ticked before Overwrite, so the same answer is used for b.txt, the
        // second clash.
        button(prompt, "Overwrite");
        Screens.waitUntil(() -> "Copy completed".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(1, overwritePrompts());
        assertEquals("new a", read("B/a.txt"));
        assertEquals("new b", read("B/b.txt"));
        // A copy leaves the source in place.
        assertEquals("new a", read("A/a.txt"));

        open("A", 3);
        select(2);
        fileBar("Cut");
        open("B", 2);
        // This paste comes from the right drawer's clipboard, not the file bar; because the
        // clipboard holds a cut, the confirm dialog is titled Move.
        pasteFromClipboard();
        Dialog move = confirmDialog();
        assertEquals("Move", text(move, R.id.base_dialog_title));
        assertEquals("c.txt", text(move, R.id.message));
        button(move, "OK");
        Screens.waitUntil(() -> "Move completed".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("moved", read("B/c.txt"));
        assertFalse(new File(root, "A/c.txt").exists());
        // The list refreshes after the move, so the rows are polled until they read a, b, c.
        Screens.waitUntil(() -> names().equals(List.of("a.txt", "b.txt", "c.txt")));
        // Once a cut is pasted, the clipboard panel reports no items.
        assertFalse(ClipboardPanel.hasItems);
        assertEquals(1, overwritePrompts());
    }

    /**
     * One answer each: skip keeps the target, overwrite replaces it, rename keeps both.
     */
    @Test
    public void skipOverwriteAndRenameEachKeepTheirFile() throws Exception {
        // Each source in A clashes with a longer file of the same name in B, so each of the three
        // raises its own prompt.
        start(40L << 30);
        write("A/a.txt", "new a");
        write("A/b.txt", "new b");
        write("A/c.txt", "new c");
        write("B/a.txt", "old a, longer");
        write("B/b.txt", "old b, longer");
        write("B/c.txt", "old c, longer");

        pasteAll("A", "B");
        // Passing the previous prompt makes each call wait for a new dialog instance; the reads
        // below show the answers went to a.txt, b.txt and c.txt in that order.
        Dialog last = answer(null, "Skip");
        last = answer(last, "Overwrite");
        answer(last, "Rename");
        Screens.waitUntil(() -> "Copy completed".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("old a, longer", read("B/a.txt"));
        assertEquals("new b", read("B/b.txt"));
        assertEquals("old c, longer", read("B/c.txt"));
        // Rename keeps the old c.txt and puts the copy beside it, with " (1)" before the
        // extension.
        assertEquals("new c", read("B/c (1).txt"));
        assertEquals(3, overwritePrompts());
    }

    /**
     * A target that holds the first part of the file (a copy that stopped) offers to resume, and
     * resuming adds only the rest.
     */
    @Test
    public void resumeFinishesAPartlyCopiedFile() throws Exception {
        start(40L << 30);
        // 16 source bytes; the target's 8 are exactly the first half, so Resume only has to append
        // "89abcdef".
        write("A/big.txt", "0123456789abcdef");
        write("B/big.txt", "01234567");

        pasteAll("A", "B");
        answer(null, "Resume");
        Screens.waitUntil(() -> "Copy completed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0123456789abcdef", read("B/big.txt"));
    }

    /**
     * A file of 8 MB or more is copied in parts at once; the parts make up the whole file.
     */
    @Test
    public void aLargeFileCopiedInPartsIsWhole() throws Exception {
        start(40L << 30);
        // 9 × 1024 × 1024 + 123 = 9,437,307 bytes, above the 8 MB mark and not a round size, so
        // the parts cannot all be equal. The fixed seed gives the same bytes on every run.
        byte[] data = new byte[9 * 1024 * 1024 + 123];
        new java.util.Random(7).nextBytes(data);
        File big = new File(root, "A/big.bin");
        big.getParentFile().mkdirs();
        Files.write(big.toPath(), data);
        // B exists but is empty, so no prompt appears and the copy runs straight through.
        new File(root, "B").mkdirs();

        pasteAll("A", "B");
        Screens.waitUntil(() -> "Copy completed".equals(ShadowToast.getTextOfLatestToast()));
        // A byte-by-byte comparison catches any part written at the wrong offset, overlapped or
        // missing.
        assertTrue(java.util.Arrays.equals(data, Files.readAllBytes(new File(root, "B/big.bin").toPath())));
    }

    /**
     * A large copy stopped while its parts are being written, then pasted again and resumed,
     * ends with the source's bytes. Paused at the overwrite prompt, each part writes one block
     * and waits, so the stop leaves blocks apart from each other in the target.
     */
    @Test
    public void aLargeCopyStoppedThenResumedIsWhole() throws Exception {
        start(40L << 30);
        byte[] data = new byte[9 * 1024 * 1024 + 123];
        new java.util.Random(5).nextBytes(data);
        File big = new File(root, "A/big.bin");
        big.getParentFile().mkdirs();
        Files.write(big.toPath(), data);
        // A three-byte target forces an overwrite prompt, which gives the test a point to stop
        // before any part is written.
        write("B/big.bin", "old");
        File target = new File(root, "B/big.bin");

        pasteAll("A", "B");
        // A null label waits for the prompt without answering it, so the copy stays held there.
        Dialog prompt = answer(null, null);
        Dialog progress = null;
        // Keeps the last progress dialog that is still showing, the one belonging to this copy.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof TaskProgressDialog && shown.isShowing()) {
                progress = shown;
            }
        }
        // Pause is pressed before Overwrite, so the parts start out paused as described above the
        // method.
        button(progress, "Pause");
        button(prompt, "Overwrite");
        // With n = 9,437,307, (n + 3) / 4 rounds n / 4 up to 2,359,327, and three of those make
        // 7,077,981, where the fourth of four equal parts would start. A target longer than that
        // shows a write has reached that far while earlier blocks are still unwritten.
        long lastPart = 3L * ((data.length + 3) / 4);
        Screens.waitUntil(() -> target.length() > lastPart);
        // Cancel stops the copy; the toast shows it ended as cancelled, not completed.
        button(progress, "Cancel");
        Screens.waitUntil(() -> "Copy cancelled".equals(ShadowToast.getTextOfLatestToast()));

        pasteAll("A", "B");
        // Passing the old prompt makes answer wait for the new prompt raised by the second paste.
        answer(prompt, "Resume");
        Screens.waitUntil(() -> "Copy completed".equals(ShadowToast.getTextOfLatestToast()));
        // Resume must fill the gaps left by the stopped parts, not just append after the file's
        // current end, or these bytes would not match.
        assertTrue(java.util.Arrays.equals(data, Files.readAllBytes(target.toPath())));
    }

    /**
     * An app copied on the Apps page can be pasted in a folder opened after it: it lands as the
     * app's package file, named after the app, and the paste offers to install it.
     */
    @Test
    public void anAppCopiedOnTheAppsPageLandsAsItsPackageWithTheInstallOffer() throws Exception {
        start(40L << 30);
        write("Download/notes.apk", "package");
        new File(root, "B").mkdirs();
        // Registers an installed app named Notes whose package file is Download/notes.apk, the
        // seven-byte file written above.
        AppManagerTest.install("com.example.notes", "Notes", "2.1", new File(root, "Download/notes.apk").getPath(), false);
        Screens.waitUntil(() -> RecycleBinTest.find(explorer.getWindow().getDecorView(), "Apps") != null);
        RecycleBinTest.click(RecycleBinTest.find(explorer.getWindow().getDecorView(), "Apps"));
        // The page must be the app list and must show Notes before the row index is taken.
        Screens.waitUntil(() -> explorer.getCurrentPage() instanceof AppCategoryView && names().contains("Notes"));
        select(names().indexOf("Notes"));
        fileBar("Copy");

        // B is empty, so open waits for zero rows.
        open("B", 0);
        // The file bar's Paste entry must be enabled in a folder opened after the copy on another
        // page.
        assertTrue(((View) WindowTest.find(explorer.findViewById(R.id.bottom_bar_container), "Paste").getParent()).isEnabled());
        pasteFromClipboard();
        button(confirmDialog(), "OK");
        // The install offer is recognised by its Uninstall button.
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && WindowTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Uninstall") != null);
        // The pasted file is named after the app plus .apk and holds the package file's bytes.
        assertEquals("package", read("B/Notes.apk"));
        assertTrue(null != WindowTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "This app is installed with another signature. Uninstall it, then install the copy?"));
    }

    /** Opens the right drawer, taps its clipboard's Paste and closes the drawer. */
    private void pasteFromClipboard() throws Exception {
        // Opens the drawer without animation, calls the activity's end-drawer handler directly,
        // and clicks Paste only once the button is shown.
        DrawerLayout drawers = explorer.findViewById(R.id.drawer_layout);
        drawers.openDrawer(GravityCompat.END, false);
        explorer.onEndDrawerOpened();
        Screens.waitUntil(() -> visible(explorer.findViewById(R.id.clipboard_button_paste)));
        explorer.findViewById(R.id.clipboard_button_paste).performClick();
        drawers.closeDrawer(GravityCompat.END, false);
    }

    /**
     * start(4096) leaves 4096 bytes free, and the source is 20,000 one-byte 'x' characters, so the
     * copy cannot fit.
     */
    @Test
    public void notEnoughSpaceShowsTheSpaceDialogAndCopiesNothing() throws Exception {
        start(4096);
        write("A/big.bin", new String(new char[20000]).replace('\0', 'x'));
        new File(root, "B").mkdirs();

        pasteAll("A", "B");
        // The confirm dialog is still the latest after pasteAll, so nextDialog waits for what
        // follows it, here the space dialog.
        Dialog space = nextDialog(ShadowDialog.getLatestDialog());
        Screens.waitUntil(() -> space.findViewById(R.id.required_space) != null);
        // 20,000 / 1024 = 19.53, shown as 19.5 KB; 4096 / 1024 gives 4.0 KB, the free space passed
        // to start.
        assertEquals("19.5 KB", text(space, R.id.required_space));
        assertEquals("4.0 KB", text(space, R.id.available_space));
        assertFalse(new File(root, "B/big.bin").exists());

        // "Clean up" opens the cleaner in the main window.
        button(space, "Clean up");
        Screens.waitUntil(() -> !space.isShowing() && "clean://".equals(explorer.getCurrentPath()));
        assertFalse(explorer.isFinishing());
    }

    /**
     * A's only entry is the folder inner, so row 0 is inner. Pasting it inside A/inner must be
     * refused with a toast, and inner keeps its one file.
     */
    @Test
    public void aFolderCannotGoIntoItself() throws Exception {
        start(40L << 30);
        write("A/inner/x.txt", "x");

        open("A", 1);
        select(0);
        fileBar("Copy");
        open("A/inner", 1);
        fileBar("Paste");
        button(confirmDialog(), "OK");
        Screens.waitUntil(() -> "A folder cannot be copied into itself".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, new File(root, "A/inner").list().length);
    }

    /**
     * Passes 100L << 30 bytes and the free amount to Device.primaryStorage, grants all-files
     * access, then builds the activity; the wait ends once the home page's storage progress view
     * exists.
     */
    private void start(long free) throws Exception {
        root = Device.primaryStorage(100L << 30, free);
        Device.setAllFilesAccess(true);
        explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        Screens.waitUntil(() -> explorer.findViewById(R.id.home_sdcard_progress) != null);
    }

    /**
     * Copies everything in the folder "from" and pastes it in "to", confirming the paste.
     */
    private void pasteAll(String from, String to) throws Exception {
        // open waits for the source's own entry count.
        int count = new File(root, from).list().length;
        open(from, count);
        // Long-pressing row 0 starts selection, which brings up Select all in the file bar.
        select(0);
        fileBar("Select all");
        fileBar("Copy");
        // The target's row count is read from disk, so the wait matches whatever it already holds,
        // including zero.
        open(to, new File(root, to).list().length);
        fileBar("Paste");
        button(confirmDialog(), "OK");
    }

    /**
     * Waits for the overwrite prompt after the previous one and presses the button (none when
     * label is null).
     */
    private Dialog answer(Dialog previous, String label) throws Exception {
        // The wait needs an overwrite prompt that differs from previous and is showing; with
        // previous null, the first showing prompt qualifies.
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof FileOverwriteDialog
                && ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        if (label != null) {
            button(prompt, label);
        }
        return prompt;
    }

    private void open(String folder, int rows) throws Exception {
        String path = new File(root, folder).getAbsolutePath();
        explorer.openPath(path);
        // Besides the path and row count, every listed file must lie under path plus "/", so a
        // list still holding the previous folder's files does not pass.
        Screens.waitUntil(() -> path.equals(explorer.getCurrentPath()) && rows().getChildCount() == rows
                && explorer.getCurrentPage().getFiles().stream().allMatch(f -> f.getPath().startsWith(path + "/")));
    }

    /**
     * Long-presses the first row, then taps the others.
     */
    private void select(int first, int... more) {
        // The long-press starts selection; each later row is then added with a plain tap.
        rows().getChildAt(first).performLongClick();
        for (int row : more) {
            rows().getChildAt(row).performClick();
        }
    }

    private void fileBar(String label) {
        View bar = explorer.findViewById(R.id.bottom_bar_container);
        ((View) WindowTest.find(bar, label).getParent()).performClick();
    }

    private Dialog confirmDialog() throws Exception {
        // Only a dialog with a confirm_msg view counts, which leaves overwrite and space dialogs
        // out.
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.confirm_msg) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog nextDialog(Dialog previous) throws Exception {
        // && binds tighter than ||, so this waits for either a new overwrite prompt or any dialog
        // with a required_space view; the space branch does not need to differ from previous.
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog() instanceof FileOverwriteDialog
                || ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.required_space) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Counts every dialog shown during the test, not only those still open, so the total never
     * falls.
     */
    private static int overwritePrompts() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof FileOverwriteDialog) {
                count++;
            }
        }
        return count;
    }

    private static void button(Dialog dialog, String label) {
        WindowTest.find(dialog.getWindow().getDecorView(), label).performClick();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static boolean visible(View view) {
        return view != null && view.isShown();
    }

    /**
     * Lays out the window first, so the RecyclerView's children match its current data before they
     * are counted or read.
     */
    private RecyclerView rows() {
        Screens.layout(explorer.getWindow().getDecorView());
        return explorer.getCurrentPage().getRecyclerView();
    }

    private List<String> names() {
        RecyclerView list = rows();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /**
     * Creates any missing parent folders; FileOutputStream replaces earlier content, and the text
     * is written as UTF-8.
     */
    private void write(String path, String text) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Decodes as UTF-8 to match write.
     */
    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(root, path).toPath()), StandardCharsets.UTF_8);
    }
}
