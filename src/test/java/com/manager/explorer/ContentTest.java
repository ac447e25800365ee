package com.manager.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.sun.net.httpserver.HttpServer;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.CmsDataCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * J37: the home page's card feed comes from the config server the "cms_server_url" setting names
 * (asked for its plain-text key "home_page_feed"); its "recommend" cards show on the home page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentTest {

    // The log's adapter keeps one row holder per card type, so a feed holds one card of a type.
    private static final String FEED = "{\"cards\":["
            + "{\"type\":\"recommend\",\"seq\":0,\"card_id\":\"r1\",\"title\":\"Photo Studio\",\"summary\":\"Edit your pictures\","
            + "\"package_name\":\"com.example.photostudio\",\"button\":\"Get it\",\"action\":\"https://example.com/photostudio\"}]}";

    private HttpServer server;
    private final List<String> asked = new CopyOnWriteArrayList<String>();
    private volatile String feed = FEED;

    @Before
    public void setUp() throws Exception {
        Device.primaryStorage(64L << 30, 20L << 30);
        Device.setAllFilesAccess(true);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cms", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            asked.add(query);
            byte[] body = "key=home_page_feed".equals(query) && feed != null ? feed.getBytes(StandardCharsets.UTF_8) : new byte[0];
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void homePageShowsTheRecommendCardTheConfigServerServes() throws Exception {
        setServer("http://127.0.0.1:" + server.getAddress().getPort() + "/cms");
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        Screens.waitUntil(() -> card(explorer, "Photo Studio") != null);
        assertTrue(asked.contains("key=home_page_feed"));
        Screens.save(explorer, "content_home_card");

        View photo = card(explorer, "Photo Studio");
        assertEquals("Edit your pictures", text(photo, R.id.summary));
        assertEquals("Install", text(photo, R.id.btn));
        // The button leads to the card's page.
        while (shadowOf(explorer).getNextStartedActivity() != null) {
        }
        photo.findViewById(R.id.btn).performClick();
        Intent opened = shadowOf(explorer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/photostudio", opened.getDataString());

        // Once the app is installed, the card offers to open it.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.photostudio";
        shadowOf(FileExplorerApplication.getInstance().getPackageManager()).installPackage(installed);
        FileExplorerActivity again = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        Screens.waitUntil(() -> card(again, "Photo Studio") != null);
        assertEquals("Open", text(card(again, "Photo Studio"), R.id.btn));
    }

    @Test
    public void withoutServerOrFreshDataTheHomePageShowsTheFeedLastFetched() throws Exception {
        // No server set: the feed has no data of its own, so no card shows.
        FileExplorerActivity first = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        Screens.waitUntil(() -> first.findViewById(R.id.homePageContentView) != null);
        settle();
        assertNull(card(first, "Photo Studio"));
        assertTrue(asked.isEmpty());

        // Served once, the feed is kept: when the server has nothing, the stored cards still show.
        setServer("http://127.0.0.1:" + server.getAddress().getPort() + "/cms");
        FileExplorerActivity second = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        Screens.waitUntil(() -> card(second, "Photo Studio") != null);
        feed = null;
        asked.clear();
        FileExplorerActivity third = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        Screens.waitUntil(() -> !asked.isEmpty());
        settle();
        assertNotNull(card(third, "Photo Studio"));

        // A reply that is not JSON gives no cards.
        feed = "not json";
        asked.clear();
        FileExplorerActivity fourth = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        Screens.waitUntil(() -> !asked.isEmpty());
        settle();
        assertNull(card(fourth, "Photo Studio"));
    }

    /**
     * Lets background work and the main looper run for a while (for checks that nothing shows).
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void setServer(String url) {
        FileExplorerApplication.getInstance().getSharedPreferences(CmsDataCenter.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(CmsDataCenter.KEY_SERVER_URL, url).commit();
    }

    /**
     * The card row (a direct child of the home page's list) whose title is the given one, or null.
     * The list is scrolled to its end, where the cards of an empty log stand.
     */
    private static View card(FileExplorerActivity explorer, String title) {
        Screens.layout(explorer.getWindow().getDecorView());
        RecyclerView list = explorer.findViewById(R.id.homePageContentView);
        if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            Screens.layout(explorer.getWindow().getDecorView());
        }
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView t = row.findViewById(R.id.title);
            if (row.findViewById(R.id.btn) != null && t != null && title.equals(t.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static String text(View card, int id) {
        TextView view = card.findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
    }
}
