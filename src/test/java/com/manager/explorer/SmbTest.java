package com.manager.explorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.manager.explorer.pop.app.PopRemoteImageBrowser;
import com.manager.explorer.pop.app.StreamingMediaPlayer;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.SmbNegotiator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * SMB from the main window against Debian's samba on 127.0.0.1:445 (SMB1 allowed, so the app
 * takes the host as an SMB1 "server" and uses jcifs): add the server (a wrong password first),
 * list its share, copy a file there and back, rename and delete it.
 */
@RunWith(RobolectricTestRunner.class)
public class SmbTest {
    /**
     * The account running the JVM; smbpasswd adds it to Samba's database, and the tests log in
     * with it.
     */
    private static final String USER = System.getProperty("user.name");
    /**
     * Set for USER by smbpasswd and typed in the dialogs; the second test also checks it never
     * shows on screen.
     */
    private static final String PASSWORD = "pw-g12a";

    /**
     * A fresh temporary directory per test that holds smb.conf, the share and all of Samba's
     * state.
     */
    private File dir;
    private File share;
    /**
     * Null until startSamba() runs; stopSamba() checks this so a test that failed earlier still
     * tears down.
     */
    private Process smbd;
    private FileExplorerActivity explorer;

    /**
     * minProtocol is "NT1", which still allows SMB1, or "SMB2", which refuses SMB1.
     */
    private void startSamba(String minProtocol) throws Exception {
        // A fresh app process: the router keeps what it learnt of hosts in static fields, which
        // outlive a Robolectric test.
        for (String known : new String[]{"smbServerHosts", "smbDeviceHosts", "hostTypes"}) {
            // Reflection reaches private static caches; each field is cleared as a Map or, in any
            // other case, cast to a Set.
            java.lang.reflect.Field field = controlfile.SmbFsRouter.class.getDeclaredField(known);
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof java.util.Map) {
                ((java.util.Map<?, ?>) value).clear();
            } else {
                ((java.util.Set<?>) value).clear();
            }
        }
        dir = Files.createTempDirectory("smb").toFile();
        share = new File(dir, "share");
        share.mkdirs();
        // smb.conf points each of Samba's state, lock, pid and log paths into these folders, so
        // nothing is written to system locations.
        for (String d : new String[]{"priv", "lock", "state", "cache", "pid", "log"}) {
            new File(dir, d).mkdirs();
        }
        String d = dir.getAbsolutePath();
        File conf = new File(dir, "smb.conf");
        // Listens only on loopback port 445 with NetBIOS off and NTLM allowed, turns printing off,
        // and exports a writable share that needs a login.
        Files.writeString(conf.toPath(), "[global]\n"
                + "server min protocol = " + minProtocol + "\nntlm auth = yes\nserver role = standalone server\n"
                + "smb ports = 445\ninterfaces = 127.0.0.1\nbind interfaces only = yes\ndisable netbios = yes\n"
                + "passdb backend = tdbsam:" + d + "/priv/passdb.tdb\nprivate dir = " + d + "/priv\n"
                + "lock directory = " + d + "/lock\nstate directory = " + d + "/state\n"
                + "cache directory = " + d + "/cache\npid directory = " + d + "/pid\n"
                + "ncalrpc dir = " + d + "/lock/ncalrpc\nlog file = " + d + "/log/smbd.log\n"
                + "load printers = no\nprinting = bsd\nprintcap name = /dev/null\ndisable spoolss = yes\n"
                + "[share]\npath = " + share.getAbsolutePath() + "\nread only = no\nguest ok = no\n");
        // -s reads the new password twice from stdin (entry and confirmation); -c makes the passdb
        // live under dir/priv as smb.conf says.
        Process add = new ProcessBuilder("smbpasswd", "-c", conf.getPath(), "-s", "-a", USER)
                .redirectErrorStream(true).start();
        add.getOutputStream().write((PASSWORD + "\n" + PASSWORD + "\n").getBytes());
        add.getOutputStream().close();
        // A non-zero exit means the user was not added, and later logins would fail.
        assertEquals(0, add.waitFor());
        smbd = new ProcessBuilder("smbd", "--foreground", "-s", conf.getPath())
                .redirectErrorStream(true).redirectOutput(new File(dir, "log/out.txt")).start();
        // Tries up to 101 times, 100 ms apart (about 10 s); the last failure throws with smbd's
        // captured output.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", 445)) {
                break;
            } catch (Exception e) {
                if (i == 100) {
                    throw new AssertionError("smbd did not start: " + Files.readString(new File(dir, "log/out.txt").toPath()));
                }
                Thread.sleep(100);
            }
        }
    }

    @After
    public void stopSamba() throws Exception {
        if (smbd != null) {
            // the children serving the connections go too, so no client keeps talking to them
            smbd.descendants().forEach(ProcessHandle::destroyForcibly);
            // waitFor() lets smbd exit fully, so the next test's smbd does not find the old one
            // still bound to port 445.
            smbd.destroy();
            smbd.waitFor();
        }
    }

    @Test
    public void addServerListShareCopyBothWaysRenameDelete() throws Exception {
        startSamba("NT1");
        Files.writeString(new File(share, "hello.txt").toPath(), "from the share");
        File root = Device.primaryStorage(100L << 30, 40L << 30);
        File local = new File(root, "Documents");
        local.mkdirs();
        // 200 KiB (204800 bytes) from a Random seeded with 7, so the content is the same each run
        // and is compared byte for byte after the copy.
        byte[] bytes = new byte[200 * 1024];
        new java.util.Random(7).nextBytes(bytes);
        Files.write(new File(local, "photo.bin").toPath(), bytes);
        Device.setAllFilesAccess(true);
        explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();

        // the LAN page, "New" in its address bar
        explorer.openPath("smb://");
        Screens.waitUntil(() -> "smb://".equals(explorer.getCurrentPath()));
        Screens.waitForList(explorer);
        Dialog add = newServer();
        // A wrong password first: the login fails with a toast and the dialog must stay open.
        fill(add, "wrong");
        Screens.waitUntil(() -> "Login failed: check the user name and password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(add.isShowing());
        fill(add, PASSWORD);
        Screens.waitUntil(() -> !add.isShowing());
        // Refreshes the page so it lists the server just added.
        explorer.getCurrentPage().refresh(true);
        Screens.waitUntil(() -> names().equals(List.of("127.0.0.1")));

        // the server lists its shares, the share its files
        RecycleBinTest.click(rows().getChildAt(0));
        Screens.waitUntil(() -> names().contains("share"));
        RecycleBinTest.click(rows().getChildAt(names().indexOf("share")));
        Screens.waitUntil(() -> names().equals(List.of("hello.txt")));
        // Kept so the test can return to the share after leaving it.
        String sharePath = explorer.getCurrentPath();

        // copy there
        explorer.openPath(local.getAbsolutePath());
        Screens.waitUntil(() -> names().equals(List.of("photo.bin")));
        // A long press selects the row, and the bottom bar then offers Copy.
        rows().getChildAt(0).performLongClick();
        fileBar("Copy");
        explorer.openPath(sharePath);
        // Waits for the share's single file, so Paste goes into the share's listing.
        Screens.waitUntil(() -> names().size() == 1);
        fileBar("Paste");
        confirm();
        Screens.waitUntil(() -> "Copy completed".equals(ShadowToast.getTextOfLatestToast()));
        // Checked on Samba's side, in the share folder on disk.
        assertArrayEquals(bytes, Files.readAllBytes(new File(share, "photo.bin").toPath()));

        // and back (a share has no file observer: the list is read again on refresh)
        explorer.refreshCurrentPage();
        Screens.waitUntil(() -> names().equals(List.of("hello.txt", "photo.bin")));
        // The listing is hello.txt, photo.bin, so child 0 is hello.txt.
        rows().getChildAt(0).performLongClick();
        fileBar("Copy");
        explorer.openPath(local.getAbsolutePath());
        Screens.waitUntil(() -> names().size() == 1);
        // Clears the earlier "Copy completed" toast, so the wait below only sees the second copy's
        // toast.
        ShadowToast.reset();
        fileBar("Paste");
        confirm();
        Screens.waitUntil(() -> "Copy completed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("from the share", Files.readString(new File(local, "hello.txt").toPath()));

        // delete on the share
        explorer.openPath(sharePath);
        Screens.waitUntil(() -> names().equals(List.of("hello.txt", "photo.bin")));
        // lets a listing still on its way from the share land before the long press
        long settled = System.currentTimeMillis() + 1000;
        Screens.waitUntil(() -> System.currentTimeMillis() > settled);
        Screens.waitUntil(() -> names().equals(List.of("hello.txt", "photo.bin")));
        // Remembered so the wait can tell when the rename dialog, a newer one, is showing.
        Dialog asked = ShadowDialog.getLatestDialog();
        RecycleBinTest.pickForRow(explorer, names().indexOf("photo.bin"), "Rename");
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != asked && ShadowDialog.getLatestDialog().isShowing());
        Dialog input = ShadowDialog.getLatestDialog();
        editText(input.getWindow().getDecorView()).setText("renamed.bin");
        input.findViewById(R.id.base_dialog_button_right).performClick();
        Screens.waitUntil(() -> names().equals(List.of("hello.txt", "renamed.bin")));
        assertArrayEquals(bytes, Files.readAllBytes(new File(share, "renamed.bin").toPath()));

        Dialog before = ShadowDialog.getLatestDialog();
        RecycleBinTest.pickForRow(explorer, names().indexOf("renamed.bin"), "Delete");
        // it is deleted for good (shares have no recycle bin), once confirmed
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_button_right).performClick();
        Screens.waitUntil(() -> names().equals(List.of("hello.txt")));
        // photo.bin is gone because it was renamed, and renamed.bin because it was then deleted.
        assertFalse(new File(share, "photo.bin").exists());
        assertFalse(new File(share, "renamed.bin").exists());
    }

    /**
     * A share's address bar and window title name no password; a video on it opens the
     * streaming player, a picture the remote image viewer.
     */
    @Test
    public void shareHidesThePasswordAndOpensItsVideoAndPicture() throws Exception {
        startSamba("NT1");
        // 1536 * 1024 zero bytes (1.5 MiB) under an .mp4 name.
        Files.write(new File(share, "clip.mp4").toPath(), new byte[1536 * 1024]);
        // A 20x10 bitmap saved as PNG gives the share a real image to decode.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(20, 10, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.OutputStream png = Files.newOutputStream(new File(share, "photo.png").toPath())) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        }
        Device.primaryStorage(100L << 30, 40L << 30);
        Device.setAllFilesAccess(true);
        explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        // The credentials ride in the URL as user:password@host; the asserts below check neither
        // the window nor the tab title shows the password.
        explorer.openPath("smb://" + USER + ":" + PASSWORD + "@127.0.0.1/share/");
        Screens.waitUntil(() -> names().equals(List.of("clip.mp4", "photo.png")));
        assertFalse(shows(explorer.getWindow().getDecorView(), PASSWORD));
        assertFalse(explorer.getTabManager().getCurrentTab().getTitle(explorer).contains(PASSWORD));

        RecycleBinTest.click(rows().getChildAt(0));
        // The app only records the started intent; the test builds the player from it itself.
        android.content.Intent view = org.robolectric.Shadows.shadowOf(explorer).getNextStartedActivity();
        StreamingMediaPlayer player = Robolectric.buildActivity(StreamingMediaPlayer.class, view).setup().get();
        // Asks the package manager which activity the intent resolves to, so the check covers the
        // manifest routing and not only the intent's contents.
        assertEquals(StreamingMediaPlayer.class.getName(), resolve(view));
        Screens.waitUntil(((android.widget.VideoView) player.findViewById(R.id.video))::isPlaying);
        player.finish();

        RecycleBinTest.click(rows().getChildAt(1));
        view = org.robolectric.Shadows.shadowOf(explorer).getNextStartedActivity();
        assertEquals(PopRemoteImageBrowser.class.getName(), resolve(view));
        PopRemoteImageBrowser browser = Robolectric.buildActivity(PopRemoteImageBrowser.class, view).setup().get();
        android.widget.ImageView image = browser.findViewById(R.id.image_view);
        Screens.waitUntil(() -> image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }

    /**
     * Returns the class name of the activity that resolveActivity picks for the intent, with no
     * flags.
     */
    static String resolve(android.content.Intent view) {
        return org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name;
    }

    /**
     * Depth-first search of the view tree for a TextView whose text contains text; the instanceof
     * test in the loop condition skips leaf views.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The raw-socket probe tells the protocol: samba here still answers SMB1.
     */
    @Test
    public void negotiatorFindsSmb1AndNothingOnAClosedPort() throws Exception {
        startSamba("NT1");
        // negotiate() gives 1 when the server answers SMB1 and 0 on port 1, where nothing listens.
        assertEquals(1, new SmbNegotiator("127.0.0.1", 445).negotiate());
        assertEquals(0, new SmbNegotiator("127.0.0.1", 1).negotiate());
    }

    /**
     * A host that speaks only SMB2 is an SMB2 "device": an unpaid user is told the feature must
     * be unlocked first.
     */
    @Test
    public void smb2OnlyServerAsksAnUnpaidUserToUnlock() throws Exception {
        // With SMB2 as the minimum, Samba refuses SMB1, so the app has to treat the host as SMB2
        // only.
        startSamba("SMB2");
        Device.primaryStorage(100L << 30, 40L << 30);
        Device.setAllFilesAccess(true);
        explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath("smb://");
        Screens.waitUntil(() -> "smb://".equals(explorer.getCurrentPath()));
        Screens.waitForList(explorer);
        Dialog add = newServer();
        fill(add, PASSWORD);
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && WindowTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "Servers that only speak SMB2 need this feature unlocked first.") != null);
        // The router's static set now holds this host, which is why startSamba() clears those
        // caches before each test.
        assertTrue(controlfile.SmbFsRouter.isDeviceHost("smb://127.0.0.1/"));
    }

    private Dialog newServer() throws Exception {
        Screens.layout(explorer.getWindow().getDecorView());
        RecycleBinTest.click(WindowTest.find(explorer.getWindow().getDecorView(), "New"));
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.network_domain) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void fill(Dialog add, String password) throws Exception {
        ((TextView) add.findViewById(R.id.location)).setText("127.0.0.1");
        ((TextView) add.findViewById(R.id.label_username)).setText(USER);
        ((TextView) add.findViewById(R.id.password)).setText(password);
        // Clears old toasts, so a wait for a login toast only sees one raised by this submit.
        ShadowToast.reset();
        add.findViewById(R.id.base_dialog_button_right).performClick();
    }

    private void confirm() throws Exception {
        // The confirm dialog is recognised by its confirm_msg view before OK is pressed.
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.confirm_msg) != null);
        WindowTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
    }

    private void fileBar(String label) throws Exception {
        // Finds the label inside the bottom bar, then clicks its parent view, not the label
        // itself.
        Screens.waitUntil(() -> WindowTest.find(explorer.findViewById(R.id.bottom_bar_container), label) != null);
        ((View) WindowTest.find(explorer.findViewById(R.id.bottom_bar_container), label).getParent()).performClick();
    }

    private RecyclerView rows() {
        return explorer.getCurrentPage().getRecyclerView();
    }

    /**
     * Lists only the rows the RecyclerView has as children at the moment, after a layout pass, not
     * every item in the adapter.
     */
    private List<String> names() {
        Screens.layout(explorer.getWindow().getDecorView());
        RecyclerView list = rows();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /**
     * Returns the first EditText found depth-first in the tree, or null when there is none.
     */
    private static android.widget.EditText editText(View view) {
        if (view instanceof android.widget.EditText) {
            return (android.widget.EditText) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.widget.EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
