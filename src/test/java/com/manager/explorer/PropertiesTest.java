/*
 * Tests the Properties dialog for one folder and for a two-entry selection. It builds a small
 * tree, opens it in the explorer, and reads the dialog's name, type, count and size fields through
 * text, which returns null for a missing view so equality checks inside waits do not throw.
 */
package com.manager.explorer;

import static com.manager.explorer.RecycleBinTest.click;
import static com.manager.explorer.RecycleBinTest.names;
import static com.manager.explorer.RecycleBinTest.pickForRow;
import static com.manager.explorer.RecycleBinTest.rows;
import static com.manager.explorer.BrowseTest.write;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.manager.explorer.pop.view.FileExplorerActivity;
import com.velvatra.exfile.explorer.exmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PropertiesTest {

    @Test
    public void propertiesShowTheSizeAndCountOfAFolderAndOfASelection() throws Exception {
        File root = Device.primaryStorage(100L << 30, 40L << 30);
        write(new File(root, "Docs/z.txt"), 24);
        write(new File(root, "Docs/sub/x.bin"), 2048);
        write(new File(root, "Docs/sub/deeper/y.bin"), 1000);
        write(new File(root, "other.txt"), 100);
        Device.setAllFilesAccess(true);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath(root.getAbsolutePath());
        Screens.waitUntil(() -> names(explorer).equals(List.of("Docs", "other.txt")));

        // One folder: everything below it is counted, the folder itself is not.
        pickForRow(explorer, 0, "Properties");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Docs holds z.txt, sub/x.bin and sub/deeper/y.bin, which is 3 files, and the folders sub
        // and deeper, which is 2. Docs itself is not counted.
        Screens.waitUntil(() -> "3 files, 2 folders".equals(text(dialog, R.id.property_contains)));
        assertEquals("Docs", text(dialog, R.id.property_name));
        assertEquals("Folder", text(dialog, R.id.property_type));
        // 24 + 2048 + 1000 = 3072 bytes, and 3072 / 1024 = 3.0 KB.
        assertEquals("3.0 KB (3,072 bytes)", text(dialog, R.id.property_size_value));
        dialog.dismiss();

        // Both entries: their totals, the selected folder counted as one of the folders.
        rows(explorer).getChildAt(0).performLongClick();
        Screens.waitUntil(() -> true);
        rows(explorer).getChildAt(1).performClick();
        // Waits for the More button, which appears in the bottom bar once a selection exists.
        Screens.waitUntil(() -> RecycleBinTest.find(explorer.findViewById(R.id.bottom_bar_container), "More") != null);
        click(RecycleBinTest.find(explorer.findViewById(R.id.bottom_bar_container), "More"));
        click(RecycleBinTest.find(Screens.topWindow(), "Properties"));
        Dialog both = ShadowDialog.getLatestDialog();
        // Adding other.txt gives 4 files, and counting Docs gives 3 folders. Size is 3072 + 100 =
        // 3172 bytes, and 3172 / 1024 ≈ 3.098, shown as 3.1 KB.
        Screens.waitUntil(() -> "4 files, 3 folders".equals(text(both, R.id.property_contains)));
        assertEquals("2 items", text(both, R.id.property_name));
        assertEquals("3.1 KB (3,172 bytes)", text(both, R.id.property_size_value));
    }

    private static String text(Dialog dialog, int id) {
        View view = dialog.getWindow().getDecorView().findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }
}
