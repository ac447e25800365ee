package com.manager.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.VideoView;

import com.manager.explorer.pop.app.PopRemoteImageBrowser;
import com.manager.explorer.pop.app.StreamingMediaPlayer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velvatra.exfile.explorer.exmanager.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A remote video played while it downloads, its error dialogs, and a remote picture (J28). A
 * loopback web server stands for the remote host; Robolectric's video view is the player.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamTest {
    /**
     * CHUNK is 262144 bytes, so VIDEO_SIZE is 1835008 bytes (1.75 MiB).
     */
    private static final int CHUNK = 256 * 1024;
    private static final int VIDEO_SIZE = 7 * CHUNK;

    private HttpServer server;
    /**
     * JUnit makes a new instance for each test, so every test starts with the latch closed.
     */
    private final CountDownLatch gate = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        Device.primaryStorage(100L << 30, 40L << 30);
        Device.setAllFilesAccess(true);
        // Port 0 lets the system pick a free port; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path under /v/ reaches video, so clip.mp4 and old.avi get the same answer; only
        // the name in the URL differs.
        server.createContext("/v/", this::video);
        server.createContext("/pic/", exchange -> {
            // A 20×10 PNG is encoded anew for each request; remotePictureIsShown checks the width
            // 20.
            Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Opening the latch here lets a handler still waiting in video go on, so stop(0) does not
        // leave it blocked for up to 20 s.
        gate.countDown();
        server.stop(0);
    }

    /**
     * Playback starts on the cache file once more than 1 MiB arrived, while the rest still comes.
     */
    @Test
    public void remoteVideoPlaysAfterItsFirstBuffer() throws Exception {
        StreamingMediaPlayer player = open(url("/v/clip.mp4"));
        VideoView video = (VideoView) player.findViewById(R.id.video);
        File cache = new File(player.getCacheDir(), "downloadingMedia.dat");
        Screens.waitUntil(video::isPlaying);
        assertEquals(cache.getAbsolutePath(), shadowOf(video).getVideoPath());
        // With the latch closed, at most five chunks can have arrived, 1310720 bytes, so the cache
        // must hold more than 1048576 and fewer than 1835008 bytes.
        assertTrue(cache.length() > 1024 * 1024);
        assertTrue(cache.length() < VIDEO_SIZE);

        // Opening the latch sends the last two chunks, 524288 bytes, and the wait needs the cache
        // to reach the full size.
        gate.countDown();
        Screens.waitUntil(() -> cache.length() == VIDEO_SIZE);
        player.finish();
    }

    /**
     * A format the player cannot stream, and a server that cannot be reached, each end in the
     * player's error dialog.
     */
    @Test
    public void unsupportedOrUnreachableVideoShowsError() throws Exception {
        open(url("/v/old.avi"));
        Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("This video format cannot be streamed.", message());

        int closedPort;
        // Binding port 0 and closing the socket leaves a port with no listener, so a connection to
        // it is refused.
        try (ServerSocket probe = new ServerSocket(0)) {
            closedPort = probe.getLocalPort();
        }
        StreamingMediaPlayer player = open("http://127.0.0.1:" + closedPort + "/v/clip.mp4");
        // The wait checks the text and not just for a dialog, because the latest alert dialog may
        // still be the format error from the first case.
        Screens.waitUntil(() -> "Cannot reach the video. Check the network.".equals(message()));
        // The positive button is expected to end the player, which the wait on isFinishing
        // confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitUntil(player::isFinishing);
    }

    /**
     * A picture on a server is shown by the remote image browser.
     */
    @Test
    public void remotePictureIsShown() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url("/pic/photo.png")));
        PopRemoteImageBrowser browser = Robolectric.buildActivity(PopRemoteImageBrowser.class, view).setup().get();
        ImageView image = (ImageView) browser.findViewById(R.id.image_view);
        Screens.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        // A width of 20 shows the drawable is the bitmap the server encoded, not a placeholder of
        // another size.
        assertEquals(20, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertFalse(browser.isFinishing());
    }

    private StreamingMediaPlayer open(String url) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return Robolectric.buildActivity(StreamingMediaPlayer.class, view).setup().get();
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf makes a null message the text "null", so null comes back only when no
        // dialog exists.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private String url(String path) {
        // getAddress reports the port the system gave the server at bind time.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * The video's size on HEAD; on GET its first five chunks, then the rest once the gate opens.
     */
    private void video(HttpExchange exchange) throws java.io.IOException {
        // A HEAD request gets only Content-Length; a length of -1 means the response has no body.
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(VIDEO_SIZE));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        // The body's content is never checked; only how many bytes reach the cache matters.
        byte[] body = new byte[VIDEO_SIZE];
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body, 0, 5 * CHUNK);
            // Flushing pushes the first 1310720 bytes to the player before the handler waits.
            out.flush();
            // The wait ends after 20 s even if the latch stays closed, and the rest is then
            // written.
            gate.await(20, TimeUnit.SECONDS);
            out.write(body, 5 * CHUNK, body.length - 5 * CHUNK);
        } catch (InterruptedException | java.io.IOException e) {
            // the player went away
        }
    }
}
