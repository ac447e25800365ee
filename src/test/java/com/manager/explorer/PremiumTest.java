/*
 * Tests the premium flow against the Store test double and, for receipts, a local HTTP server.
 * explorer() installs the store, fake storage and access before building the main activity.
 * openPremiumFromCrown follows the crown button into the premium page and waits for its SKU rows.
 * The tests cover the retain dialog when an unpaid user leaves, restore with and without a
 * purchase, a stored premium the store does not own being dropped at start-up, and how the
 * server's codes map to verification results. tearDown clears Store's state and stops any server
 * left running.
 */
package com.manager.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.app.premium.newui.NewPremiumActivity;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.sun.net.httpserver.HttpServer;
import com.velvatra.exfile.explorer.exmanager.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import controlfile.PremiumManager;
import controlfile.ReceiptVerifier;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    /**
     * Only the receipt test sets this. It is nulled after its own stop so tearDown does not stop
     * it again.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        // Store keeps state across tests, such as installed store and subscriptions, so it is
        // cleared after each one.
        Store.clear();
        if (server != null) {
            server.stop(0);
        }
    }

    private FileExplorerActivity explorer() throws Exception {
        // The store is installed before the activity is built, so the app finds it at start-up.
        Store.installPlayStore();
        Device.primaryStorage(64L << 30, 20L << 30);
        Device.setAllFilesAccess(true);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        // The home storage progress view appearing is taken as the sign that the home screen is
        // up.
        Screens.waitUntil(() -> explorer.findViewById(R.id.home_sdcard_progress) != null);
        return explorer;
    }

    private static NewPremiumActivity openPremiumFromCrown(FileExplorerActivity explorer) throws Exception {
        explorer.findViewById(R.id.main_tab_premium_btn).performClick();
        Intent next = shadowOf(explorer).getNextStartedActivity();
        assertEquals(NewPremiumActivity.class.getName(), next.getComponent().getClassName());
        NewPremiumActivity page = Robolectric.buildActivity(NewPremiumActivity.class, next).setup().get();
        Screens.waitUntil(() -> {
            ViewGroup skus = page.findViewById(R.id.premium_skus);
            // Waits for at least one SKU row. The tests read prices from the first row.
            return skus != null && skus.getChildCount() > 0;
        });
        return page;
    }

    @Test
    public void unpaidCrownOpensPremiumSkusAndLeavingOffersTheRetainDialog() throws Exception {
        NewPremiumActivity page = openPremiumFromCrown(explorer());
        ViewGroup skus = page.findViewById(R.id.premium_skus);
        TextView price = skus.getChildAt(0).findViewById(R.id.tv_price);
        assertTrue(price.getText().toString().contains("5.99"));

        // finish is intercepted while unpaid: the asserts expect the retain dialog shown and the
        // page still not finishing.
        page.finish();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog retain = ShadowDialog.getLatestDialog();
        assertNotNull(retain);
        assertTrue(retain.isShowing());
        assertNotNull(retain.findViewById(R.id.action_pay));
        assertFalse(page.isFinishing());

        // Buying from the page itself: the store stand-in has no purchase screen, premium stays off.
        page.findViewById(R.id.action_pay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Paying from the page does not make the user premium, because the store double has no
        // purchase screen.
        assertFalse(PremiumManager.getInstance().isPremium());

        // Declining the offer closes the page.
        retain.findViewById(R.id.close).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void restoredPurchaseMakesPremiumAndPostsTheSuccessNotification() throws Exception {
        FileExplorerActivity explorer = explorer();
        NewPremiumActivity page = openPremiumFromCrown(explorer);
        assertFalse(PremiumManager.getInstance().isPremium());

        // Bought on another device: restore on the page asks the store again and says what it found.
        Store.addSubscription();
        Dialog before = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.tv_restore).performClick();
        // The identity check against the dialog captured before the click detects that a new
        // dialog appeared.
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(page.getString(R.string.premium_restore_success), message.getText().toString());
        assertTrue(PremiumManager.getInstance().isPremium());
        // The page turns to the premium state.
        Screens.waitUntil(() -> page.findViewById(R.id.tv_premium_state) != null);

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The success notification's id is the layout id R.layout.notification_iap_success.
        Notification posted = shadowOf(nm).getNotification(R.layout.notification_iap_success);
        assertNotNull(posted);

        // Leaving as premium: no retain offer, the page closes.
        page.finish();
        // Unlike the unpaid case, finish goes through once premium is on.
        assertTrue(page.isFinishing());
    }

    @Test
    public void storedPremiumThatTheStoreDoesNotOwnIsDroppedAtTheStart() throws Exception {
        // Writes a premium SKU into the "settings" prefs before start-up, while the store owns
        // nothing. The app must drop it and show the crown again.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("premium_sku", Store.MONTHLY_SKU).commit();
        FileExplorerActivity explorer = explorer();
        Screens.waitUntil(() -> !PremiumManager.getInstance().isPremium()
                && explorer.findViewById(R.id.main_tab_premium_btn).getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void restoreWithoutPurchaseSaysNoneFound() throws Exception {
        NewPremiumActivity page = openPremiumFromCrown(explorer());
        Dialog before = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.tv_restore).performClick();
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(page.getString(R.string.premium_restore_none), message.getText().toString());
        assertFalse(PremiumManager.getInstance().isPremium());
    }

    @Test
    public void receiptGoesToTheServerOfTheSettingAndItsCodesAreRead() throws Exception {
        final List<String> bodies = new CopyOnWriteArrayList<>();
        final AtomicInteger answer = new AtomicInteger(200);
        // Port 0 lets the system choose a free port on loopback. Backlog 0 takes the system
        // default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/iap/verify", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The HTTP status is always 200. The outcome the app reads is the JSON "code", taken
            // from answer at request time.
            byte[] reply = ("{\"code\":" + answer.get() + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        // The base URL ends in "/" so the app's "iap/verify" path resolves to the context above.
        AppSettings2.getInstance().putString("api_base_url", "http://localhost:" + server.getAddress().getPort() + "/");

        // The purchase check sends the store's signed purchase to the server.
        Store.installPlayStore();
        Store.buyPremium();
        // Buying starts the check, whose request body carries the SKU and the store's signature
        // "sig".
        Screens.waitUntil(() -> !bodies.isEmpty());
        assertTrue(bodies.get(0).contains(Store.MONTHLY_SKU));
        assertTrue(bodies.get(0).contains("\"signature\":\"sig\""));

        // 200 is valid (1), 1014 an already used purchase (3), anything else a failure (2).
        int[][] cases = {{200, 1}, {1014, 3}, {500, 2}};
        for (int[] c : cases) {
            answer.set(c[0]);
            final AtomicInteger result = new AtomicInteger();
            ReceiptVerifier.verifyReceipt("sig", "{}", true, result::set);
            // The AtomicInteger starts at 0, which no outcome uses, so a non-zero value means the
            // callback has run.
            Screens.waitUntil(() -> result.get() != 0);
            assertEquals(c[1], result.get());
        }
        // With the server stopped the request cannot connect, and the result is 2, the same as an
        // error code.
        server.stop(0);
        final AtomicInteger down = new AtomicInteger();
        ReceiptVerifier.verifyReceipt("sig", "{}", true, down::set);
        Screens.waitUntil(() -> down.get() != 0);
        assertEquals(2, down.get());
        server = null;
    }
}
