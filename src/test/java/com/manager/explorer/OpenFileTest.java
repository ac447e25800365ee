/*
 * Tests opening a file from the explorer list. A plain tap sends an implicit ACTION_VIEW with a
 * FileProvider content URI and a read grant. "Open with" lists installed apps, and picking one
 * with "remember" checked makes later taps target that package. install registers a fake app
 * through the shadow PackageManager, and row and label search the dialog's ListView by the text of
 * each row.
 */
package com.manager.explorer;

import static com.manager.explorer.RecycleBinTest.click;
import static com.manager.explorer.RecycleBinTest.names;
import static com.manager.explorer.RecycleBinTest.pickForRow;
import static com.manager.explorer.RecycleBinTest.rows;
import static com.manager.explorer.BrowseTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.manager.explorer.pop.view.FileExplorerActivity;
import com.velvatra.exfile.explorer.exmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpenFileTest {

    @Test
    public void tapOpensTheFileByTypeAndOpenWithPicksTheAppForTheType() throws Exception {
        // 100L << 30 is 100 GiB total and 40L << 30 is 40 GiB free, in long arithmetic.
        File root = Device.primaryStorage(100L << 30, 40L << 30);
        File note = new File(root, "Docs/note.txt");
        write(note, 12);
        // Installed before the activity is built, so the Open with list can include it.
        install("com.example.viewer", "Text Viewer");
        Device.setAllFilesAccess(true);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath(note.getParent());
        Screens.waitUntil(() -> names(explorer).equals(List.of("note.txt")));

        // A tap asks the system for any app that views plain text.
        rows(explorer).getChildAt(0).performClick();
        Intent view = shadowOf(explorer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // The URI uses the app's fileprovider authority and the "external" root, followed by the
        // path relative to storage root: Docs/note.txt.
        assertEquals(Uri.parse("content://com.velvatra.exfile.explorer.exmanager.fileprovider/external/Docs/note.txt"), view.getData());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // No package set means any app that handles text/plain may take it.
        assertNull(view.getPackage());

        // "Open with" lists the installed apps; the one picked, kept for the type, opens it next.
        pickForRow(explorer, 0, "Open with");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView apps = dialog.getWindow().getDecorView().findViewById(R.id.listView1);
        // Polled because the app list fills in after the dialog opens. The first row is the "None"
        // entry.
        Screens.waitUntil(() -> row(dialog, apps, "Text Viewer") >= 0);
        assertEquals("None", label(apps, 0));
        int viewer = row(dialog, apps, "Text Viewer");
        // The row index serves as both position and id.
        apps.performItemClick(apps.getChildAt(viewer), viewer, viewer);
        CheckBox remember = dialog.getWindow().getDecorView().findViewById(R.id.checkBox1);
        assertTrue(remember.isEnabled());
        remember.performClick();
        click(RecycleBinTest.find(dialog.getWindow().getDecorView(), "OK"));
        // Tapping is repeated inside the wait until a started intent names the remembered package.
        // This tolerates the choice being stored after OK returns.
        Screens.waitUntil(() -> {
            rows(explorer).getChildAt(0).performClick();
            Intent next = shadowOf(explorer).getNextStartedActivity();
            return next != null && "com.example.viewer".equals(next.getPackage());
        });
    }

    private static void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // nonLocalizedLabel gives the app a label without any resources.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static int row(Dialog dialog, ListView list, String label) {
        // Lays out the decor view so the ListView creates its child rows. getChildAt only reaches
        // rows created that way, and -1 comes back when no row has the label.
        Screens.layout(dialog.getWindow().getDecorView());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (label.equals(label(list, i))) {
                return i;
            }
        }
        return -1;
    }

    private static String label(ListView list, int row) {
        // Assumes each row holds a TextView with id textView1. A row without one throws here.
        View name = list.getChildAt(row).findViewById(R.id.textView1);
        return ((TextView) name).getText().toString();
    }
}
