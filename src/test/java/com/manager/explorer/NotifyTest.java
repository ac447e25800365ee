/*
 * Robolectric tests of the notifications the app posts: the watch on Download that raises a
 * new-file notification, the guide that asks for reminders while they are off, the storage
 * notification that a broadcast refreshes, alarm-driven notices, and the keep-alive worker. Each
 * test sets up fake storage and settings first and only then starts the app's work through
 * startedApp. Downloads are imitated by arrive, which moves a finished file into place. runUntil
 * then pumps the main looper until a notification or other effect shows up. Notifications are read
 * back through the shadow NotificationManager, and their RemoteViews are inflated so the text can
 * be checked.
 */
package com.manager.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.app.openscreenad.NewSplashActivity;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.util.KAWorker;
import com.manager.explorer.view.AnalysisPage;
import com.manager.fs.util.FileSizeFormatter;
import com.velvatra.exfile.explorer.exmanager.R;
import com.velvatra.explorer.ConfigFlurry;
import com.velvatra.explorer.alarm.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import controlfile.FileEntity;
import controlfile.FileQuery;
import controlfile.FileQueryManager;
import controlfile.ResidentToolbarPrefs;

@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
    /**
     * 2^30 bytes. It is a long, so products such as 64 * GB (68,719,476,736) are computed in long
     * and do not overflow int.
     */
    private static final long GB = 1L << 30;

    /**
     * Storage access and consent as the splash leaves them, then the work the splash starts.
     */
    private static void startedApp() {
        // Access is granted before initAfterPermission runs, so the started work already finds
        // storage readable.
        Device.setAllFilesAccess(true);
        FileExplorerApplication.getInstance().initAfterPermission();
    }

    /**
     * The shadow of this manager lists every notification posted so far, which the tests query.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Runs the main looper's clock forward (the watch settles on it) until the condition holds. */
    private static void runUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after 500 rounds. Each round moves looper time forward 250 ms and sleeps 20 ms
        // of real time, so the limit is about 125 s of looper time and at least 10 s of wall time.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            // The condition is checked after each idle step. An exception it throws propagates and
            // fails the test.
            if (condition.call()) {
                return;
            }
            // The real sleep gives background threads time to progress between looper steps.
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    @Test
    public void fileWrittenIntoDownloadRaisesNewFileNotificationWhoseTapOpensTheLog() throws Exception {
        File root = Device.primaryStorage(64 * GB, 20 * GB);
        File download = new File(root, "Download");
        download.mkdirs();
        // The new-file notification is switched on before start-up. Without this, the app shows
        // the reminder guide instead, as the third test shows.
        com.manager.explorer.pop.AppSettings2.getInstance().setNewFileNotificationOpened(true);
        startedApp();

        // 40000 bytes. The card is expected to show exactly FileSizeFormatter's text for this
        // size.
        arrive(root, new File(download, "song.mp3"), 40000);
        runUntil(() -> !shadowOf(notifications()).getAllNotifications().isEmpty());

        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        // contentView is a RemoteViews; applying it inflates real views into a throwaway parent so
        // their TextViews can be read.
        View card = shown.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals(FileSizeFormatter.formatSize(40000),
                ((TextView) card.findViewById(R.id.notification_new_file_size)).getText().toString());
        assertTrue(((TextView) card.findViewById(R.id.notification_new_file_title)).getText().toString().length() > 0);

        // The tap goes through the splash to the new-files log.
        shown.contentIntent.send();
        // Lets the start queued by the PendingIntent run before the next started activity is read.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewSplashActivity.class.getName(), next.getComponent().getClassName());
        // The splash gets its routing in a nested bundle: the action picks the new-files log and
        // the input records the notification bar as the source.
        Bundle extras = next.getBundleExtra("key_extra_bundle");
        assertEquals("show_file_log", extras.getString("action"));
        assertEquals("notificationbar", extras.getString("input"));
    }

    @Test
    public void temporaryFilesInDownloadRaiseNoAlertWhileADocumentDoes() throws Exception {
        File root = Device.primaryStorage(64 * GB, 20 * GB);
        File download = new File(root, "Download");
        download.mkdirs();
        com.manager.explorer.pop.AppSettings2.getInstance().setNewFileNotificationOpened(true);
        startedApp();

        arrive(root, new File(download, "chunk.tmp"), 10000);
        arrive(root, new File(download, "film.mp4.crdownload"), 20000);
        // Past the watch's 2 s settling, the temporary files have been let go.
        long until = System.currentTimeMillis() + 3000;
        // Waits on wall time, 3 s past now, and pumps the looper about every 20 ms meanwhile. This
        // checks that nothing is posted rather than waiting for something to appear.
        runUntil(() -> System.currentTimeMillis() > until);
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        // Only the document arrives after the temporary files were dropped, so the first
        // notification posted must be for it.
        arrive(root, new File(download, "report.pdf"), 40000);
        runUntil(() -> !shadowOf(notifications()).getAllNotifications().isEmpty());
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        View card = shown.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals(FileSizeFormatter.formatSize(40000),
                ((TextView) card.findViewById(R.id.notification_new_file_size)).getText().toString());
        // The new-files log holds the document only.
        FileQuery all = new FileQuery();
        // A range from 0 to Long.MAX_VALUE matches every logged entry, whatever its timestamp.
        all.setTimeRange(0, Long.MAX_VALUE);
        List<FileEntity> logged = FileQueryManager.getInstance().query(all);
        assertEquals(1, logged.size());
        assertEquals("report.pdf", logged.get(0).getName());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void withRemindersOffANewFileAsksToTurnThemOnAndTheGuideTurnsThemOn() throws Exception {
        File root = Device.primaryStorage(64 * GB, 20 * GB);
        File download = new File(root, "Download");
        download.mkdirs();
        // The new-file notification setting is left unset here, so the arrival takes the guide
        // path.
        startedApp();

        arrive(root, new File(download, "photo.jpg"), 30000);
        // The app is not in front: the guide comes as a notification.
        runUntil(() -> guideNotification() != null);
        // Fetched again outside the lambda. guideNotification returns null when no title matches,
        // and the wait above has ruled that out.
        Notification guide = guideNotification();

        guide.contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent dialogIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.manager.explorer.pop.app.scene.show.dialog.SceneDialogActivity.class.getName(),
                dialogIntent.getComponent().getClassName());
        // Robolectric only records the start, so the dialog activity is built from the recorded
        // intent and taken through setup by hand.
        Activity host = Robolectric.buildActivity(
                com.manager.explorer.pop.app.scene.show.dialog.SceneDialogActivity.class, dialogIntent).setup().get();
        ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Know when new files arrive",
                ((TextView) dialog.findViewById(R.id.scene_dialog_title)).getText().toString());
        // Under the NATIVE graphics mode set on this test, Robolectric draws the decor view with
        // real rendering when it is captured here.
        Screens.save(dialog.getWindow().getDecorView(), "notify-guide-dialog");
        // Both switches start on; the user keeps only the notification bar.
        ((android.widget.CompoundButton) dialog.findViewById(R.id.scene_dialog_switch1)).setChecked(false);
        // Confirming stores the switches. With switch1 cleared, the asserts expect the
        // notification setting on, the float setting off, and the host activity finishing.
        dialog.findViewById(R.id.scene_dialog_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(com.manager.explorer.pop.AppSettings2.getInstance().isNewFileNotificationOpened());
        assertTrue(!com.manager.explorer.pop.AppSettings2.getInstance().isNewFileFloatOpened());
        assertTrue(host.isFinishing());
    }

    @Test
    public void storageNotificationShowsTheSpaceAndItsAnalysisButtonOpensTheAnalysis() throws Exception {
        File root = Device.primaryStorage(64 * GB, 20 * GB);
        // The resident toolbar is enabled and access granted, and acceptConsent below stores
        // consent, before the broadcast is sent.
        ResidentToolbarPrefs.setEnabled(true);
        Device.setAllFilesAccess(true);
        // After the user accepted the privacy terms, a system broadcast wakes StartServiceReceiver,
        // which refreshes the notification.
        acceptConsent();
        // setPackage limits the broadcast to this app's own receivers.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.manager.action.PERFNOTIFY")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // The notification id is the layout resource id R.layout.sdcard_notification_ics, so it is
        // looked up by that number.
        runUntil(() -> shadowOf(notifications()).getNotification(R.layout.sdcard_notification_ics) != null);

        Notification storage = shadowOf(notifications()).getNotification(R.layout.sdcard_notification_ics);
        ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View card = storage.contentView.apply(RuntimeEnvironment.getApplication(), parent);
        // The card reads used/total. With 64 GB total and 20 GB free, used is 64 − 20 = 44 GB, so
        // the text is formatSize(44 GB) + "/" + formatSize(64 GB).
        assertEquals(FileSizeFormatter.formatSize(44 * GB) + "/" + FileSizeFormatter.formatSize(64 * GB),
                ((TextView) card.findViewById(R.id.sdcard_notification_sdcard1_size_tv)).getText().toString());

        // A click on a view inflated from RemoteViews sends its PendingIntent, which Robolectric
        // records as the next started activity.
        card.findViewById(R.id.sdcard_notification_analysis_rl).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FileExplorerActivity.class.getName(), open.getComponent().getClassName());
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class, open).setup().get();
        Screens.waitUntil(() -> explorer.getCurrentPage() instanceof AnalysisPage);
    }

    @Test
    public void alarmPostsOneOfTheConfiguredNotices() {
        // A bare Activity is built only to serve as the context these ConfigFlurry setters take.
        Activity any = Robolectric.buildActivity(Activity.class).setup().get();
        // With a list of size one, whichever entry the receiver picks is the pair saved below.
        ConfigFlurry.setSizeListContentNotifi(any, 1);
        ConfigFlurry.saveListContentNotifiTitle(any, "Clean up");
        ConfigFlurry.saveListContentNotifiText(any, "Your downloads grew this week");

        // onReceive is called directly and posts synchronously, so the assertions need no looper
        // idling.
        new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        // The notice is expected under notification id 0.
        Notification notice = shadowOf(notifications()).getNotification(0);
        assertNotNull(notice);
        assertEquals("Clean up", shadowOf(notice).getContentTitle().toString());
        assertEquals("Your downloads grew this week", shadowOf(notice).getContentText().toString());
    }

    @Test
    public void keepAliveWorkRunsUnderWorkManager() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The app runs in its main process (named after the package, as on a device). Each test
        // has a new application: start WorkManager afresh for this one, as a new process would.
        org.robolectric.shadows.ShadowApplication.setProcessName(app.getPackageName());
        app.getApplicationInfo().processName = app.getPackageName();
        // Clears WorkManagerImpl's two static singletons by reflection. getInstance then
        // initializes again against this test's application instead of returning one bound to an
        // earlier test's.
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            java.lang.reflect.Field f = WorkManagerImpl.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        KAWorker.schedule(app);
        File events = new File(app.getFilesDir(), "statistics/events.log");
        // The worker's run is detected by a "cat_daemon" record in files/statistics/events.log.
        // Reading starts only once the file exists.
        runUntil(() -> events.exists() && new String(Files.readAllBytes(events.toPath())).contains("cat_daemon"));
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("KAWorker").get();
        assertEquals(1, work.size());
        // After the run, the single unique "KAWorker" entry is back in ENQUEUED, meaning it stays
        // scheduled rather than finishing.
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    }

    /**
     * A download finishing: written aside, then moved into its folder whole.
     */
    private static void arrive(File root, File target, int size) throws Exception {
        // The partial file sits in the storage root, not in the watched folder, with ".part"
        // appended (root/song.mp3.part). The folder only sees the finished file arrive through the
        // move.
        File part = new File(root, target.getName() + ".part");
        BrowseTest.write(part, size);
        Files.move(part.toPath(), target.toPath());
    }

    /** The guide's notification: "N new files arrived". */
    private static Notification guideNotification() {
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            CharSequence title = shadowOf(n).getContentTitle();
            // Matches titles such as "3 new files arrived" and also "1 new files arrived". A
            // singular "1 new file arrived" would not match.
            if (title != null && title.toString().matches("\\d+ new files arrived")) {
                return n;
            }
        }
        // null means no guide yet; runUntil polls on this.
        return null;
    }

    /**
     * commit writes synchronously, so the flag is stored before the broadcast that follows.
     */
    private static void acceptConsent() {
        // What the consent dialog's accept button stores (ConsentManager).
        RuntimeEnvironment.getApplication().getSharedPreferences("privacy_consent", Context.MODE_PRIVATE)
                .edit().putBoolean("accepted", true).commit();
    }
}
