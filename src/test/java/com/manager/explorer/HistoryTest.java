/*
 * Checks the popup behind the path bar. It lists storage volumes first, then visited folders
 * newest first, and choosing an older folder reopens it. A second test adds a removable volume
 * whose label holds a percent sign and checks its row text. rows reads whichever of a row's two
 * text views is visible.
 */
package com.manager.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.manager.explorer.pop.view.FileExplorerActivity;
import com.velvatra.exfile.explorer.exmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void pathBarHistoryReopensAnEarlierFolder() throws Exception {
        // Total 100 GiB with 40 GiB passed gives the "60.0 GB/100.0 GB" row asserted below.
        File root = Device.primaryStorage(100L << 30, 40L << 30);
        File music = new File(root, "Music");
        File photos = new File(root, "Photos");
        BrowseTest.write(new File(music, "song.mp3"), 5);
        BrowseTest.write(new File(photos, "cat.jpg"), 5);
        Device.setAllFilesAccess(true);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        // Navigation waits until the home page's storage progress view exists.
        Screens.waitUntil(() -> explorer.findViewById(R.id.home_sdcard_progress) != null);

        explorer.openPath(music.getAbsolutePath());
        Screens.waitUntil(() -> BrowseOptionsTest.names(explorer).equals(List.of("song.mp3")));
        explorer.openPath(photos.getAbsolutePath());
        Screens.waitUntil(() -> BrowseOptionsTest.names(explorer).equals(List.of("cat.jpg")));

        // Clicking the path bar opens the history popup as the topmost window.
        explorer.findViewById(R.id.path_bar).performClick();
        View popup = Screens.topWindow();
        Screens.layout(popup);
        ListView list = popup.findViewById(R.id.listview_history);
        assertEquals("History", ((TextView) popup.findViewById(R.id.popup_title)).getText().toString());
        // The storage volume stands above the history, newest first.
        assertEquals(List.of("Internal storage (60.0 GB/100.0 GB)", "Internal storage:/Photos", "Internal storage:/Music"), rows(list));

        // Row 2 is Music: row 0 is the volume, row 1 Photos, row 2 Music.
        int row = 2;
        list.performItemClick(list.getChildAt(row), row, row);
        Screens.waitUntil(() -> BrowseOptionsTest.names(explorer).equals(List.of("song.mp3")));
        assertEquals(music.getAbsolutePath(), explorer.getCurrentPath());
        // Picking from history leaves two tabs, and the popup is closed afterwards.
        assertEquals(2, explorer.getTabManager().getTabCount());
        assertFalse(popup.isShown());
    }

    @Test
    public void storageVolumeWithAPercentSignInItsNameIsListed() throws Exception {
        File root = Device.primaryStorage(100L << 30, 40L << 30);
        // The USB folder sits beside the primary storage root.
        File usb = new File(root.getParentFile(), "usbdrive");
        usb.mkdirs();
        StorageManager sm = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("usb", usb, "Backup 100%",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        // free is 2 GiB in blocks; total is four times that with free and available equal, so 8 GB
        // total and 2 GB free give "6.0 GB/8.0 GB".
        int free = (int) ((2L << 30) / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(usb, free * 4, free, free);
        Device.setAllFilesAccess(true);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        Screens.waitUntil(() -> explorer.findViewById(R.id.home_sdcard_progress) != null);

        explorer.findViewById(R.id.path_bar).performClick();
        View popup = Screens.topWindow();
        Screens.layout(popup);
        ListView list = popup.findViewById(R.id.listview_history);
        // The label must show literally, percent sign included.
        assertEquals(List.of("Internal storage (60.0 GB/100.0 GB)", "Backup 100% (6.0 GB/8.0 GB)"), rows(list));
    }

    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.path_item_listview_history);
            TextView title = row.findViewById(R.id.text_listview_history);
            // Each row shows either a path or a title, and the visible one is read.
            texts.add((name.getVisibility() == View.VISIBLE ? name : title).getText().toString());
        }
        return texts;
    }
}
