/*
 * Drives the explorer under Robolectric to check how ads follow the purchase state. With nothing
 * bought, the search button's interstitial and the windows screen's banner are shown. After a
 * premium purchase neither is requested. The remove-ads dialog keeps ads when the buy fails, or,
 * with an owned purchase, restores it and schedules a relaunch. Each test sets the store, billing
 * and ad fills before building the activity, since the activity reads them as it starts. tearDown
 * wipes that static state afterwards.
 */
package com.manager.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.ads.core.AdCenter;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.manager.explorer.pop.app.openscreenad.NewSplashActivity;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.navigation.MultiWindowActivity;
import com.velvatra.exfile.explorer.exmanager.R;
import com.velvatra.explorer.KeyPurchaseUtils;
import com.velvatra.explorer.PreferencesUtils;
import com.velvatra.explorer.dialog.DialogRemoveAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Resets the static test state of the ad center, store, billing and remove-ads dialog, so
     * fills, purchases or an open dialog set by one test never reach the next.
     */
    @After
    public void tearDown() {
        AdCenter.clearTestState();
        Store.clear();
        BillingProcessor.clearTestPurchases();
        DialogRemoveAds.onDestroyRemoveAds();
    }

    private static FileExplorerActivity explorer() throws Exception {
        // 64L << 30 is 64 GiB and 20L << 30 is 20 GiB; storage and all-files access are set before
        // the activity is built, so it starts with them.
        Device.primaryStorage(64L << 30, 20L << 30);
        Device.setAllFilesAccess(true);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        // Returns only once the home page's storage bar exists, so the clicks that follow land on
        // a laid-out page.
        Screens.waitUntil(() -> explorer.findViewById(R.id.home_sdcard_progress) != null);
        return explorer;
    }

    /** The ad network has an ad for the search interstitial and for the banner. */
    private static void networkFills() {
        AdCenter.setTestFill("click_btn_search", true);
        AdCenter.setTestFill("iron_banner", true);
    }

    /**
     * Builds a separate windows activity; its ads_banner container holds the banner view when one
     * loads.
     */
    private static LinearLayout windowsBanner() {
        MultiWindowActivity windows = Robolectric.buildActivity(MultiWindowActivity.class).setup().get();
        return windows.findViewById(R.id.ads_banner);
    }

    @Test
    public void unpaidUserSeesInterstitialAndBanner() throws Exception {
        Store.installPlayStore();
        networkFills();
        FileExplorerActivity explorer = explorer();
        explorer.findViewById(R.id.main_tab_search_btn).performClick();
        // Runs the work the click posted to the main looper, where the interstitial is requested
        // and shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AdCenter.STATUS_SHOWN, AdCenter.getStatus("click_btn_search"));

        LinearLayout banner = windowsBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // A loaded banner is the container's single child, and the remove-ads button stays on
        // offer to an unpaid user.
        assertEquals(1, banner.getChildCount());
        assertEquals(View.VISIBLE, explorer.findViewById(R.id.btn_remove_ads).getVisibility());
    }

    @Test
    public void afterPremiumPurchaseNoAdIsLoaded() throws Exception {
        Store.installPlayStore();
        Store.buyPremium();
        networkFills();
        FileExplorerActivity explorer = explorer();
        explorer.findViewById(R.id.main_tab_search_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null rather than a failure status: once premium is owned, the placement is never
        // requested at all.
        assertNull(AdCenter.getStatus("click_btn_search"));

        LinearLayout banner = windowsBanner();
        // The banner gets no child and no status either, and the remove-ads button is hidden.
        assertEquals(0, banner.getChildCount());
        assertNull(AdCenter.getStatus("iron_banner"));
        assertEquals(View.GONE, explorer.findViewById(R.id.btn_remove_ads).getVisibility());
    }

    /** The Play Store app with its billing service, as DialogRemoveAds looks for it. */
    private static void storeBillingService() {
        Store.installPlayStore();
        // Registers the billing service and its bind action with the package manager, so that
        // binding to it resolves.
        ComponentName service = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
        try {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(service,
                    new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        } catch (Exception e) {
            // The checked exception is turned into an AssertionError, so the helper fails the test
            // without a throws clause.
            throw new AssertionError(e);
        }
    }

    private static Dialog openRemoveAds(FileExplorerActivity explorer) throws Exception {
        // The dialog open before the click is kept, so that only a new, showing dialog ends the
        // wait.
        Dialog before = ShadowDialog.getLatestDialog();
        explorer.findViewById(R.id.btn_remove_ads).performClick();
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void removeAdsWithoutPurchaseKeepsAds() throws Exception {
        storeBillingService();
        FileExplorerActivity explorer = explorer();
        Dialog dialog = openRemoveAds(explorer);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's billing processor is ready before the buy is tried.
        assertTrue(DialogRemoveAds.getBillingProcess().isInitialized());

        // The store stand-in has no purchase screen: the buy fails and nothing is owned.
        dialog.findViewById(R.id.btn_removeAdsNow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertFalse(PreferencesUtils.isPurchaseRemoveAds(explorer));

        dialog.findViewById(R.id.btn_close_removeAds).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void ownedRemoveAdsIsRestoredAndTheAppRelaunches() throws Exception {
        storeBillingService();
        FileExplorerActivity explorer = explorer();
        // The remove-ads product is owned before the button is tapped, so the tap restores it
        // rather than buying.
        BillingProcessor.addTestPurchase(new TransactionDetails(KeyPurchaseUtils.getIdRemoveAds(), "GPA.test-2", "tok2", new Date()));

        // The relaunch ends the process; here the exit is stopped so the test can look.
        SecurityManager previous = System.getSecurityManager();
        // checkExit throws instead of exiting, and both checkPermission overrides allow
        // everything, so installing this manager blocks no other call, including putting the
        // previous one back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }
        });
        // The exit surfaces as a SecurityException, thrown directly or wrapped as the cause of
        // another runtime exception.
        boolean exited = false;
        try {
            explorer.findViewById(R.id.btn_remove_ads).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException e) {
            exited = e instanceof SecurityException || e.getCause() instanceof SecurityException;
        } finally {
            // The previous manager is restored even when the click does not throw, so later tests
            // exit normally.
            System.setSecurityManager(previous);
        }
        assertTrue(exited);
        assertTrue(PreferencesUtils.isPurchaseRemoveAds(explorer));
        // The relaunch is an alarm whose pending intent starts the splash activity; the saved
        // intent's component names it.
        AlarmManager alarms = (AlarmManager) explorer.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm relaunch = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(NewSplashActivity.class.getName(),
                shadowOf(relaunch.operation).getSavedIntent().getComponent().getClassName());
    }
}
