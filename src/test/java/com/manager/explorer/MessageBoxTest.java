/*
 * Robolectric tests of the message box. One test opens the box from the navigation drawer and
 * checks the list it shows. The others build WebActivity with a url extra and call the JavaScript
 * bridge registered on its WebView, as a page would. The bridge is fetched from the WebView's
 * shadow under the name "messagebox", so these tests rely on WebActivity registering it during
 * setup. Progress calls are made from a separate thread and the main looper is then idled, because
 * the dialog changes only once the main thread runs the queued work.
 */
package com.manager.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.manager.explorer.pop.app.messagebox.MessageBoxActivity;
import com.manager.explorer.pop.app.messagebox.MessageBoxJavaScriptInterface;
import com.manager.explorer.pop.app.messagebox.WebActivity;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.velvatra.exfile.explorer.exmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The message box (J38): opened from the drawer it lists its messages; a message's web page gets
 * the "messagebox" bridge, which answers the page's calls.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageBoxTest {

    @Test
    public void drawerOpensMessageBox() throws Exception {
        Device.primaryStorage(100L << 30, 50L << 30);
        Device.setAllFilesAccess(true);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        DrawerLayout drawers = explorer.findViewById(R.id.drawer_layout);
        // The second argument turns off the opening animation. The wait then polls until the
        // target_layout entry is in the hierarchy.
        drawers.openDrawer(GravityCompat.START, false);
        Screens.waitUntil(() -> explorer.findViewById(R.id.target_layout) != null);
        explorer.findViewById(R.id.target_layout).performClick();

        // The click only records the started Intent with Robolectric. The box activity is then
        // built from that same Intent, so it sees the same extras.
        Intent next = shadowOf(explorer).getNextStartedActivity();
        assertEquals(MessageBoxActivity.class.getName(), next.getComponent().getClassName());
        MessageBoxActivity box = Robolectric.buildActivity(MessageBoxActivity.class, next).setup().get();
        View loading = box.findViewById(R.id.message_box_loading_view);
        // The loading view turning GONE marks the end of loading; the list is inspected only after
        // that.
        Screens.waitUntil(() -> loading.getVisibility() == View.GONE);
        assertEquals("Messages", box.getTitle().toString());

        // until the config server sends messages, the box lists its own
        RecyclerView list = box.findViewById(R.id.message_box_list);
        // Layout makes the RecyclerView create its two item views before they are counted.
        Screens.layout(box.getWindow().getDecorView());
        assertEquals(2, list.getChildCount());
        assertEquals("Welcome", ((TextView) list.getChildAt(0).findViewById(R.id.message_box_item_title)).getText().toString());
        assertEquals("What fills your storage",
                ((TextView) list.getChildAt(1).findViewById(R.id.message_box_item_title)).getText().toString());
        Screens.save(box, "message_box");
    }

    @Test
    public void pageBridgeAnswersCalls() throws Exception {
        Device.setAllFilesAccess(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", "http://localhost/promo.html");
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // The shadow records the URL passed to the WebView, which must be exactly the url extra.
        assertEquals("http://localhost/promo.html", shadowOf(web).getLastLoadedUrl());

        MessageBoxJavaScriptInterface bridge =
                (MessageBoxJavaScriptInterface) shadowOf(web).getJavascriptInterface("messagebox");
        assertNotNull(bridge);
        // The bridge must report the versionName that the package manager gives for the app's own
        // package.
        assertEquals(page.getPackageManager().getPackageInfo(page.getPackageName(), 0).versionName,
                bridge.getVersionName());
        assertTrue(bridge.checkAPPInstalled(page.getPackageName()));
        // The app's own package counts as installed, and an absent package name gives false.
        assertFalse(bridge.checkAPPInstalled("com.example.absent"));
        // Only the vc= prefix of the suffix is checked, not the rest of it.
        assertTrue(bridge.getUrlSuffix().startsWith("vc="));
        // Two calls return equal tokens, so the token is stable across calls on one bridge.
        assertEquals(bridge.getToken(), bridge.getToken());
        Screens.save(page, "message_box_page");
    }

    @Test
    public void pageShowsAndHidesProgressFromTheWebViewsThread() throws Exception {
        Device.setAllFilesAccess(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", "http://localhost/promo.html");
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        MessageBoxJavaScriptInterface bridge = (MessageBoxJavaScriptInterface)
                shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("messagebox");

        // The page's calls come on the WebView's own thread, not the UI thread.
        Throwable[] failed = new Throwable[1];
        Thread web = new Thread(() -> {
            try {
                bridge.progressDialogShow(true);
            } catch (Throwable e) {
                failed[0] = e;
            }
        });
        web.start();
        // join makes the call finish before the assertions, so failed[0] is read only after the
        // thread has written it.
        web.join();
        assertNull(failed[0]);
        // Idling the main looper runs the work the call queued. After that, the latest dialog is
        // the progress dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // Dismissal is also called off the UI thread and takes effect only once the looper is
        // idled again.
        web = new Thread(bridge::progressDialogDissmiss);
        web.start();
        web.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
    }

    @Test
    public void pageWithoutAddressCloses() {
        Device.setAllFilesAccess(true);
        // The Intent carries no url extra, and the activity finishes during setup.
        WebActivity page = Robolectric.buildActivity(WebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)).setup().get();
        assertTrue(page.isFinishing());
    }
}
