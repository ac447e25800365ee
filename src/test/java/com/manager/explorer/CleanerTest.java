package com.manager.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.manager.explorer.pop.app.UninstallMonitorActivity;
import com.manager.explorer.pop.app.cleaner.SummaryAdapter;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.velvatra.exfile.explorer.exmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CleanerTest {

    @Test
    public void cleanerRemovesTheJunkItShowsAndKeepsTheRest() throws Exception {
        File root = junkTree();
        FileExplorerActivity explorer = openCleaner();

        List<String> rows = texts(list(explorer));
        assertTrue(rows.toString(), rows.containsAll(List.of("Temporary files", "cache.tmp", "Log files", "app.log",
                "Empty folders", "empty", "Downloads", "movie.mp4")));
        assertFalse(rows.contains("report.txt"));
        // The initial total is 100 + 300 bytes of junk plus 0 for the empty folder, which gives
        // 400 B; the 800 B download is left out.
        assertEquals("Clean up", action(explorer).getText().toString());
        // downloads start unchecked: only the junk counts
        assertEquals("400 B", text(explorer, R.id.scan_size_text));

        action(explorer).performClick();
        // The action button disappears when cleaning finishes, so the wait covers both the
        // deletion and the page's final state.
        waitFor(() -> !new File(root, "cache/cache.tmp").exists() && action(explorer).getVisibility() == View.GONE);
        assertFalse(new File(root, "logs/app.log").exists());
        assertFalse(new File(root, "empty").exists());
        assertTrue(new File(root, "Documents/report.txt").exists());
        assertTrue(new File(root, "Download/movie.mp4").exists());
        // Only checked items count toward the freed total, so the header reports the same 400 B
        // shown before cleaning.
        assertEquals("Freed 400 B", text(explorer, R.id.scan_header_text));
    }

    @Test
    public void checkingADownloadAndUncheckingTheLogsChangesWhatIsCleaned() throws Exception {
        File root = junkTree();
        FileExplorerActivity explorer = openCleaner();

        // Clicking the download's row checks it, while the Log files group is unchecked through
        // its checkbox wrapper.
        row(list(explorer), "movie.mp4").performClick();
        row(list(explorer), "Log files").findViewById(R.id.junk_clean_item_checkbox_wrap).performClick();
        // Adding the 800 B download and removing the 300 B of logs from 400 B gives 900 B.
        assertEquals("900 B", text(explorer, R.id.scan_size_text));
        Screens.save(explorer, "cleaner_result");

        action(explorer).performClick();
        waitFor(() -> !new File(root, "Download/movie.mp4").exists() && action(explorer).getVisibility() == View.GONE);
        assertFalse(new File(root, "cache/cache.tmp").exists());
        assertTrue(new File(root, "logs/app.log").exists());
        assertTrue(new File(root, "Documents/report.txt").exists());
    }

    @Test
    public void leftoversOfAnUninstalledAppAreShownAndRemoved() throws Exception {
        File root = Device.primaryStorage(8L << 30, 4L << 30);
        Device.setAllFilesAccess(true);
        // Leftovers are looked for under Android/data and Android/obb by package name, and another
        // package's folder must stay out of the list.
        BrowseTest.write(new File(root, "Android/data/com.example.gone/files/save.dat"), 2048);
        BrowseTest.write(new File(root, "Android/obb/com.example.gone/main.obb"), 4096);
        BrowseTest.write(new File(root, "Android/data/com.example.kept/files/a.dat"), 10);

        // the system's notice that the app and its data are gone, to the receiver the manifest names
        Intent removed = new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:com.example.gone"));
        List<ResolveInfo> receivers = RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(removed, 0);
        // Exactly one receiver is declared for the full-removal broadcast.
        assertEquals(1, receivers.size());
        // The receiver is created by reflection from its manifest name and called directly, so the
        // test does not depend on broadcast delivery.
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance();
        receiver.onReceive(RuntimeEnvironment.getApplication(), removed);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UninstallMonitorActivity.class.getName(), started.getComponent().getClassName());

        UninstallMonitorActivity monitor = Robolectric.buildActivity(UninstallMonitorActivity.class, started).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> shown = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.contains("Leftovers of com.example.gone"));
        // Each row is the absolute path, two spaces, then the size in parentheses: 2048 bytes
        // gives 2.0 KB and 4096 bytes gives 4.0 KB.
        assertTrue(shown.toString(), shown.contains(new File(root, "Android/data/com.example.gone").getAbsolutePath() + "  (2.0 KB)"));
        assertTrue(shown.toString(), shown.contains(new File(root, "Android/obb/com.example.gone").getAbsolutePath() + "  (4.0 KB)"));
        assertFalse(shown.toString().contains("com.example.kept"));

        find(dialog.getWindow().getDecorView(), "Delete").performClick();
        Screens.waitUntil(() -> !new File(root, "Android/data/com.example.gone").exists()
                && !new File(root, "Android/obb/com.example.gone").exists());
        assertTrue(new File(root, "Android/data/com.example.kept/files/a.dat").exists());
        // The monitor activity finishes once the deletion completes.
        assertTrue(monitor.isFinishing());
    }

    @Test
    public void aLeftoverTheUserUnchecksStays() throws Exception {
        File root = Device.primaryStorage(8L << 30, 4L << 30);
        Device.setAllFilesAccess(true);
        BrowseTest.write(new File(root, "Android/data/com.example.gone/files/save.dat"), 2048);
        // A folder named after the package at the storage root is also offered as a leftover, with
        // its 20 B size in the label.
        BrowseTest.write(new File(root, "com.example.gone/notes.txt"), 20);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UninstallMonitorActivity.class)
                .putExtra("packageName", "com.example.gone").putExtra("appName", "Gone");
        Robolectric.buildActivity(UninstallMonitorActivity.class, intent).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String kept = new File(root, "com.example.gone").getAbsolutePath() + "  (20 B)";
        ((CheckBox) find(dialog.getWindow().getDecorView(), kept)).performClick();

        find(dialog.getWindow().getDecorView(), "Delete").performClick();
        Screens.waitUntil(() -> !new File(root, "Android/data/com.example.gone").exists());
        assertTrue(new File(root, "com.example.gone/notes.txt").exists());
    }

    @Test
    public void deletingALeftoverWithALinkKeepsTheFilesOfTheLinkedFolder() throws Exception {
        File root = Device.primaryStorage(8L << 30, 4L << 30);
        Device.setAllFilesAccess(true);
        File gone = new File(root, "Android/data/com.example.gone");
        gone.mkdirs();
        BrowseTest.write(new File(root, "Other/a.txt"), 20);
        // A symbolic link inside the leftover points at a folder outside it, and deleting the
        // leftover must remove the link without following it.
        Files.createSymbolicLink(new File(gone, "link").toPath(), new File(root, "Other").toPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UninstallMonitorActivity.class)
                .putExtra("packageName", "com.example.gone").putExtra("appName", "Gone");
        Robolectric.buildActivity(UninstallMonitorActivity.class, intent).setup();

        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete").performClick();
        Screens.waitUntil(() -> !gone.exists());
        assertTrue(new File(root, "Other/a.txt").exists());
    }

    /**
     * A storage with junk (a .tmp, a .log, an empty folder), a download and a document.
     */
    private static File junkTree() throws Exception {
        // Sizes are chosen so the junk totals 400 B and each toggle in the tests gives a distinct
        // total.
        File root = Device.primaryStorage(8L << 30, 4L << 30);
        Device.setAllFilesAccess(true);
        BrowseTest.write(new File(root, "cache/cache.tmp"), 100);
        BrowseTest.write(new File(root, "logs/app.log"), 300);
        new File(root, "empty").mkdirs();
        BrowseTest.write(new File(root, "Download/movie.mp4"), 800);
        BrowseTest.write(new File(root, "Documents/report.txt"), 50);
        return root;
    }

    /**
     * Opens "clean://" in the main window, as the not-enough-space prompt does, and waits for the
     * scan's result list.
     */
    private static FileExplorerActivity openCleaner() throws Exception {
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath("clean://");
        // The list's adapter becomes a SummaryAdapter when the scan's result is ready, which is
        // the signal to wait for.
        waitFor(() -> list(explorer).getAdapter() instanceof SummaryAdapter);
        // A layout pass attaches the result rows so the tests can read them straight away.
        Screens.layout(explorer.getWindow().getDecorView());
        return explorer;
    }

    private static RecyclerView list(FileExplorerActivity explorer) {
        // Views are looked up from the current page's root view, not from the activity, so only
        // the cleaner page is searched.
        return (RecyclerView) explorer.getCurrentPage().getRootView().findViewById(R.id.clean_list);
    }

    private static TextView action(FileExplorerActivity explorer) {
        return (TextView) explorer.getCurrentPage().getRootView().findViewById(R.id.clean_action_btn);
    }

    private static String text(FileExplorerActivity explorer, int id) {
        return ((TextView) explorer.getCurrentPage().getRootView().findViewById(id)).getText().toString();
    }

    /**
     * The list's rows after a layout, with the texts each shows.
     */
    private static List<String> texts(RecyclerView list) {
        // The root is laid out first; only attached rows are read, and each row's visible texts
        // are added in depth-first order.
        Screens.layout(list.getRootView());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), texts);
        }
        return texts;
    }

    /**
     * Returns the first attached row whose visible texts include the exact text, and throws an
     * AssertionError when no row matches.
     */
    private static View row(RecyclerView list, String text) {
        Screens.layout(list.getRootView());
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            if (texts.contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void collect(View v, List<String> out) {
        // Only each TextView's own visibility is checked, not its parents', so a visible text
        // inside a hidden group is still collected.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Returns the first TextView in depth-first order whose text matches exactly, whatever its
     * visibility, or null if there is none.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the main looper with its clock moving on (the scan reveals its rows on a timer) until
     * the condition holds.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 300 rounds of 100 ms give up to 30 seconds of looper time, and the 10 ms real sleep
        // gives background work a chance to run between rounds.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in time");
    }
}
