package com.manager.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.manager.explorer.pop.view.FileExplorerActivity;
import com.velvatra.exfile.explorer.exmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Test
    public void opensStorageFolderEntersSubfolderAndGoesBackUp() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        write(new File(root, "Documents/report.txt"), 1536);
        write(new File(root, "Documents/notes.txt"), 10);
        new File(root, "Documents/Old").mkdirs();
        write(new File(root, "readme.txt"), 3);
        Device.setAllFilesAccess(true);

        ActivityController<FileExplorerActivity> controller = Robolectric.buildActivity(FileExplorerActivity.class).setup();
        FileExplorerActivity explorer = controller.get();
        Screens.waitForList(explorer);
        assertEquals(root.getAbsolutePath(), explorer.getCurrentPath());
        assertEquals(root.getAbsolutePath(), ((TextView) explorer.findViewById(R.id.path_bar)).getText().toString());
        assertEquals(List.of("Documents", "readme.txt"), names(explorer));
        assertTrue(info(explorer, 1).startsWith("3 B"));

        RecyclerView list = explorer.findViewById(R.id.grid_view);
        list.getChildAt(0).performClick();
        Screens.waitForList(explorer);
        assertEquals(new File(root, "Documents").getAbsolutePath(), explorer.getCurrentPath());
        assertEquals(List.of("Old", "notes.txt", "report.txt"), names(explorer));
        assertTrue(info(explorer, 2).startsWith("1.5 KB"));

        explorer.onBackPressed();
        Screens.waitForList(explorer);
        assertEquals(root.getAbsolutePath(), explorer.getCurrentPath());
        assertEquals(List.of("Documents", "readme.txt"), names(explorer));

        explorer.onBackPressed();
        assertTrue(explorer.isFinishing());
    }

    private static List<String> names(FileExplorerActivity explorer) {
        RecyclerView list = explorer.findViewById(R.id.grid_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private static String info(FileExplorerActivity explorer, int row) {
        View child = ((RecyclerView) explorer.findViewById(R.id.grid_view)).getChildAt(row);
        return ((TextView) child.findViewById(R.id.info)).getText().toString();
    }

    static void write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }
}
