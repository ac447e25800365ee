/*
 * Builds zip archives with zip4j and 7z archives with Commons Compress on a fake storage. It then
 * drives the explorer to open them as folders, enter passwords, pick charsets and extract, and
 * checks the bytes left on disk. Each test calls start first, which sets the shared root and
 * explorer fields that the helpers resolve paths and read rows against. Every step waits through
 * Screens.waitUntil on the names shown, the latest dialog or the latest toast, so the previous
 * action has taken effect before the next begins. Dialog buttons are found by their visible label
 * rather than by id.
 */
package com.manager.explorer;

import static com.manager.explorer.RecycleBinTest.click;
import static com.manager.explorer.RecycleBinTest.find;
import static com.manager.explorer.RecycleBinTest.names;
import static com.manager.explorer.RecycleBinTest.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.manager.explorer.pop.app.compress.CompressionActivity;
import com.manager.explorer.pop.app.compress.PasswordDialog;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.util.CharsetDialog;
import com.manager.explorer.view.ArchiveFileGridViewWrapper;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.OverwriteDialog;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Archives as folders: a zip or 7z tapped in a folder window, or handed over by another app,
 * opens in a window of its own; its entries are extracted (all from the menu, or the selected
 * ones from the file bar) to the folder the output dialog picks.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {

    private File root;
    private FileExplorerActivity explorer;

    @Test
    public void zipAnd7zOpenAsFoldersAndExtractTheSameBytes() throws Exception {
        start();
        // 70000 bytes from a fixed seed, the same on every run, stored in both archives so
        // extraction can be compared byte for byte.
        byte[] binary = random(70000);
        Map<String, byte[]> zipped = new LinkedHashMap<>();
        zipped.put("readme.txt", bytes("read me"));
        zipped.put("src/Main.java", bytes("class Main {}"));
        zipped.put("src/lib/util.bin", binary);
        zip(new File(root, "Docs/pack.zip"), zipped, null, null);
        Map<String, byte[]> sevened = new LinkedHashMap<>();
        sevened.put("a.txt", bytes("letter a"));
        sevened.put("b/c.bin", binary);
        sevenZip(new File(root, "Docs/pack.7z"), sevened);

        // The zip opens in a window of its own; folders come first and open in place.
        openFolder("Docs", 2);
        tap("pack.zip");
        // Folders list before files, so src comes before readme.txt even though the zip holds
        // readme.txt first.
        waitForNames("src", "readme.txt");
        assertTrue(explorer.getCurrentPage() instanceof ArchiveFileGridViewWrapper);
        tap("src");
        waitForNames("lib", "Main.java");
        // The path bar shows the archive's path with a '*' after its name, followed by the folder
        // inside it.
        assertTrue(((TextView) explorer.findViewById(R.id.path_bar)).getText().toString().endsWith("pack.zip*/src"));
        // Back first climbs one folder inside the archive.
        explorer.onBackPressed();
        waitForNames("src", "readme.txt");

        // "Extract" in the menu takes the whole archive; the dialog offers a folder named after it.
        BrowseOptionsTest.menu(explorer, "Extract");
        Dialog output = shownDialog();
        assertEquals("Extract to", text(output, R.id.base_dialog_title));
        // The suggested folder is the archive's name without its .zip ending, plus a slash.
        assertEquals("pack/", text(output, R.id.toArchiveNameAsPath));
        button(output, "OK");
        // The toast names the folder that the entries went to, Docs/pack.
        waitForToast("Done: " + new File(root, "Docs/pack").getPath());
        assertArrayEquals(bytes("read me"), read("Docs/pack/readme.txt"));
        assertArrayEquals(bytes("class Main {}"), read("Docs/pack/src/Main.java"));
        assertArrayEquals(binary, read("Docs/pack/src/lib/util.bin"));

        // Back at its top the window closes; the 7z's selected folder goes to a folder typed in.
        explorer.onBackPressed();
        Screens.waitUntil(() -> names(explorer).contains("pack.7z"));
        tap("pack.7z");
        waitForNames("b", "a.txt");
        // Row 0 is folder b, since folders come first; the long click selects it for the file bar.
        rows(explorer).getChildAt(0).performLongClick();
        click(fileBar("Extract"));
        Dialog chosen = shownDialog();
        // Picks the option to type a target folder.
        chosen.findViewById(R.id.toPathAssinged).performClick();
        EditText folder = chosen.findViewById(R.id.filename);
        // An empty path is refused with a toast, and the same dialog then takes a real path.
        folder.setText("");
        button(chosen, "OK");
        waitForToast("Enter a folder path.");
        folder.setText(new File(root, "Out").getPath());
        button(chosen, "OK");
        waitForToast("Done: " + new File(root, "Out").getPath());
        assertArrayEquals(binary, read("Out/b/c.bin"));
        // Only the selected folder was extracted, so a.txt stays behind.
        assertFalse(new File(root, "Out/a.txt").exists());
    }

    @Test
    public void anArchiveFromAnotherAppOpensInTheMainWindow() throws Exception {
        start();
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("one.txt", bytes("1"));
        entries.put("two/three.txt", bytes("3"));
        File sevenZ = new File(root, "Download/shared.7z");
        sevenZip(sevenZ, entries);
        File zip = new File(root, "Download/mail.zip");
        zip(zip, entries, null, null);

        // A file:// archive is handed to the main window as it is.
        Intent handed = viewIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(sevenZ)));
        // For a file URI the extra carries the archive's own path, with no copy made.
        assertEquals(sevenZ.getPath(), handed.getStringExtra("archive_file_name"));
        explorer = Robolectric.buildActivity(FileExplorerActivity.class, handed).setup().get();
        // The main window started with that intent lists the archive's entries, folders first.
        waitForNames("two", "one.txt");

        // A content:// one is copied into the app first.
        Uri content = Uri.parse("content://com.example.mail/attachments/7");
        // Serves the zip's bytes for this content URI, since the shadow resolver has no provider
        // behind it.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(content, new ByteArrayInputStream(Files.readAllBytes(zip.toPath())));
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(content, "application/zip");
        handed = viewIntent(view);
        String copy = handed.getStringExtra("archive_file_name");
        // The copy's name ends in .zip and its bytes match the source zip exactly.
        assertTrue(copy, copy.endsWith(".zip"));
        assertArrayEquals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(new File(copy).toPath()));
        explorer = Robolectric.buildActivity(FileExplorerActivity.class, handed).setup().get();
        waitForNames("two", "one.txt");
    }

    @Test
    public void aPasswordProtectedZipAsksForThePasswordAndRefusesAWrongOne() throws Exception {
        start();
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("secret.txt", bytes("the plans"));
        // The data is encrypted with AES and the password s3cret.
        zip(new File(root, "Docs/locked.zip"), entries, "s3cret", EncryptionMethod.AES);

        // Cancel leaves the archive closed.
        openFolder("Docs", 1);
        tap("locked.zip");
        // Cancel on the first prompt; after it the window must still be the folder listing.
        button(passwordPrompt(), "Cancel");
        Screens.waitUntil(() -> !(explorer.getCurrentPage() instanceof ArchiveFileGridViewWrapper)
                && names(explorer).equals(List.of("locked.zip")));

        tap("locked.zip");
        PasswordDialog ask = passwordPrompt();
        ((EditText) ask.findViewById(R.id.password)).setText("wrong");
        button(ask, "OK");
        waitForToast("Wrong password");
        assertTrue(ask.isShowing());

        ((EditText) ask.findViewById(R.id.password)).setText("s3cret");
        button(ask, "OK");
        // The right password opens the archive and closes the prompt.
        waitForNames("secret.txt");
        assertFalse(ask.isShowing());

        // The password given when opening serves the extraction too.
        BrowseOptionsTest.menu(explorer, "Extract");
        button(shownDialog(), "OK");
        waitForToast("Done: " + new File(root, "Docs/locked").getPath());
        assertArrayEquals(bytes("the plans"), read("Docs/locked/secret.txt"));
        // Two prompts in all, the cancelled one and the answered one, so extraction did not ask
        // again.
        assertEquals(2, passwordPrompts());

        // A 7z whose list is encrypted too (made by 7-Zip: no served library writes one).
        explorer.onBackPressed();
        // The constant is Base64 text; its decoded bytes are written as the archive file.
        Files.write(new File(root, "Docs/locked.7z").toPath(), java.util.Base64.getDecoder().decode(LOCKED_7Z));
        // Refreshes so the listing picks up the file just written.
        explorer.refreshCurrentPage();
        tap("locked.7z");
        PasswordDialog ask7z = passwordPrompt();
        ((EditText) ask7z.findViewById(R.id.password)).setText("wrong");
        // Clears the recorded toasts so only a toast shown after this press can satisfy the wait
        // below.
        ShadowToast.reset();
        button(ask7z, "OK");
        waitForToast("Wrong password");
        assertTrue(ask7z.isShowing());
        ((EditText) ask7z.findViewById(R.id.password)).setText("s3cret");
        button(ask7z, "OK");
        // Once the password is accepted the archive lists its folder, which then opens in place.
        waitForNames("plans");
        tap("plans");
        waitForNames("p.txt");
    }

    /**
     * 7z -p's3cret' -mhe=on of plans/p.txt ("the 7z plans").
     */
    private static final String LOCKED_7Z = "N3q8ryccAAR75pymkAAAAAAAAAA9AAAAAAAAALiA1q8PHx3pgIJ+Le+N7EkJqQGBbvSIapOoIx0B7Pko9LTwd"
            + "aU9kS7ZD9B5W3KwcbYCceMnRTYXPrI8k8Ne/PI3Zk0c0lY0mjK8H4yYwmb//H4J6cNzSf8tkDMHPWrJin0p03rCuSJMjqqEslbckGFSfxaP9O81"
            + "VuakuKZvhoLC7yycR3jAGmvXoL6SMJTgvg2RzqgXBhABCYCAAAcLAQACJAbxBwESUw+xdNf57BWqeS6vtTVTocmkIwMBAQVdABAAAAEADHOAhgoB"
            + "pN5nPAAA";

    /**
     * A zip whose names are in Windows-1251 (no UTF-8 flag) reads garbled under the format's own
     * rule; extracted with that charset picked in the output dialog, its files get their names.
     */
    @Test
    public void aWindows1251ZipExtractedWithThatCharsetGetsTheRightNames() throws Exception {
        start();
        File zip = new File(root, "Docs/cyr.zip");
        zip.getParentFile().mkdirs();
        // zip4j's charset setting encodes the entry names in windows-1251.
        try (ZipFile archive = new ZipFile(zip)) {
            archive.setCharset(Charset.forName("windows-1251"));
            ZipParameters p = new ZipParameters();
            p.setFileNameInZip("Отчёт/Итог.txt");
            archive.addStream(new ByteArrayInputStream(bytes("итог года")), p);
        }

        openFolder("Docs", 1);
        tap("cyr.zip");
        // One row, the top folder, whatever its name reads as.
        Screens.waitUntil(() -> names(explorer).size() == 1);
        // Under the default rule for names without the UTF-8 flag, the folder does not read as its
        // real name.
        assertNotEquals("Отчёт", names(explorer).get(0));
        BrowseOptionsTest.menu(explorer, "Extract");
        Dialog output = shownDialog();
        output.findViewById(R.id.btnCharset).performClick();
        // The charset button opens the charset chooser dialog.
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CharsetDialog);
        Dialog charsets = ShadowDialog.getLatestDialog();
        ListView list = findList(charsets.getWindow().getDecorView());
        // Lays out the chooser so its list has rows to click.
        Screens.layout(charsets.getWindow().getDecorView());
        shadowOf(list).clickFirstItemContainingText("Windows-1251");
        // The output dialog's button now shows the chosen charset's label.
        assertEquals("Cyrillic (Windows-1251)", text(output, R.id.btnCharset));
        button(output, "OK");
        waitForToast("Done: " + new File(root, "Docs/cyr").getPath());
        // The extracted path carries the proper Cyrillic names, and the content matches.
        assertArrayEquals(bytes("итог года"), read("Docs/cyr/Отчёт/Итог.txt"));
    }

    @Test
    public void extractingOverExistingFilesAsksWhetherToOverwrite() throws Exception {
        start();
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("a.txt", bytes("new a"));
        entries.put("b.txt", bytes("new b"));
        zip(new File(root, "Docs/update.zip"), entries, null, null);
        // Files with the entries' names already sit beside the archive.
        write("Docs/a.txt", "old a");
        write("Docs/b.txt", "old b");

        // Three rows: update.zip, a.txt and b.txt.
        openFolder("Docs", 3);
        tap("update.zip");
        waitForNames("a.txt", "b.txt");
        BrowseOptionsTest.menu(explorer, "Extract");
        Dialog here = shownDialog();
        // Extracts into Docs itself, where the clashes are.
        here.findViewById(R.id.toCurrentPath).performClick();
        button(here, "OK");

        // The first prompt names a.txt, the first entry.
        Dialog first = overwritePrompt(null);
        assertEquals("This file already exists. Overwrite it?\n" + new File(root, "Docs/a.txt").getPath(),
                text(first, R.id.base_dialog_message));
        // Skip keeps the old a.txt.
        button(first, "Skip");
        // The second prompt may be a new dialog or the same one still showing; overwritePrompt
        // accepts either.
        Dialog second = overwritePrompt(first);
        button(second, "Overwrite");
        waitForToast("Done: " + new File(root, "Docs").getPath());
        assertArrayEquals(bytes("old a"), read("Docs/a.txt"));
        // Only b.txt took the archive's bytes.
        assertArrayEquals(bytes("new b"), read("Docs/b.txt"));
    }

    @Test
    public void tappingAnEntryOpensItFromTheCache() throws Exception {
        start();
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("notes/todo.txt", bytes("buy milk"));
        // ZIP_STANDARD encryption with the password pw.
        zip(new File(root, "Docs/notes.zip"), entries, "pw", EncryptionMethod.ZIP_STANDARD);

        openFolder("Docs", 1);
        tap("notes.zip");
        PasswordDialog ask = passwordPrompt();
        ((EditText) ask.findViewById(R.id.password)).setText("pw");
        button(ask, "OK");
        waitForNames("notes");
        tap("notes");
        waitForNames("todo.txt");
        // Drops earlier started intents so the next one read is the one this tap starts.
        shadowOf(explorer).clearNextStartedActivities();
        tap("todo.txt");

        // The entry is extracted to the cache, then the apps that view text are offered.
        Intent[] opened = new Intent[1];
        // The one-slot array lets the lambda keep the intent it finds.
        Screens.waitUntil(() -> (opened[0] = shadowOf(explorer).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, opened[0].getAction());
        // The chooser wraps the actual view intent.
        Intent view = opened[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // Reading the data URI through the resolver returns the extracted entry's bytes.
        try (java.io.InputStream in = explorer.getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(bytes("buy milk"), in.readAllBytes());
        }
    }

    @Test
    public void aBrokenArchiveShowsItsErrorAndOneInsideAnotherIsNotOpened() throws Exception {
        start();
        // Text in a file named .zip, so opening it must fail.
        write("Docs/broken.zip", "this is no zip");
        Map<String, byte[]> entries = new LinkedHashMap<>();
        // The inner entry need not be a full zip, since the test expects the nesting message
        // rather than a format error.
        entries.put("inner.zip", bytes("PK"));
        zip(new File(root, "Docs/outer.zip"), entries, null, null);

        openFolder("Docs", 2);
        tap("broken.zip");
        // The error toast names the broken file's full path.
        waitForToast("Unsupported archive format: " + new File(root, "Docs/broken.zip").getPath());

        // Goes back before looking for outer.zip in the folder listing.
        explorer.onBackPressed();
        Screens.waitUntil(() -> names(explorer).contains("outer.zip"));
        tap("outer.zip");
        waitForNames("inner.zip");
        tap("inner.zip");
        waitForToast("An archive inside an archive cannot be opened. Extract it first.");
        // The listing stays on the outer archive's entries.
        assertEquals(List.of("inner.zip"), names(explorer));
    }

    // ---- helpers ----

    private void start() throws Exception {
        // Sets root and explorer for the helpers and waits for the home page's storage bar.
        root = Device.primaryStorage(100L << 30, 40L << 30);
        Device.setAllFilesAccess(true);
        explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        Screens.waitUntil(() -> explorer.findViewById(R.id.home_sdcard_progress) != null);
    }

    /**
     * Starts the VIEW handler with the intent and returns what it hands to the main window.
     */
    private static Intent viewIntent(Intent view) throws Exception {
        CompressionActivity viewer = Robolectric.buildActivity(CompressionActivity.class, view).setup().get();
        Intent[] next = new Intent[1];
        // The one-slot array holds the intent found inside the lambda.
        Screens.waitUntil(() -> (next[0] = shadowOf(viewer).getNextStartedActivity()) != null);
        // The handoff must target the main window.
        assertEquals(FileExplorerActivity.class.getName(), next[0].getComponent().getClassName());
        // The handler finishes itself once it has handed the archive over.
        Screens.waitUntil(viewer::isFinishing);
        return next[0];
    }

    private void openFolder(String folder, int rows) throws Exception {
        String path = new File(root, folder).getAbsolutePath();
        explorer.openPath(path);
        // Waits for both the path and the row count, so a listing from before the switch cannot
        // pass.
        Screens.waitUntil(() -> path.equals(explorer.getCurrentPath()) && names(explorer).size() == rows);
    }

    private void tap(String name) throws Exception {
        Screens.waitUntil(() -> names(explorer).contains(name));
        // Clicks the row at the name's index in names(), which relies on the rows' child order
        // matching that list.
        rows(explorer).getChildAt(names(explorer).indexOf(name)).performClick();
    }

    private void waitForNames(String... expected) throws Exception {
        // An exact list, so order counts: folders first.
        Screens.waitUntil(() -> names(explorer).equals(List.of(expected)));
    }

    private View fileBar(String label) throws Exception {
        // Looks inside the bottom bar only, and waits until a view with this label exists there.
        Screens.waitUntil(() -> find(explorer.findViewById(R.id.bottom_bar_container), label) != null);
        return find(explorer.findViewById(R.id.bottom_bar_container), label);
    }

    private static Dialog shownDialog() throws Exception {
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog overwritePrompt(Dialog previous) throws Exception {
        // Reads as (a new OverwriteDialog is the latest dialog) or (previous is given, still
        // showing and still the latest); with previous null only the first part can hold, and
        // after Skip the second part returns the same dialog when it is reused for the next file.
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof OverwriteDialog
                && ShadowDialog.getLatestDialog() != previous || previous != null
                && previous.isShowing() && ShadowDialog.getLatestDialog() == previous);
        return ShadowDialog.getLatestDialog();
    }

    private static PasswordDialog passwordPrompt() throws Exception {
        // Records the latest dialog first, so the wait returns a new prompt and not one already
        // answered.
        Dialog before = ShadowDialog.getLatestDialog();
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PasswordDialog
                && ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return (PasswordDialog) ShadowDialog.getLatestDialog();
    }

    private static int passwordPrompts() {
        int count = 0;
        // Counts every PasswordDialog shown so far in the test, including closed ones.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof PasswordDialog) {
                count++;
            }
        }
        return count;
    }

    /**
     * Presses the dialog's button with this label (the title may read the same).
     */
    private static void button(Dialog dialog, String label) {
        Button button = findButton(dialog.getWindow().getDecorView(), label);
        // Fails with the label as its message when no such button is shown.
        assertTrue(label, button != null);
        button.performClick();
    }

    private static Button findButton(View view, String label) {
        // Only shown Button views match, so a title or a hidden button with the same text is
        // skipped.
        if (view instanceof Button && view.isShown() && label.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ListView findList(View view) {
        // The first shown ListView, depth first, whether or not it has an adapter; returns null
        // when there is none.
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void waitForToast(String text) throws Exception {
        // Compares with the latest toast only, so an older toast with the same text counts until a
        // newer one replaces it.
        Screens.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void write(String path, String content) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        // Creates parent folders, then writes the text as UTF-8.
        Files.write(file.toPath(), bytes(content));
    }

    private byte[] read(String path) throws Exception {
        return Files.readAllBytes(new File(root, path).toPath());
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] random(int size) {
        byte[] data = new byte[size];
        // The fixed seed 11 makes every call of the same size return the same bytes.
        new Random(11).nextBytes(data);
        return data;
    }

    /**
     * A zip of the entries, their data encrypted with the password when one is given.
     */
    private static void zip(File file, Map<String, byte[]> entries, String password, EncryptionMethod method)
            throws Exception {
        file.getParentFile().mkdirs();
        // A null password opens the ZipFile without one; otherwise the char array serves the
        // entries that ask for encryption.
        try (ZipFile zip = new ZipFile(file, password == null ? null : password.toCharArray())) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                ZipParameters p = new ZipParameters();
                p.setFileNameInZip(e.getKey());
                // Entries are encrypted only when a password is given, and then with the method
                // passed in.
                if (password != null) {
                    p.setEncryptFiles(true);
                    p.setEncryptionMethod(method);
                }
                // Entries go in map order, and LinkedHashMap keeps the order the test put them in.
                zip.addStream(new ByteArrayInputStream(e.getValue()), p);
            }
        }
    }

    private static void sevenZip(File file, Map<String, byte[]> entries) throws Exception {
        file.getParentFile().mkdirs();
        try (SevenZOutputFile out = new SevenZOutputFile(file)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                SevenZArchiveEntry entry = new SevenZArchiveEntry();
                entry.setName(e.getKey());
                // Each entry gets the current time as its modified date.
                entry.setLastModifiedDate(new java.util.Date());
                out.putArchiveEntry(entry);
                // The whole entry is written in one call between put and close.
                out.write(e.getValue());
                out.closeArchiveEntry();
            }
        }
    }
}
