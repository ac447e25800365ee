/*
 * Runs the vault's encrypt and decrypt flows on a Robolectric file explorer over fresh primary
 * storage with all files access. Each test calls start() first, writes seeded random files under
 * Docs, and then drives the UI through helpers. open() navigates to a folder and waits for its row
 * count, a long click selects a row, and more() taps an item behind the bottom bar's "More". The
 * password prompt is filled through its fields and right-hand button. Outcomes are checked on
 * disk: the .eslock file replaces the original, hides the plain bytes, and decryption restores
 * them exactly. Completion is signalled by toasts, and later() advances the main looper's clock
 * for delayed work.
 */
package com.manager.explorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.dialog.PasswordPromptDialog;
import com.manager.explorer.view.EncryptGridWrapper;
import com.manager.explorer.widget.FileChooserDialog;
import com.velvatra.exfile.explorer.exmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;

/**
 * Encrypting files into the vault ("encrypt://") and decrypting them: from the vault's add button
 * or the file bar's "More", each with the password prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptTest {

    /**
     * Set by start(), which every test must call before any helper that reads the storage root or
     * the window.
     */
    private File root;
    private FileExplorerActivity explorer;

    @Test
    public void aFileEncryptedFromTheVaultDecryptsToTheSameBytes() throws Exception {
        start();
        // 200 * 1024 + 7 = 204,807 bytes, so the size is not a whole number of KiB.
        byte[] data = write("Docs/report.bin", 200 * 1024 + 7);
        // A second file in Docs makes the chooser pick by name rather than by being the only
        // entry.
        write("Docs/notes.txt", 10);

        // The drawer's "Encrypted files" opens the vault; its button picks the file to encrypt.
        DrawerLayout drawers = explorer.findViewById(R.id.drawer_layout);
        // false skips the animation, so the drawer's entries can be found without running it.
        drawers.openDrawer(GravityCompat.START, false);
        // "Encrypted files" is only listed after "Places" is expanded, so each label is waited for
        // before it is clicked.
        Screens.waitUntil(() -> RecycleBinTest.find(explorer.findViewById(R.id.start_drawer), "Places") != null);
        RecycleBinTest.click(RecycleBinTest.find(explorer.findViewById(R.id.start_drawer), "Places"));
        Screens.waitUntil(() -> RecycleBinTest.find(explorer.findViewById(R.id.start_drawer), "Encrypted files") != null);
        RecycleBinTest.click(RecycleBinTest.find(explorer.findViewById(R.id.start_drawer), "Encrypted files"));
        drawers.closeDrawer(GravityCompat.START, false);
        // Waits until the current page is the vault and its loading indicator is gone, so the
        // empty-state text read next is final.
        Screens.waitUntil(() -> explorer.getCurrentPage() instanceof EncryptGridWrapper
                && !((EncryptGridWrapper) explorer.getCurrentPage()).isProgressVisible());
        Screens.layout(explorer.getWindow().getDecorView());
        assertEquals("No encrypted files. Tap the button to encrypt files.",
                ((TextView) explorer.getCurrentPage().getRootView().findViewById(R.id.content_empty_tv)).getText().toString());
        // The empty-state image serves as the add button and opens the file chooser.
        explorer.getCurrentPage().getRootView().findViewById(R.id.content_empty_iv).performClick();
        FileChooserDialog chooser = (FileChooserDialog) latestDialog(FileChooserDialog.class);
        pick(chooser, "Docs");
        pick(chooser, "report.bin");
        button(chooser, "OK");

        // A new password is typed twice; OK stays off until both match.
        PasswordPromptDialog prompt = (PasswordPromptDialog) latestDialog(PasswordPromptDialog.class);
        // The confirmation differs by its last character, so OK must stay disabled until it is
        // completed.
        type(prompt, R.id.etPassword, "s3cret pass");
        type(prompt, R.id.confirmEtPassword, "s3cret pas");
        assertFalse(okButton(prompt).isEnabled());
        type(prompt, R.id.confirmEtPassword, "s3cret pass");
        assertTrue(okButton(prompt).isEnabled());
        okButton(prompt).performClick();
        Screens.waitUntil(() -> "Encrypt completed".equals(ShadowToast.getTextOfLatestToast()));

        // The encrypted file keeps the original name with .eslock appended, and the original is
        // removed.
        File locked = new File(root, "Docs/report.bin.eslock");
        assertFalse(new File(root, "Docs/report.bin").exists());
        assertTrue(locked.isFile());
        // Both sides are decoded as ISO-8859-1, so each byte maps to exactly one char; the first
        // 64 plain bytes must not appear anywhere in the encrypted file.
        assertFalse(new String(Files.readAllBytes(locked.toPath()), StandardCharsets.ISO_8859_1)
                .contains(new String(data, 0, 64, StandardCharsets.ISO_8859_1)));
        // The vault lists its files again a moment after the task.
        Screens.waitUntil(() -> later() && RecycleBinTest.names(explorer).contains("report.bin.eslock"));

        // Selected in the vault, "Decrypt" behind "More" gives the file back.
        decrypt("report.bin.eslock", "s3cret pass");
        // Decrypting restores the original name and the exact 204,807 bytes, and removes the
        // .eslock file.
        Screens.waitUntil(() -> "Decrypt completed".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(data, Files.readAllBytes(new File(root, "Docs/report.bin").toPath()));
        assertFalse(locked.exists());
        // The vault lists only encrypted files: the decrypted one leaves its list.
        explorer.refreshCurrentPage();
        // later() runs on every poll, so the looper clock moves 250 ms per try until the delayed
        // list refresh has run.
        Screens.waitUntil(() -> later() && RecycleBinTest.names(explorer).isEmpty());
        // After decrypting, the tab still shows the vault's title.
        assertEquals("Encrypted files", explorer.getTabManager().getCurrentTab().getTitle(explorer));
    }

    @Test
    public void aWrongPasswordIsRefusedAndWritesNothing() throws Exception {
        start();
        write("Docs/report.bin", 5000);
        // Encrypts from the folder itself with the name kept, so the locked file is
        // report.bin.eslock.
        encryptFromFolder("report.bin", "right one", false);
        File locked = new File(root, "Docs/report.bin.eslock");
        byte[] encrypted = Files.readAllBytes(locked.toPath());

        explorer.openPath("encrypt://");
        Screens.waitUntil(() -> RecycleBinTest.names(explorer).contains("report.bin.eslock"));
        decrypt("report.bin.eslock", "wrong one");
        Screens.waitUntil(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));

        // The encrypted bytes are unchanged and Docs still holds a single entry, so the wrong
        // password left no output behind.
        assertArrayEquals(encrypted, Files.readAllBytes(locked.toPath()));
        assertEquals(1, new File(root, "Docs").list().length);
    }

    @Test
    public void theFileNameOptionHidesTheNameUntilDecrypted() throws Exception {
        start();
        byte[] data = write("Docs/salary 2024.pdf", 3000);
        // true ticks the file-name option, so the saved name must not reveal the original one.
        encryptFromFolder("salary 2024.pdf", "pw", true);

        String[] names = new File(root, "Docs").list();
        assertEquals(1, names.length);
        assertTrue(names[0].endsWith(".eslock"));
        assertFalse(names[0].contains("salary"));
        // The name must not be stored in plain text inside the file's bytes either.
        assertFalse(new String(Files.readAllBytes(new File(root, "Docs/" + names[0]).toPath()),
                StandardCharsets.ISO_8859_1).contains("salary"));

        // Decrypted from the folder itself, it gets its name back.
        RecycleBinTest.rows(explorer).getChildAt(0).performLongClick();
        // Docs has only the one entry, so row 0 is the encrypted file.
        more("Decrypt");
        PasswordPromptDialog prompt = (PasswordPromptDialog) latestDialog(PasswordPromptDialog.class);
        type(prompt, R.id.etPassword, "pw");
        okButton(prompt).performClick();
        Screens.waitUntil(() -> "Decrypt completed".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(data, Files.readAllBytes(new File(root, "Docs/salary 2024.pdf").toPath()));
        // One entry again: the decrypted file took the place of the renamed .eslock.
        assertEquals(1, new File(root, "Docs").list().length);
    }

    /**
     * The e-mail option hands the password to the mail app; "keep the encrypted files" leaves the
     * encrypted file next to the decrypted one.
     */
    @Test
    public void theEmailAndKeepOptionsOfThePrompt() throws Exception {
        start();
        byte[] data = write("Docs/a.bin", 1000);
        open("Docs", 1);
        RecycleBinTest.rows(explorer).getChildAt(0).performLongClick();
        more("Encrypt");
        PasswordPromptDialog prompt = (PasswordPromptDialog) latestDialog(PasswordPromptDialog.class);
        type(prompt, R.id.etPassword, "pw 1");
        type(prompt, R.id.confirmEtPassword, "pw 1");
        ((CheckBox) prompt.findViewById(R.id.checkbox_email)).setChecked(true);
        type(prompt, R.id.input_email, "me@example.com");
        okButton(prompt).performClick();
        Screens.waitUntil(() -> "Encrypt completed".equals(ShadowToast.getTextOfLatestToast()));
        // The mail intent may be started after the toast, so it is polled for before it is taken
        // from the queue.
        Screens.waitUntil(() -> shadowOf(explorer).peekNextStartedActivity() != null);
        Intent mail = shadowOf(explorer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("me@example.com", mail.getData().getSchemeSpecificPart());
        // The password itself is put into the mail body.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("pw 1"));

        // The folder must list exactly the encrypted file, so the original is gone before it is
        // decrypted.
        Screens.waitUntil(() -> RecycleBinTest.names(explorer).equals(List.of("a.bin.eslock")));
        RecycleBinTest.rows(explorer).getChildAt(0).performLongClick();
        more("Decrypt");
        prompt = (PasswordPromptDialog) latestDialog(PasswordPromptDialog.class);
        type(prompt, R.id.etPassword, "pw 1");
        ((CheckBox) prompt.findViewById(R.id.cbxAgainEncryptNoPassword)).setChecked(true);
        okButton(prompt).performClick();
        Screens.waitUntil(() -> "Decrypt completed".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(data, Files.readAllBytes(new File(root, "Docs/a.bin").toPath()));
        // With the keep option ticked, the .eslock file stays next to the decrypted copy.
        assertTrue(new File(root, "Docs/a.bin.eslock").isFile());
    }

    @Test
    public void decryptingAFileThatIsNotEncryptedSaysSo() throws Exception {
        start();
        write("Docs/plain.txt", 10);
        open("Docs", 1);
        RecycleBinTest.rows(explorer).getChildAt(0).performLongClick();
        more("Decrypt");
        PasswordPromptDialog prompt = (PasswordPromptDialog) latestDialog(PasswordPromptDialog.class);
        type(prompt, R.id.etPassword, "pw");
        okButton(prompt).performClick();
        // The message names the case, and the plain file is left untouched.
        Screens.waitUntil(() -> "No encrypted files".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(root, "Docs/plain.txt").isFile());
    }

    /**
     * Lets 250 ms pass on the main thread's clock, for work it runs a moment later.
     */
    private static boolean later() {
        // idleFor advances the paused main looper's clock and runs what falls due in that time;
        // returning true lets the call sit inside waitUntil conditions joined with &&.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return true;
    }

    private void start() throws Exception {
        root = Device.primaryStorage(100L << 30, 40L << 30);
        Device.setAllFilesAccess(true);
        explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        // This view exists once the home page has loaded, so tests start from a settled window.
        Screens.waitUntil(() -> explorer.findViewById(R.id.home_sdcard_progress) != null);
    }

    /**
     * Opens Docs in the window, selects the file and encrypts it with "Encrypt" behind "More".
     */
    private void encryptFromFolder(String name, String password, boolean hideName) throws Exception {
        // Waits for as many rows as Docs has entries on disk.
        open("Docs", new File(root, "Docs").list().length);
        // The row index is the name's position in the shown names, so the right file is selected
        // when Docs holds several.
        RecycleBinTest.rows(explorer).getChildAt(RecycleBinTest.names(explorer).indexOf(name)).performLongClick();
        more("Encrypt");
        PasswordPromptDialog prompt = (PasswordPromptDialog) latestDialog(PasswordPromptDialog.class);
        type(prompt, R.id.etPassword, password);
        type(prompt, R.id.confirmEtPassword, password);
        ((CheckBox) prompt.findViewById(R.id.cbxEncryptFilename)).setChecked(hideName);
        okButton(prompt).performClick();
        Screens.waitUntil(() -> "Encrypt completed".equals(ShadowToast.getTextOfLatestToast()));
        // Waits until the list again matches the folder's entry count and its first row is an
        // .eslock file.
        Screens.waitUntil(() -> RecycleBinTest.names(explorer).size() == new File(root, "Docs").list().length
                && RecycleBinTest.names(explorer).get(0).endsWith(".eslock"));
    }

    /**
     * Selects the row of the vault and decrypts it with the password.
     */
    private void decrypt(String name, String password) throws Exception {
        RecycleBinTest.rows(explorer).getChildAt(RecycleBinTest.names(explorer).indexOf(name)).performLongClick();
        more("Decrypt");
        PasswordPromptDialog prompt = (PasswordPromptDialog) latestDialog(PasswordPromptDialog.class);
        // Decrypting asks for the password once, so the confirmation row must be hidden.
        assertEquals(View.GONE, prompt.findViewById(R.id.confirmEtPasswordRow).getVisibility());
        type(prompt, R.id.etPassword, password);
        okButton(prompt).performClick();
    }

    private void open(String folder, int rows) throws Exception {
        String path = new File(root, folder).getAbsolutePath();
        explorer.openPath(path);
        // Both the path and the row count must match, so rows left from the previous page are
        // never read.
        Screens.waitUntil(() -> path.equals(explorer.getCurrentPath()) && RecycleBinTest.names(explorer).size() == rows);
    }

    private void more(String label) throws Exception {
        View bar = explorer.findViewById(R.id.bottom_bar_container);
        Screens.waitUntil(() -> RecycleBinTest.find(bar, "More") != null);
        RecycleBinTest.click(RecycleBinTest.find(bar, "More"));
        // The menu opens in its own window, so the item is searched for in the top window rather
        // than in the activity.
        RecycleBinTest.click(RecycleBinTest.find(Screens.topWindow(), label));
    }

    /**
     * Taps the row of the chooser that shows the name, once it is listed.
     */
    private static void pick(FileChooserDialog chooser, String name) throws Exception {
        ListView list = (ListView) chooser.findViewById(R.id.file_chooser_list);
        Screens.waitUntil(() -> position(list, name) >= 0);
        // The position is looked up again after the wait, because the adapter may have changed
        // while polling.
        int position = position(list, name);
        list.performItemClick(null, position, position);
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Entries that are not FileItem instances are skipped, so only listed files and
            // folders match by name.
            if (item instanceof com.manager.fs.FileItem && name.equals(((com.manager.fs.FileItem) item).getName())) {
                return i;
            }
        }
        // -1 while the name is not yet listed, which keeps pick() polling.
        return -1;
    }

    private static Dialog latestDialog(Class<?> type) throws Exception {
        // An earlier dialog can still be the latest, so this waits for a showing dialog of the
        // requested class.
        Screens.waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static View okButton(Dialog dialog) {
        return dialog.findViewById(R.id.base_dialog_button_right);
    }

    private static void button(Dialog dialog, String label) {
        RecycleBinTest.click(RecycleBinTest.find(dialog.getWindow().getDecorView(), label));
    }

    private byte[] write(String path, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeded with the size, so files of the same size get the same bytes within a run.
        new Random(size).nextBytes(data);
        File file = new File(root, path);
        // Creates Docs and any other missing parent folders before the file is written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return data;
    }
}
