package com.manager.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.view.AppInfo;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.dialog.WhatsNewDialog;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app update (J39): the update JSON from the "update_url" setting (a loopback server here)
 * opens the upgrade dialog only for a newer version; upgrading downloads the package through the
 * download job and opens the installer; after an update the what's new dialog shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateTest {
    private HttpServer server;
    private String base;
    private volatile String updateJson;
    private final AtomicInteger asked = new AtomicInteger();
    private final byte[] apk = new byte[50_000];

    @Before
    public void setUp() throws Exception {
        Device.primaryStorage(100L << 30, 50L << 30);
        Device.setAllFilesAccess(true);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update.json", exchange -> {
            send(exchange, updateJson.getBytes(StandardCharsets.UTF_8));
            asked.incrementAndGet();
        });
        server.createContext("/app.apk", exchange -> send(exchange, apk));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        installedVersion(5);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void send(HttpExchange exchange, byte[] body) throws java.io.IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The version this install runs, as the package manager tells it. */
    private static void installedVersion(int code) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = code;
        info.versionName = code + ".0";
        AppInfo.loadAppInfo(app);
    }

    private FileExplorerActivity startWithUpdate(int version) throws Exception {
        updateJson = "{\"version\":\"" + version + "\",\"market\":\"market://details?id=app\","
                + "\"urls\":[{\"url\":\"" + base + "/app.apk\"}]}";
        AppSettings2.getInstance().putString("update_url", base + "/update.json");
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        Screens.waitUntil(() -> asked.get() == 1);
        return explorer;
    }

    @Test
    public void newerVersionOpensUpgradeDialogAndDownloads() throws Exception {
        FileExplorerActivity explorer = startWithUpdate(6);
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_show_info) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(explorer.getString(R.string.upgrade_found_update),
                ((TextView) dialog.findViewById(R.id.upgrade_show_info)).getText().toString());
        Screens.save(dialog.getWindow().getDecorView(), "upgrade_dialog");

        // no store app here: the package comes through the download job, then the installer opens
        dialog.findViewById(R.id.base_dialog_button_right).performClick();
        File saved = new File(AppSettings.getInstance().getDownloadPath(), "app.apk");
        Screens.waitUntil(() -> saved.length() == apk.length);
        Screens.waitUntil(() -> {
            Intent next = shadowOf(explorer.getApplication()).peekNextStartedActivity();
            return next != null && "application/vnd.android.package-archive".equals(next.getType());
        });
    }

    @Test
    public void sameOrOlderVersionOpensNoDialog() throws Exception {
        startWithUpdate(4);
        Screens.waitUntil(() -> RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0)
                .getLong("last_update_check", 0) > 0);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void whatsNewShowsOnceAfterUpdate() throws Exception {
        AppSettings.saveVersion(RuntimeEnvironment.getApplication(), "4");
        Robolectric.buildActivity(FileExplorerActivity.class).setup();
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof WhatsNewDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ExpandableListView list = dialog.findViewById(R.id.dialog_update_msg_listview);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        Screens.save(dialog.getWindow().getDecorView(), "whats_new");
        dialog.findViewById(R.id.dialog_update_msg_btn_done).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("5", AppSettings.getStoredVersion(RuntimeEnvironment.getApplication()));

        // the next start of the same version has nothing new to show
        ShadowDialog.reset();
        Robolectric.buildActivity(FileExplorerActivity.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof WhatsNewDialog);
    }
}
