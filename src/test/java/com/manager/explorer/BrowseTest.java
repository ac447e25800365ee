/*
 * Tests the main browse path. The home screen's storage tile shows the volume's sizes and opens
 * its root in a new tab. A row click enters a subfolder, and two back presses return first to the
 * root and then to home. The helpers read row names and info texts from the current page's
 * RecyclerView. write is a static helper that other tests use to create sized files.
 */
package com.manager.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.manager.explorer.pop.view.FileExplorerActivity;
import com.velvatra.exfile.explorer.exmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Test
    public void storageTileOpensVolumeThenFolderAndBackGoesUp() throws Exception {
        // 100L << 30 is 100 × 2^30 bytes. The tile below is expected to show 60.0 GB free, which
        // is the 100 GB total less the 40 GB of the second argument.
        File root = Device.primaryStorage(100L << 30, 40L << 30);
        write(new File(root, "Documents/report.txt"), 1536);
        write(new File(root, "Documents/notes.txt"), 10);
        new File(root, "Documents/Old").mkdirs();
        write(new File(root, "readme.txt"), 3);
        Device.setAllFilesAccess(true);

        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        Screens.waitUntil(() -> explorer.findViewById(R.id.home_sdcard_progress) != null);
        // The tile is found as the parent of its progress view, since its name, available and
        // total texts are siblings of that view.
        View tile = (View) explorer.findViewById(R.id.home_sdcard_progress).getParent();
        assertEquals("Internal storage", ((TextView) tile.findViewById(R.id.name)).getText().toString());
        assertEquals("60.0 GB", ((TextView) tile.findViewById(R.id.available)).getText().toString());
        assertEquals("100.0 GB", ((TextView) tile.findViewById(R.id.total)).getText().toString());

        tile.performClick();
        Screens.waitUntil(() -> root.getAbsolutePath().equals(explorer.getCurrentPath()) && !names(explorer).isEmpty());
        // Opening the volume adds a tab beside home, so there are two tabs.
        assertEquals(2, explorer.getTabManager().getTabCount());
        // Folders come before files, so Documents is listed ahead of readme.txt.
        assertEquals(List.of("Documents", "readme.txt"), names(explorer));
        assertTrue(info(explorer, 1).startsWith("3 B"));

        rows(explorer).getChildAt(0).performClick();
        String documents = new File(root, "Documents").getAbsolutePath();
        Screens.waitUntil(() -> documents.equals(explorer.getCurrentPath()) && names(explorer).size() == 3);
        assertEquals(List.of("Old", "notes.txt", "report.txt"), names(explorer));
        // Row 2 is report.txt: 1536 bytes divided by 1024 gives 1.5 KB.
        assertTrue(info(explorer, 2).startsWith("1.5 KB"));
        assertEquals(documents, ((TextView) explorer.findViewById(R.id.path_bar)).getText().toString());

        explorer.onBackPressed();
        Screens.waitUntil(() -> root.getAbsolutePath().equals(explorer.getCurrentPath()) && names(explorer).size() == 2);
        assertEquals(List.of("Documents", "readme.txt"), names(explorer));

        explorer.onBackPressed();
        // The second back press leaves the volume's tab altogether and returns to the single home
        // tab.
        assertEquals(1, explorer.getTabManager().getTabCount());
        assertTrue(explorer.getCurrentTab().isHome());
    }

    private static RecyclerView rows(FileExplorerActivity explorer) {
        return explorer.getCurrentPage().getRecyclerView();
    }

    private static List<String> names(FileExplorerActivity explorer) {
        // A layout pass first, so rows added since the last pass are attached and counted.
        Screens.layout(explorer.getWindow().getDecorView());
        RecyclerView list = rows(explorer);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private static String info(FileExplorerActivity explorer, int row) {
        return ((TextView) rows(explorer).getChildAt(row).findViewById(R.id.info)).getText().toString();
    }

    /**
     * Creates any missing parent folders, then writes size zero bytes. An existing file is
     * truncated and overwritten, a size of 0 makes an empty file, and a negative size throws
     * NegativeArraySizeException. The file is returned so callers can keep it.
     */
    static File write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }
}
