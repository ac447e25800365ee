package com.manager.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.manager.dlna.device.StandInRenderer;
import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.app.PopAudioPlayer;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.dlna.dialog.ChooseDevicesDialog;
import com.manager.fs.FilePath;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.CastInfo;
import controlfile.DlnaDeviceScanner;
import controlfile.PlaylistManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CastAudioTest {

    /**
     * True if any TextView with exactly this text is shown, meaning it and all its ancestors are
     * visible. A hidden match does not end the search, since the loop moves on to later children.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void scanListsTheRendererAndCastingAVideoReachesIt() throws Exception {
        File root = Device.primaryStorage(100L << 30, 40L << 30);
        File video = BrowseTest.write(new File(root, "Movies/clip.mp4"), 5000);
        Device.setAllFilesAccess(true);
        StandInRenderer tv = new StandInRenderer("Living Room TV");
        tv.start();
        try {
            FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
            AppSettings2.getInstance().putString(DlnaDeviceScanner.KEY_SEARCH_ADDRESS, "127.0.0.1:" + tv.getSearchPort());

            // the cast page scans and lists the renderer
            explorer.openPath("dlna_device://");
            View decor = explorer.getWindow().getDecorView();
            Screens.waitUntil(() -> shows(decor, "Living Room TV"));
            Screens.save(explorer, "dlna_devices");

            // picking it in the device chooser casts the video: the renderer is told the URI and plays it
            ChooseDevicesDialog chooser = new ChooseDevicesDialog(explorer, new FilePath(video.getPath()), new CastInfo(null));
            chooser.show();
            View dialogDecor = chooser.getWindow().getDecorView();
            Screens.waitUntil(() -> shows(dialogDecor, "Living Room TV"));
            android.support.v7.widget.RecyclerView list = dialogDecor.findViewById(R.id.recyclerview_choose_devices);
            list.getChildAt(0).performClick();
            Screens.waitUntil(tv::isPlaying);
            // The renderer receives a URI for the file rather than a local path, so only its
            // ending is checked.
            assertTrue(tv.getCurrentUri().endsWith("/clip.mp4"));
        } finally {
            // Stops the renderer even when an assertion fails, so its port and threads do not
            // outlive the test.
            tv.stop();
        }
    }

    @Test
    public void castNotificationTapOpensTheDevicePage() throws Exception {
        Device.primaryStorage(100L << 30, 40L << 30);
        Device.setAllFilesAccess(true);
        // The explorer window is built before the notification so that the tap's intent can be
        // delivered to it as a new intent.
        org.robolectric.android.controller.ActivityController<FileExplorerActivity> window =
                Robolectric.buildActivity(FileExplorerActivity.class).setup();

        // the developer screen's button shows the cast notification
        com.manager.explorer.pop.TestActivity dev = Robolectric.buildActivity(com.manager.explorer.pop.TestActivity.class).setup().get();
        dev.findViewById(R.id.test_dlna_notify).performClick();
        android.app.NotificationManager nm = (android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the id it was posted under, which is a layout resource
        // id.
        android.app.Notification shown = shadowOf(nm).getNotification(R.layout.dlna_notification_style);
        // Sending the content intent records the activity start on the shadow application, where
        // the next line reads it back.
        shown.contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FileExplorerActivity.class.getName(), tap.getComponent().getClassName());

        window.newIntent(tap);
        Screens.waitUntil(() -> "dlna_device://".equals(window.get().getCurrentPath()));
        assertTrue(window.get().getCurrentPage() instanceof com.manager.explorer.view.DlnaDevicePage);
    }

    @Test
    public void audioFileOpensInThePlayerWhichPlaysRepeatsAndSavesAPlaylist() throws Exception {
        File root = Device.primaryStorage(100L << 30, 40L << 30);
        File song = BrowseTest.write(new File(root, "Music/song.mp3"), 3000);
        Device.setAllFilesAccess(true);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();

        // the explorer views the file; the app's player is the one that takes audio
        explorer.openFile(null, song.getPath());
        Intent view = shadowOf(explorer).getNextStartedActivity();
        // The view intent is resolved against the manifest to prove the app's own player claims
        // audio.
        ResolveInfo player = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(PopAudioPlayer.class.getName(), player.activityInfo.name);

        // Robolectric's media player needs media info registered for a data source before it can
        // prepare it. Here that is a 60 000 ms track with no preparation delay, so playback starts
        // within setup.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), view.getData()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        PopAudioPlayer audio = Robolectric.buildActivity(PopAudioPlayer.class, view).setup().get();
        assertTrue(audio.isPlaying());
        assertEquals("song.mp3", ((TextView) audio.findViewById(R.id.audio_title)).getText().toString());

        // repeat goes off -> one track -> whole list; shuffle toggles
        audio.findViewById(R.id.repeat_container).performClick();
        // Repeat starts off, so a single click moves it to one track.
        assertEquals(PopAudioPlayer.REPEAT_ONE, audio.getRepeatMode());
        audio.findViewById(R.id.shuffle_container).performClick();
        assertEquals(1, audio.getShuffleMode());

        // the track is added to a new playlist, kept in the app's files
        audio.findViewById(R.id.playlist_add).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.audio_playlist_name)).setText("Road trip");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog's positive button, so the playlist file is written
        // before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String saved = new String(Files.readAllBytes(new File(audio.getFilesDir(), PlaylistManager.FILE_NAME).toPath()), "UTF-8");
        // The file's contents are the failure message, so a failed check shows what was saved.
        assertTrue(saved, saved.contains("Road trip") && saved.contains("song.mp3"));

        // the playlists page lists it
        audio.findViewById(R.id.ll_playlist).performClick();
        Screens.layout(audio.getWindow().getDecorView());
        assertTrue(shows(audio.getWindow().getDecorView(), "Road trip"));
        Screens.save(audio, "audio_playlists");
        audio.findViewById(R.id.audio_play).performClick();
        // A second click on the play button pauses the track that is playing.
        assertFalse(audio.isPlaying());
    }

    @Test
    public void playButtonPlaysTheListAgainAfterTheLastTrackEnded() throws Exception {
        File root = Device.primaryStorage(100L << 30, 40L << 30);
        File song = BrowseTest.write(new File(root, "Music/song.mp3"), 3000);
        Device.setAllFilesAccess(true);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openFile(null, song.getPath());
        Intent view = shadowOf(explorer).getNextStartedActivity();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), view.getData()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        PopAudioPlayer audio = Robolectric.buildActivity(PopAudioPlayer.class, view).setup().get();
        assertTrue(audio.isPlaying());

        // the only track plays to its end with repeat off, then play starts it over
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        assertFalse(audio.isPlaying());
        audio.findViewById(R.id.audio_play).performClick();
        assertTrue(audio.isPlaying());
        assertEquals("song.mp3", ((TextView) audio.findViewById(R.id.audio_title)).getText().toString());
    }
}
