/*
 * Runs one first launch through Robolectric, screen by screen. Robolectric does not start
 * activities on its own, so each next screen's intent is popped from the previous activity's
 * shadow and passed to buildActivity. Storage is filled before anything is built. All-files access
 * starts off and is turned on only while the settings request waits for its result. Dialogs are
 * reached through ShadowDialog.getLatestDialog, so each click goes to the dialog shown last.
 */
package com.manager.explorer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.manager.explorer.pop.app.GuidePageActivity;
import com.manager.explorer.pop.app.openscreenad.NewSplashActivity;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.velvatra.exfile.explorer.exmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app on Robolectric as a user's first run: the launcher intent, storage access,
 * consent, then the main window on a storage filled with a few folders. Each screen it passes is
 * saved under target/screens/. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void firstRun() throws Exception {
        // 64L << 30 is 64 GiB and 20L << 30 is 20 GiB; the returned directory is the parent of
        // every file made below.
        File root = Device.primaryStorage(64L << 30, 20L << 30);
        BrowseTest.write(new File(root, "Documents/report.txt"), 2048);
        BrowseTest.write(new File(root, "Documents/notes.txt"), 120);
        BrowseTest.write(new File(root, "Music/song.mp3"), 300000);
        new File(root, "Pictures").mkdirs();
        BrowseTest.write(new File(root, "readme.txt"), 64);
        // Access is off when the splash is built, which is the state the storage-access capture
        // and the grant click rely on.
        Device.setAllFilesAccess(false);

        Context app = RuntimeEnvironment.getApplication();
        // buildActivity fixes the class, NewSplashActivity; the launcher intent only supplies the
        // action, categories and extras that activity sees.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        NewSplashActivity splash = Robolectric.buildActivity(NewSplashActivity.class, launch).setup().get();
        Screens.save(splash, "01-splash");
        Screens.save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "02-storage-access");

        // The grant button is expected to start a settings screen for a result;
        // getNextStartedActivityForResult removes that request so its intent can be answered
        // below.
        ShadowDialog.getLatestDialog().findViewById(R.id.permission_grant).performClick();
        Intent settings = shadowOf(splash).getNextStartedActivityForResult().intent;
        // Access changes between the request and its result, so the splash finds it granted when
        // the result arrives.
        Device.setAllFilesAccess(true);
        // receiveResult needs the same intent that was started, because Robolectric finds the
        // request code through it.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_OK, null);
        Screens.save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "03-consent");

        ShadowDialog.getLatestDialog().findViewById(R.id.consent_accept).performClick();
        // Advances the main looper's clock one second, so work posted with a delay after consent
        // runs before the next started intent is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();

        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class, next).setup().get();
        Screens.layout(guide.getWindow().getDecorView());
        Screens.save(guide, "03b-guide");
        guide.findViewById(R.id.guide_page_start_btn).performClick();
        next = shadowOf(guide).getNextStartedActivity();

        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class, next).setup().get();
        Thread.sleep(300);
        Screens.layout(explorer.getWindow().getDecorView());
        Screens.waitUntil(() -> true);
        Screens.save(Screens.topWindow(), "04-first-run-guide");
        // topWindow is asked again before each tap, so each tap goes to whatever window is on top
        // at that moment.
        Screens.topWindow().performClick();
        Screens.topWindow().performClick();
        Screens.topWindow().performClick();
        Screens.save(explorer, "04-home");

        ((View) explorer.findViewById(R.id.home_sdcard_progress).getParent()).performClick();
        // The second tab alone is not enough; the new page must also list items before the
        // screenshot is taken.
        Screens.waitUntil(() -> explorer.getTabManager().getTabCount() == 2
                && explorer.getCurrentPage().getItemCount2() > 0);
        Screens.save(explorer, "05-volume");

        DrawerLayout drawers = explorer.findViewById(R.id.drawer_layout);
        // false opens the drawer without animation, so it is already in place when it is dumped
        // and saved.
        drawers.openDrawer(GravityCompat.START, false);
        Screens.waitUntil(() -> true);
        Screens.dump(explorer.findViewById(R.id.start_drawer), "");
        Screens.save(explorer, "06-left-drawer");
        // The left drawer is closed first, so the next capture shows only the right one.
        drawers.closeDrawer(GravityCompat.START, false);
        drawers.openDrawer(GravityCompat.END, false);
        Screens.waitUntil(() -> true);
        Screens.dump(explorer.findViewById(R.id.end_drawer), "");
        Screens.save(explorer, "07-right-drawer");
        // The relative path resolves against the working directory of the test run.
        System.out.println("Screens saved in " + new File("target/screens").getAbsolutePath());
    }
}
