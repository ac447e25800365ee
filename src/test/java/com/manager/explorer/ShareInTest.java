/*
 * Robolectric tests that drive the app's share-in screens with real intents and check what lands
 * on a fake primary storage. Each test calls start() first, because write() and read() resolve
 * their paths against the root it sets. chooser() waits for the file chooser dialog, openRow()
 * taps a folder and waits for the path bar to show it, and button() taps a view found by its
 * label. The LAN test also probes port 42135 to see whether the share server holds it.
 */
package com.manager.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.manager.explorer.pop.app.ESFileSharingActivity;
import com.manager.explorer.pop.app.FileSaveToActivity;
import com.manager.explorer.pop.app.FileSharingNotificationActivity;
import com.manager.explorer.pop.app.LocalFileSharingActivity;
import com.manager.explorer.pop.app.SaveToESActivity;
import com.manager.explorer.widget.FileChooserDialog;
import com.velvatra.exfile.explorer.exmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Files other apps share in: saved into a folder picked in SaveToESActivity, "save as" for the
 * editor (FileSaveToActivity), and LAN sharing that the notification's dialog stops.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareInTest {

    /**
     * Storage root set by start(); only meaningful after start() has run, and every path passed to
     * write() and read() is relative to it.
     */
    private File root;

    /**
     * A file of the storage (file://) and one of another app's provider (content://) shared
     * together are copied into the folder the user opens in the chooser.
     */
    @Test
    public void sharingTwoFilesSavesThemIntoTheChosenFolder() throws Exception {
        start();
        write("Download/a.txt", "first");
        new File(root, "Target").mkdirs();
        Uri content = Uri.parse("content://com.other.app.files/shared/b.txt");
        // Robolectric's shadow resolver hands these bytes to whoever opens this content URI, so
        // the provider file has data without any real provider.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(content, new ByteArrayInputStream("second".getBytes(StandardCharsets.UTF_8)));
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(new File(root, "Download/a.txt")));
        uris.add(content);
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        Activity activity = Robolectric.buildActivity(SaveToESActivity.class, share).setup().get();
        FileChooserDialog chooser = chooser();
        openRow(chooser, "Target");
        Screens.save(chooser.getWindow().getDecorView(), "share_in_save_to");
        button(chooser, "Select");

        // The copy runs in the background, so the test waits until b.txt holds all 6 bytes
        // ("second" in UTF-8) and the activity is finishing.
        Screens.waitUntil(() -> new File(root, "Target/b.txt").length() == 6 && activity.isFinishing());
        assertEquals("first", read("Target/a.txt"));
        assertEquals("second", read("Target/b.txt"));
        // The source is still there, so sharing copied the file rather than moving it.
        assertEquals("first", read("Download/a.txt"));
    }

    /**
     * Save as: the name and encoding come in, the user opens a folder, picks another charset and
     * saves; the result holds the full path and the charset. An existing name is refused.
     */
    @Test
    public void saveToReturnsThePathAndEncodingAndRefusesAnExistingName() throws Exception {
        start();
        new File(root, "Docs").mkdirs();
        write("Docs/taken.txt", "x");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileSaveToActivity.class)
                .putExtra("filePath", "/somewhere/notes.txt").putExtra("fileEncoding", "UTF-8");
        FileSaveToActivity activity = Robolectric.buildActivity(FileSaveToActivity.class, intent).setup().get();
        FileChooserDialog chooser = chooser();
        TextView name = chooser.findViewById(R.id.file_chooser_file_name);
        TextView encoding = chooser.findViewById(R.id.file_chooser_encoding);
        assertEquals("notes.txt", name.getText().toString());
        assertEquals("UTF-8", encoding.getText().toString());
        openRow(chooser, "Docs");

        // Docs/taken.txt was written above, so saving under this name must show the toast and
        // leave the activity open.
        name.setText("taken.txt");
        button(chooser, "Save");
        assertEquals("A file of the same name is in the way", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        name.setText("notes.txt");
        encoding.performClick();
        Dialog charsets = ShadowDialog.getLatestDialog();
        Screens.save(charsets.getWindow().getDecorView(), "share_in_charsets");
        ListView items = charsets.findViewById(R.id.base_dialog_list);
        // Finds the charset row by its label in android.R.id.text1, then clicks it with a view
        // freshly built from the adapter.
        int gbk = row(items, android.R.id.text1, "Chinese Simplified (GBK)");
        items.performItemClick(items.getAdapter().getView(gbk, null, items), gbk, gbk);
        assertEquals("GBK", encoding.getText().toString());
        button(chooser, "Save");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The returned path joins the folder opened in the chooser (root/Docs) with the typed
        // name.
        assertEquals(new File(root, "Docs/notes.txt").getAbsolutePath(), result.getStringExtra("filePath"));
        assertEquals("GBK", result.getStringExtra("fileEncoding"));
    }

    /**
     * A share sent over the LAN turns sharing on (the share server listens and a notification
     * says so) and opens the send page with the file; OK in the notification's dialog stops it.
     */
    @Test
    public void lanSharingStartsAndTheNotificationDialogStopsIt() throws Exception {
        start();
        write("Download/a.txt", "first");
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(root, "Download/a.txt")));
        Activity sharing = Robolectric.buildActivity(ESFileSharingActivity.class, share).setup().get();
        // Robolectric does not launch started activities; the test takes the recorded intent and
        // builds the target activity itself.
        Intent lan = shadowOf(sharing).getNextStartedActivity();
        assertEquals(LocalFileSharingActivity.class.getName(), lan.getComponent().getClassName());
        Activity local = Robolectric.buildActivity(LocalFileSharingActivity.class, lan).setup().get();
        Intent send = shadowOf(local).getNextStartedActivity();
        assertTrue(send.getStringArrayListExtra("send_paths").contains(new File(root, "Download/a.txt").getAbsolutePath()));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The sharing notification is posted under id 1; the same id is checked again after
        // stopping.
        Notification notification = shadowOf(nm).getNotification(1);
        assertNotNull(notification);
        assertTrue(portInUse());

        // The saved intent is what the notification's PendingIntent would fire when tapped.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Activity dialog = Robolectric.buildActivity(FileSharingNotificationActivity.class, tap).setup().get();
        assertEquals("a.txt", ((TextView) dialog.findViewById(R.id.file_name)).getText().toString());
        Screens.save(dialog, "share_in_stop_sharing");
        dialog.findViewById(R.id.filename_ok).performClick();

        assertTrue(dialog.isFinishing());
        assertNull(shadowOf(nm).getNotification(1));
        // The port is released in the background, so the test polls instead of asserting at once.
        Screens.waitUntil(() -> !portInUse());
    }

    private void start() {
        // 100L << 30 and 40L << 30 are 100 GiB and 40 GiB in bytes (each shift by 30 multiplies by
        // 1073741824).
        root = Device.primaryStorage(100L << 30, 40L << 30);
        Device.setAllFilesAccess(true);
    }

    private static boolean portInUse() {
        // Binding succeeds only when nothing else holds port 42135; try-with-resources closes the
        // probe at once, so the probe itself never keeps the port busy.
        try (ServerSocket probe = new ServerSocket(42135)) {
            return false;
        } catch (java.io.IOException e) {
            return true;
        }
    }

    private static FileChooserDialog chooser() throws Exception {
        // The dialog may show after setup() returns, so the wait requires the latest dialog to be
        // a FileChooserDialog and to be showing.
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof FileChooserDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (FileChooserDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Waits for the folder's row in the chooser and taps it, then waits for the folder's listing.
     */
    private static void openRow(FileChooserDialog chooser, String folder) throws Exception {
        ListView list = chooser.findViewById(R.id.file_chooser_list);
        // The listing loads in the background; row() returns -1 until the folder's row appears.
        Screens.waitUntil(() -> row(list, R.id.name, folder) >= 0);
        int position = row(list, R.id.name, folder);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TextView path = chooser.findViewById(R.id.file_chooser_path);
        // Strips one trailing slash, so a path bar showing ".../Docs/" or ".../Docs" both match.
        Screens.waitUntil(() -> path.getText().toString().replaceAll("/$", "").endsWith("/" + folder));
    }

    /**
     * Linear scan that builds each adapter view and compares its text; returns the first matching
     * position or -1. It runs on every poll of openRow(), rebuilding views each time.
     */
    private static int row(ListView list, int textId, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) view.findViewById(textId)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    private static void button(Dialog dialog, String label) {
        WindowTest.find(dialog.getWindow().getDecorView(), label).performClick();
    }

    private void write(String path, String text) throws Exception {
        File file = new File(root, path);
        // Creates missing parent folders; Files.write overwrites an existing file.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private String read(String path) throws Exception {
        // Decodes as UTF-8, matching write(), so text round-trips unchanged.
        return new String(Files.readAllBytes(new File(root, path).toPath()), StandardCharsets.UTF_8);
    }
}
