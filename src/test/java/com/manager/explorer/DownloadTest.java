package com.manager.explorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.manager.explorer.pop.app.BrowserDownloaderActivity;
import com.manager.explorer.pop.app.DownloaderActivity;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velvatra.exfile.explorer.exmanager.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import controlfile.DownloadTask;
import controlfile.TaskManager;

/**
 * Downloads of an address (J27): from a browser's link, from the main window's download dialog,
 * the task list's buttons, cancelling, and addresses that cannot be downloaded. A loopback web
 * server stands for the remote host.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * 2 MiB is 2,097,152 bytes, far more than the first part, so a /slow/ download cannot finish
     * before the gate opens.
     */
    private static final int SLOW_SIZE = 2 * 1024 * 1024;
    /**
     * 64 KiB is 65,536 bytes. Tests wait until the target file holds at least this much to know
     * the download is underway and now blocked.
     */
    private static final int SLOW_FIRST = 64 * 1024;

    private HttpServer server;
    /**
     * Body of every /files/ request; filled from Random(1) in setUp, so each run serves the same
     * bytes and the saved file can be compared byte for byte.
     */
    private final byte[] data = new byte[300_000];
    private final byte[] slow = new byte[SLOW_SIZE];
    /**
     * Count 1, so one countDown opens it for good: every later await returns at once and every
     * slow response after that is sent in full.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    private File root;
    /**
     * Path of the last /files/ request, written on the server's thread and read on the test
     * thread, hence volatile.
     */
    private volatile String asked;

    @Before
    public void setUp() throws Exception {
        root = Device.primaryStorage(100L << 30, 40L << 30);
        Device.setAllFilesAccess(true);
        new Random(1).nextBytes(data);
        new Random(2).nextBytes(slow);
        // Port 0 lets the system choose a free port, which url() reads back from the server's
        // address; backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/", exchange -> {
            // getPath() returns the decoded path, so an escaped space or '#' in the link appears
            // here as the plain character.
            asked = exchange.getRequestURI().getPath();
            send(exchange, data, data.length);
        });
        // sends its first part, then waits for the test to open the gate
        server.createContext("/slow/", exchange -> send(exchange, slow, SLOW_FIRST));
        server.start();
    }

    @After
    public void tearDown() {
        // Releases any handler still waiting on the gate, so stop(0) does not leave a server
        // thread blocked for up to 20 seconds.
        gate.countDown();
        server.stop(0);
    }

    /**
     * A browser hands over a link (with an escaped space): the file lands in the download folder
     * with the same bytes, and the notification bar follows it.
     */
    @Test
    public void browserLinkDownloadsIntoDownloadFolder() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url("/files/Annual%20Report.pdf")));
        Robolectric.buildActivity(BrowserDownloaderActivity.class, view).setup();

        File target = new File(root, "Download/Annual Report.pdf");
        // The toast is the sign that the download has finished; the file is only read after it
        // appears.
        Screens.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Annual Report.pdf"));
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        // The decoded request path must be the name with a real space, the same name the file was
        // saved under.
        assertEquals("/files/Annual Report.pdf", asked);
        Screens.save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "download_done");

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        boolean followed = false;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // |= keeps the flag true once any notification titled "Download" is found;
            // String.valueOf turns a missing title into "null", which never matches.
            followed |= "Download".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        assertTrue(followed);
    }

    /**
     * A link whose name holds an escaped '#' fetches that very address, and the file is saved
     * under its plain name.
     */
    @Test
    public void browserLinkWithEscapedHashFetchesThatFile() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url("/files/Q%231.pdf")));
        Robolectric.buildActivity(BrowserDownloaderActivity.class, view).setup();

        Screens.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // An unescaped '#' would begin a fragment and the server would see only /files/Q; the full
        // decoded path shows the whole name was requested.
        assertEquals("/files/Q#1.pdf", asked);
        assertArrayEquals(data, Files.readAllBytes(new File(root, "Download/Q#1.pdf").toPath()));
    }

    /**
     * Cancel in the progress dialog stops the download and deletes what had arrived.
     */
    @Test
    public void cancelledDownloadLeavesNoPartialFile() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url("/slow/movie.mkv")));
        Robolectric.buildActivity(DownloaderActivity.class, view).setup();
        File target = new File(root, "Download/movie.mkv");
        // Once 64 KiB are on disk, the server is blocked on the gate, so Cancel reaches a download
        // that is in progress.
        Screens.waitUntil(() -> target.length() >= SLOW_FIRST);

        WindowTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cancel").performClick();
        // Releasing the gate lets the blocked server thread finish its write or fail on the closed
        // connection, whichever comes first.
        gate.countDown();
        // The file's removal and the toast may come in either order, so both are polled together.
        Screens.waitUntil(() -> !target.exists() && ShadowToast.getTextOfLatestToast() != null);
        assertFalse(target.exists());
    }

    /**
     * The main window's download dialog starts a download; the task list (download://) pauses
     * it, starts it again and, once done, opens the file.
     */
    @Test
    public void taskListPausesResumesAndOpens() throws Exception {
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        // The download dialog is built and shown directly on the explorer window rather than
        // reached through its menu.
        controlfile.DownloadDialog dialog = new controlfile.DownloadDialog(explorer);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.download_location)).setText(url("/slow/notes.txt"));
        WindowTest.find(dialog.getWindow().getDecorView(), "Download now").performClick();
        File target = new File(root, "Download/notes.txt");
        Screens.waitUntil(() -> target.length() >= SLOW_FIRST);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Hide closes the progress dialog while the download keeps running, so the task list can
        // be opened next.
        WindowTest.find(progress.getWindow().getDecorView(), "Hide").performClick();

        explorer.openPath("download://");
        java.util.List<DownloadTask> tasks = TaskManager.getInstance().getTasks();
        // Exactly one task must exist: the one started from the dialog.
        assertEquals(1, tasks.size());
        DownloadTask task = tasks.get(0);
        // A running task's row shows "Pause", the action its button will perform.
        assertEquals("Pause", status(explorer));
        Screens.save(explorer, "download_task_running");

        button(explorer).performClick();
        Screens.waitUntil(() -> task.getStatus() == DownloadTask.STATUS_PAUSED && "Start".equals(status(explorer)));
        // The gate opens while the task is paused; 300 ms later the task must still be paused and
        // the file shorter than 2 MiB, so the released data did not complete it.
        gate.countDown();
        Thread.sleep(300);
        assertEquals(DownloadTask.STATUS_PAUSED, task.getStatus());
        assertTrue(target.length() < SLOW_SIZE);

        // The second click starts the task again. If the app resumes with a Range header, send
        // answers from that offset; in any case the finished file must equal the whole body.
        button(explorer).performClick();
        Screens.waitUntil(() -> task.getStatus() == DownloadTask.STATUS_SUCCEEDED);
        Screens.waitUntil(() -> "Open".equals(status(explorer)));
        assertArrayEquals(slow, Files.readAllBytes(target.toPath()));
        Screens.save(explorer, "download_task_done");

        // On a finished task the button reads "Open" and starts a viewer whose data ends with the
        // file name.
        button(explorer).performClick();
        Intent opened = shadowOf(explorer).getNextStartedActivity();
        assertNotNull(opened);
        assertTrue(String.valueOf(opened.getData()), String.valueOf(opened.getData()).endsWith("notes.txt"));
    }

    /**
     * An address that is no download (no scheme, or mail) is refused with the code's message, and
     * nothing is downloaded.
     */
    @Test
    public void invalidAddressIsRefused() throws Exception {
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        controlfile.DownloadDialog dialog = new controlfile.DownloadDialog(explorer);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.download_location)).setText("www.example.org/file.zip");
        // The address has no scheme, so the dialog refuses it with the message and stays open.
        WindowTest.find(dialog.getWindow().getDecorView(), "Download now").performClick();
        assertEquals("This address cannot be downloaded.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        Intent mail = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:someone@example.org"));
        // A mailto link given to the downloader makes it finish at once with the same message, and
        // no task is queued.
        Activity downloader = Robolectric.buildActivity(DownloaderActivity.class, mail).setup().get();
        assertTrue(downloader.isFinishing());
        assertEquals("This address cannot be downloaded.", ShadowToast.getTextOfLatestToast());
        assertTrue(TaskManager.getInstance().getTasks().isEmpty());
    }

    private String url(String path) {
        // Reads the port the server actually bound, since it was started on port 0.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static View row(FileExplorerActivity explorer) {
        // Laying out the window first lets the RecyclerView bind its rows; without it the child
        // count can still be 0.
        Screens.layout(explorer.getWindow().getDecorView());
        RecyclerView list = explorer.getCurrentPage().getRecyclerView();
        // Returns null while the list has no rows; status() passes null on so waitUntil keeps
        // polling, whereas button() expects a row to exist.
        return list.getChildCount() == 0 ? null : list.getChildAt(0);
    }

    private static View button(FileExplorerActivity explorer) {
        return row(explorer).findViewById(R.id.task_item_status_ll);
    }

    private static String status(FileExplorerActivity explorer) {
        View row = row(explorer);
        return row == null ? null : ((TextView) row.findViewById(R.id.task_item_status_tv)).getText().toString();
    }

    /**
     * Answers with the whole body (or from a Range start on), pausing after the first part until
     * the gate opens.
     */
    private void send(HttpExchange exchange, byte[] body, int firstPart) throws java.io.IOException {
        // Without a Range header the answer starts at byte 0.
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            // For "bytes=65536-" the text from index 6 up to the dash is parsed, giving from =
            // 65536; any end value after the dash is ignored.
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
        }
        // 206 when resuming from a non-zero start, else 200; the length is the remaining bytes,
        // e.g. 2,097,152 − 65,536 = 2,031,616 for that range.
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            // End of the part sent before waiting: at least the start and at least firstPart, at
            // most the body length. For /files/ firstPart is the whole length, so nothing waits.
            // For /slow/ from 0 it is 65,536; from 100,000 it is 100,000, so nothing is written
            // before the wait.
            int first = Math.min(body.length, Math.max(from, firstPart));
            out.write(body, from, first - from);
            // Flushing pushes the first part to the app so it can reach the disk while the handler
            // waits.
            out.flush();
            if (first < body.length) {
                try {
                    // The wait ends after 20 seconds even if the gate stays shut, and the rest is
                    // written afterwards.
                    gate.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // On interrupt the rest is not sent; try-with-resources still closes the
                    // response body.
                    return;
                }
                out.write(body, first, body.length - first);
            }
        } catch (java.io.IOException e) {
            // the app hung up
        }
    }
}
