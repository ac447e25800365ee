/*
 * Covers the splash's permission and consent flow and the privacy page. Granting all-files access
 * through the settings screen leads to the consent dialog, and accepting it opens the explorer.
 * Declining consent, refusing storage access, or leaving the splash early starts no explorer. When
 * the explorer lacks access it starts the splash for a result, and the splash returns RESULT_OK
 * once access is granted instead of opening a new explorer.
 */
package com.manager.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

import android.webkit.WebView;

import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.app.PrivacyActivity;
import com.manager.explorer.pop.app.openscreenad.NewSplashActivity;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.velvatra.exfile.explorer.exmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashAsksForStorageThenConsentThenOpensExplorer() {
        // A later run: the first-run guide (GuideLogTest) was seen before.
        AppSettings2.getInstance().putBoolean("KEY_GUIDE_PAGE", true);
        // Without access, the splash opens with the permission prompt.
        Device.setAllFilesAccess(false);
        NewSplashActivity splash = Robolectric.buildActivity(NewSplashActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();

        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.permission_grant).performClick();
        // Grant opens the all-files access settings screen for a result.
        Intent settings = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        // Access is switched on before the result arrives, so the splash sees it granted.
        Device.setAllFilesAccess(true);
        shadowOf(splash).receiveResult(settings, Activity.RESULT_OK, null);

        Dialog consent = ShadowDialog.getLatestDialog();
        // Consent is a separate dialog shown only after permission.
        assertTrue(consent != prompt && consent.isShowing());
        consent.findViewById(R.id.consent_accept).performClick();

        // One second of main-looper time lets the splash start the explorer.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FileExplorerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingTheSplashBeforeItMovesOnOpensNothing() {
        // An interval of 3600000 ms, one hour, is stored before launch.
        AppSettings2.getInstance().putLong("open_screen_ad_interval", 3600000L);
        Device.setAllFilesAccess(true);
        ActivityController<NewSplashActivity> controller = Robolectric.buildActivity(NewSplashActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.consent_accept).performClick();

        // After back and a full teardown, a 2 s idle gives any delayed start time to fire; none
        // may start.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void privacyPageShowsTheStatementUnderItsTitle() {
        Device.setAllFilesAccess(true);
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        WebView page = privacy.findViewById(R.id.privacy);
        // The WebView loads the statement address, and the action bar carries its title.
        assertEquals("http://www.privacy-host.example/privacyStatement/en/index.htm", shadowOf(page).getLastLoadedUrl());
        assertEquals("Privacy statement", privacy.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void decliningConsentLeavesWithoutOpeningExplorer() {
        Device.setAllFilesAccess(true);
        NewSplashActivity splash = Robolectric.buildActivity(NewSplashActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.consent_decline).performClick();

        // Declining finishes the splash, and even after 2 s nothing has been started.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void refusingStorageAccessLeaves() {
        Device.setAllFilesAccess(false);
        NewSplashActivity splash = Robolectric.buildActivity(NewSplashActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        // The exit button finishes the splash at once, with no idling needed.
        ShadowDialog.getLatestDialog().findViewById(R.id.permission_exit).performClick();

        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void explorerWithoutAccessGathersItThroughSplashAndReopens() {
        Device.setAllFilesAccess(false);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        // The explorer without access asks the splash for a result and tags the request with
        // key_from.
        Intent request = shadowOf(explorer).getNextStartedActivityForResult().intent;
        assertEquals("key_permission", request.getStringExtra("key_from"));

        NewSplashActivity splash = Robolectric.buildActivity(NewSplashActivity.class, request).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.permission_grant).performClick();
        Intent settings = shadowOf(splash).getNextStartedActivityForResult().intent;
        Device.setAllFilesAccess(true);
        shadowOf(splash).receiveResult(settings, Activity.RESULT_OK, null);
        // Once access is granted, the splash reports RESULT_OK and finishes rather than opening a
        // new explorer.
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
        assertTrue(splash.isFinishing());
        // The first ordinary started activity is that settings request.
        assertEquals(settings, shadowOf(splash).getNextStartedActivity());
    }
}
