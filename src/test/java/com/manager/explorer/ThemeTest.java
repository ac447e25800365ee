/*
 * Drives the theme screens opened from the main window's drawer and passes intents between
 * activities by hand. openThemes takes the intent the main window started for a result. It keeps
 * that intent in themesIntent so the result can be handed back with receiveResult, and builds
 * ThemeActivity from it. Premium comes from a subscription added to BillingClient and a license
 * check, and the @After hook removes purchases again. The tests compare colours from resources and
 * ThemeManager with what a newly built main window shows.
 */
package com.manager.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.explorer.ui.theme.ModifyThemeActivity;
import com.manager.explorer.ui.theme.ThemeActivity;
import com.manager.explorer.ui.theme.ThemeColorActivity;
import com.manager.explorer.ui.theme.ThemeManager;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.PremiumManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
    /**
     * receiveResult finds the request code through the started intent, so the main window must get
     * back this exact intent.
     */
    private Intent themesIntent;

    @After
    public void clearStore() {
        // Without clearing, a purchase made for one test could still be found by a later one, such
        // as lockedThemeStaysLockedUnpaid.
        BillingClient.clearPurchases();
    }

    /**
     * Each call builds a new main window, so a test can call it again to see settings that take
     * effect when the window is created.
     */
    private ActivityController<FileExplorerActivity> start() throws Exception {
        // 100 GiB and 50 GiB, as 100L << 30 and 50L << 30.
        Device.primaryStorage(100L << 30, 50L << 30);
        Device.setAllFilesAccess(true);
        return Robolectric.buildActivity(FileExplorerActivity.class).setup();
    }

    /** The drawer's "Theme" entry: the theme list the main window starts for its result. */
    private ThemeActivity openThemes(FileExplorerActivity explorer) throws Exception {
        DrawerLayout drawers = explorer.findViewById(R.id.drawer_layout);
        drawers.openDrawer(GravityCompat.START, false);
        View start = explorer.findViewById(R.id.start_drawer);
        Screens.waitUntil(() -> WindowTest.find(start, "Tools") != null);
        TextView tools = (TextView) WindowTest.find(start, "Tools");
        if (tools.getText().toString().startsWith("\u25b8")) {
            tools.performClick();
        }
        // The tools group is the drawer's last: scroll to its end.
        ListView navi = start.findViewById(R.id.listview);
        // A ListView makes rows only for visible positions, so each poll selects the last item and
        // lays out again until a "Theme" row exists.
        Screens.waitUntil(() -> {
            navi.setSelection(navi.getCount() - 1);
            Screens.layout(explorer.getWindow().getDecorView());
            return WindowTest.find(start, "Theme") != null;
        });
        WindowTest.find(start, "Theme").performClick();
        drawers.closeDrawer(GravityCompat.START, false);
        // peek leaves the request in the queue; the next line then removes that same request.
        Screens.waitUntil(() -> shadowOf(explorer).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(explorer).getNextStartedActivityForResult().intent;
        themesIntent = intent;
        assertEquals(ThemeActivity.class.getName(), intent.getComponent().getClassName());
        ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class, intent).setup().get();
        Screens.layout(themes.getWindow().getDecorView());
        return themes;
    }

    private static String row(ThemeActivity themes, int position) {
        ListView list = themes.findViewById(R.id.theme_list);
        // getChildAt counts visible rows, which matches the adapter position only while the list
        // is scrolled to its top.
        return ((TextView) list.getChildAt(position)).getText().toString();
    }

    private static void tap(ThemeActivity themes, int position) {
        ListView list = themes.findViewById(R.id.theme_list);
        // The position doubles as the item id.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Installs a Play Store package, adds a subscription purchase and runs the license check. The
     * main looper is idled before and after waiting for isPremium, so posted callbacks on either
     * side are delivered.
     */
    private static void buyPremium() throws Exception {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        BillingClient.addPurchase(new Purchase(
                "{\"productId\":\"es_premiun_global1m_1211\",\"orderId\":\"GPA.test-1\",\"purchaseToken\":\"tok1\"}",
                "sig", BillingClient.SkuType.SUBS));
        PremiumManager.getInstance().checkLicense(true, null);
        shadowOf(Looper.getMainLooper()).idle();
        Screens.waitUntil(() -> PremiumManager.getInstance().isPremium());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void choosingAnotherThemeChangesTheMainWindowsColours() throws Exception {
        // Premium is bought before the main window exists, and row 1 then reads "Dark" without the
        // "(locked)" suffix the unpaid test expects.
        buyPremium();
        ActivityController<FileExplorerActivity> controller = start();
        FileExplorerActivity explorer = controller.get();
        TextView pathBar = explorer.findViewById(R.id.path_bar);
        // These defaults are taken first, so the assertNotEquals checks below show the colours
        // really changed.
        int barBefore = explorer.getWindow().getStatusBarColor();
        int textBefore = pathBar.getCurrentTextColor();

        ThemeActivity themes = openThemes(explorer);
        assertEquals("Dark", row(themes, 1));
        tap(themes, 1);
        assertTrue(themes.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(themes).getResultCode());
        // The result goes back with the intent kept by openThemes, so the main window gets its own
        // request code.
        shadowOf(explorer).receiveResult(themesIntent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        // The main window is made again in the Dark theme: its bar and its texts take the theme's colours.
        FileExplorerActivity again = controller.get();
        int dark = RuntimeEnvironment.getApplication().getColor(R.color.theme_dark_c_es_actionbar_bg);
        // If the default bar colour already equalled the dark one, the next assertion would pass
        // without any change.
        assertNotEquals(barBefore, dark);
        assertEquals(dark, again.getWindow().getStatusBarColor());
        int darkText = RuntimeEnvironment.getApplication().getColor(R.color.theme_dark_main_content_text);
        assertNotEquals(textBefore, darkText);
        assertEquals(darkText, ((TextView) again.findViewById(R.id.path_bar)).getCurrentTextColor());
        Screens.save(again, "theme_dark_main_window");
    }

    @Test
    public void editedColourShowsAndRestoringTheDefaultDropsIt() throws Exception {
        FileExplorerActivity explorer = start().get();
        // Read before any edit, so the restore below can be checked against it.
        int defaultText = ThemeManager.getInstance().getContentTextColor();
        ThemeActivity themes = openThemes(explorer);

        // A long press on the default theme edits it; "Text colour" offers colours to pick from.
        ListView list = themes.findViewById(R.id.theme_list);
        // Row 0 is the default theme, and a long press on it is expected to start the edit screen
        // for a result.
        list.getChildAt(0).performLongClick();
        Intent modifyIntent = shadowOf(themes).getNextStartedActivityForResult().intent;
        ActivityController<ModifyThemeActivity> modifyController =
                Robolectric.buildActivity(ModifyThemeActivity.class, modifyIntent).setup();
        ModifyThemeActivity modify = modifyController.get();
        modify.findViewById(R.id.theme_modify_text_color).performClick();
        Intent colorIntent = shadowOf(modify).getNextStartedActivityForResult().intent;
        ThemeColorActivity colors = Robolectric.buildActivity(ThemeColorActivity.class, colorIntent).setup().get();
        Screens.layout(colors.getWindow().getDecorView());
        ListView choices = colors.findViewById(R.id.theme_color_list);
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        // The expected colour is read from the same array at the same index 2 that was tapped.
        int picked = colors.getResources().getIntArray(R.array.theme_color_choices)[2];
        assertTrue(colors.isFinishing());
        // Robolectric does not deliver results between activities built by hand, so the colour
        // screen's result code is passed on here.
        shadowOf(modify).receiveResult(colorIntent, shadowOf(colors).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        assertEquals(picked, ThemeManager.getInstance().getContentTextColor());

        // A main window made now shows the picked text colour.
        FileExplorerActivity second = start().get();
        assertEquals(picked, ((TextView) second.findViewById(R.id.path_bar)).getCurrentTextColor());

        // "Restore default" in the edit screen's bar asks, then drops the change.
        Screens.layout(modify.getWindow().getDecorView());
        View restore = WindowTest.find(modify.getWindow().getDecorView(), "Restore default");
        assertNotNull(restore);
        ((View) restore.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // OK in the confirmation dialog, found by its text.
        WindowTest.find(dialog.getWindow().getDecorView(), "OK").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(defaultText, ThemeManager.getInstance().getContentTextColor());
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "themes/default");
        // The default theme's directory must exist and hold no entries after the restore.
        assertEquals(0, dir.list().length);
    }

    @Test
    public void lockedThemeStaysLockedUnpaid() throws Exception {
        FileExplorerActivity explorer = start().get();
        int barBefore = explorer.getWindow().getStatusBarColor();
        ThemeActivity themes = openThemes(explorer);
        // Without a purchase, rows 1 and 3 carry the "(locked)" suffix.
        assertEquals("Dark (locked)", row(themes, 1));
        assertEquals("Dawn (locked)", row(themes, 3));

        tap(themes, 1);
        assertFalse(themes.isFinishing());
        assertEquals(themes.getString(R.string.theme_locked), ShadowToast.getTextOfLatestToast());
        assertTrue(ThemeManager.getInstance().isDefaultTheme());
        // A newly built main window still has the bar colour from before the tap.
        assertEquals(barBefore, start().get().getWindow().getStatusBarColor());

        // Nor can a locked theme be edited.
        ListView list = themes.findViewById(R.id.theme_list);
        list.getChildAt(3).performLongClick();
        // null means the long press on a locked row started no edit screen.
        assertEquals(null, shadowOf(themes).getNextStartedActivityForResult());
    }
}
