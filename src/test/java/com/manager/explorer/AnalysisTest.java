/*
 * Builds a fake primary storage full of files of known kinds, runs the storage analysis through
 * the main window, and checks the cards on the analysis page. It also fetches each group's file
 * list back from AnalysisCtrl by storage path, key and number. Each test sets the shared root
 * field first, because abs and paths resolve against it. waitForAnalysis pumps the main looper
 * until the controller reports it is finished, so every assertion after it reads a completed run.
 * Paths are compared as sorted sets, so the order inside a group is not checked.
 */
package com.manager.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.manager.explorer.pop.app.analysis.AnalysisCtrl;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.fs.FileItem;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.AnalysisResultSet;
import controlfile.BaseCard;
import controlfile.GroupResult;
import controlfile.ListGroupResult;
import controlfile.MapGroupResult;
import controlfile.VirtualFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The storage analysis from the main window: the home analysis card (or a folder's analyze
 * button) runs it, and each result group lists exactly the files of its kind.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {
    /**
     * One mebibyte, 1,048,576 bytes; the int product fits and widens to long.
     */
    private static final long MB = 1024 * 1024;
    /**
     * One day in milliseconds; the 24L keeps the whole product in long arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private File root;

    @Test
    public void homeCardAnalysesTheStorageIntoItsGroups() throws Exception {
        // 64L << 30 and 20L << 30 are 64 GiB and 20 GiB in bytes; the returned folder is the root
        // that every later path sits under.
        root = Device.primaryStorage(64L << 30, 20L << 30);
        Device.setAllFilesAccess(true);
        // The two big files, 11 MB and 12 MB, make the large files card read 2 files and 23 MB;
        // their marks keep their first bytes apart.
        big(root, "big1.bin", 11 * MB, 1);
        big(root, "Movies/big2.mkv", 12 * MB, 2);
        // The same bytes in two folders, so these two form one duplicate group.
        write(root, "Docs/a.txt", "same words");
        write(root, "Backup/a copy.txt", "same words");
        write(root, "Pictures/p1.jpg", "picture bytes");
        write(root, "Pictures/p2.jpg", "picture bytes");
        // Same length as p1 and p2, 13 bytes, but one byte differs, so it must stay out of the
        // picture duplicates even though its size matches.
        write(root, "Pictures/p3.jpg", "picture bytez");
        // Zero-byte files belong in the empty file group of the redundant card.
        write(root, "Docs/empty1.txt", "");
        write(root, "empty2.dat", "");
        new File(root, "EmptyA").mkdirs();
        // Nested holds EmptyB, so only EmptyA and EmptyB count as empty folders, not Nested.
        new File(root, "Nested/EmptyB").mkdirs();
        write(root, "cache/x.tmp", "temporary");
        write(root, "logs/app.log", "log line");
        write(root, "old/report.doc", "old report");
        // Backdated 100 days so the report lands in the old files group and out of the recent one.
        new File(root, "old/report.doc").setLastModified(System.currentTimeMillis() - 100 * DAY);
        // A folder under Android/media named after a package; the package installed next is what
        // lets the app group claim it.
        write(root, "Android/media/com.example.voice/note.ogg", "voice note");
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "com.example.voice";
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = "com.example.voice";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pkg);

        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        // The home page builds its blocks after setup, so the button is waited for before the
        // click.
        Screens.waitUntil(() -> explorer.findViewById(R.id.home_block_item_analysis_btn) != null);
        explorer.findViewById(R.id.home_block_item_analysis_btn).performClick();
        waitForAnalysis(explorer);

        // The page swaps its loading steps for one card per group.
        assertEquals("analysis://", explorer.getCurrentPage().getPagePath());
        // Lays out the page so the RecyclerView has child views to read.
        Screens.layout(explorer.getWindow().getDecorView());
        RecyclerView cards = (RecyclerView) explorer.findViewById(R.id.recyclerview);
        assertEquals(List.of("Large files", "Recent files", "Old files", "Redundant files", "Duplicate files",
                "Folder sizes", "Files by app"), cardTitles(cards));
        // 11 MB plus 12 MB gives the 23.0 MB shown after the count of 2.
        assertEquals("2 / 23.0 MB", ((TextView) cards.getChildAt(0).findViewById(R.id.analysis_result_item_subtitle)).getText().toString());
        // Stops the container's running animation and lays out again, so the saved screen shows
        // the page in its final state.
        explorer.findViewById(R.id.analysis_container).clearAnimation();
        Screens.layout(explorer.getWindow().getDecorView());
        Screens.save(explorer, "analysis_page");

        String path = root.getAbsolutePath();
        assertEquals(paths("big1.bin", "Movies/big2.mkv"), pathsOf(AnalysisCtrl.getResult(path, "largefile", 1).getFiles()));
        assertEquals(paths("old/report.doc"), pathsOf(AnalysisCtrl.getResult(path, "longtime", 20).getFiles()));
        TreeSet<String> recent = pathsOf(AnalysisCtrl.getResult(path, "newcreate", 2).getFiles());
        // containsAll rather than equality, since the group may list more recent entries than
        // these; only the backdated report is checked as absent.
        assertTrue(recent.containsAll(paths("big1.bin", "Docs/a.txt", "cache/x.tmp", "Docs/empty1.txt")));
        assertFalse(recent.contains(abs("old/report.doc")));

        Map<String, List<FileItem>> redundant = ((MapGroupResult) AnalysisCtrl.getResult(path, "redundant", 3)).getGroups();
        assertEquals(paths("Docs/empty1.txt", "empty2.dat"), pathsOf(redundant.get("emptyfile://")));
        assertEquals(paths("cache/x.tmp"), pathsOf(redundant.get("tmp://")));
        assertEquals(paths("logs/app.log"), pathsOf(redundant.get("log://")));
        assertEquals(paths("EmptyA", "Nested/EmptyB"), pathsOf(redundant.get("emptyfolder://")));

        List<List<FileItem>> duplicates = ((ListGroupResult) AnalysisCtrl.getResult(path, "duplicate", 13)).getGroups();
        assertEquals(2, duplicates.size());
        // Compared as sets, so p1 and p2 may come in either order inside their group, but the test
        // fixes the order of the groups themselves: pictures first.
        assertEquals(paths("Pictures/p1.jpg", "Pictures/p2.jpg"), pathsOf(duplicates.get(0)));
        assertEquals(paths("Docs/a.txt", "Backup/a copy.txt"), pathsOf(duplicates.get(1)));

        // Folder sizes: the root's entries, largest first, a folder with all that is below it.
        List<FileItem> sizes = AnalysisCtrl.getResult(path, "dirsize", 6).getFiles();
        assertEquals("Movies", sizes.get(0).getName());
        // Movies holds only big2.mkv, 12 MB, which puts it ahead of the single 11 MB big1.bin.
        assertEquals(12 * MB, sizes.get(0).getSize());
        assertEquals("big1.bin", sizes.get(1).getName());
        // Three pictures of 13 bytes each give 39.
        assertEquals(39, sizeOf(sizes, "Pictures"));

        Map<VirtualFile, GroupResult> apps = ((AnalysisResultSet) AnalysisCtrl.getResult(path, "appfolder", 21)).getGroups();
        // Only one installed package has a media folder, so there is one group.
        assertEquals(1, apps.size());
        VirtualFile app = apps.keySet().iterator().next();
        assertEquals("com.example.voice", app.getName());
        assertEquals(paths("Android/media/com.example.voice/note.ogg"), pathsOf(apps.get(app).getFiles()));
    }

    @Test
    public void analysisOfAFolderListsOnlyWhatIsInIt() throws Exception {
        root = Device.primaryStorage(64L << 30, 20L << 30);
        Device.setAllFilesAccess(true);
        // Docs2 starts with the same four letters as Docs, so a path check has to stop at the
        // separator to leave other.bin out; the marks 3 and 4 keep the two files' bytes different.
        big(root, "Docs/big.bin", 10 * MB, 3);
        big(root, "Docs2/other.bin", 10 * MB, 4);
        write(root, "Docs/sub/x.log", "one");
        write(root, "Docs2/y.log", "two");
        write(root, "Docs/keep.txt", "k");

        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath(abs("Docs"));
        // Waits for the folder's listing before analyzing it.
        Screens.waitForList(explorer);
        // What the address bar's and the properties' "analyze" buttons call for the folder shown.
        AnalysisCtrl.getInstance().analyze(explorer.getCurrentPath(), null, "analyze_address_click");
        waitForAnalysis(explorer);
        assertEquals("analysis://", explorer.getCurrentPage().getPagePath());

        String docs = abs("Docs");
        assertEquals(docs, AnalysisCtrl.getInstance().getCurrentPath());
        // "Docs2" sorts right after "Docs/" but is not inside it.
        assertEquals(paths("Docs/big.bin"), pathsOf(AnalysisCtrl.getResult(docs, "largefile", 1).getFiles()));
        assertEquals(paths("Docs/sub/x.log"), pathsOf(((MapGroupResult) AnalysisCtrl.getResult(docs, "redundant", 3)).getGroups().get("log://")));
        // Docs2 holds a file of the same size, but it is outside the folder.
        assertTrue(((ListGroupResult) AnalysisCtrl.getResult(docs, "duplicate", 13)).getGroups().isEmpty());
        // Another folder's groups are not handed out for this run.
        assertEquals(null, AnalysisCtrl.getResult(abs("Docs2"), "largefile", 1));
    }

    /**
     * Up to 2000 rounds of idling the main looper and sleeping 10 ms, so about 20 seconds of sleep
     * before giving up; each idle runs whatever background work has posted to the UI thread.
     */
    private static void waitForAnalysis(FileExplorerActivity explorer) throws Exception {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (AnalysisCtrl.getInstance().isFinished()) {
                // One more idle after the finish flag, so work posted at the very end runs before
                // the caller asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("analysis did not finish");
    }

    /**
     * Reads the titles from the controller's result cards in their order, then checks that the
     * adapter shows that many items and that the first child view carries the first title; the
     * page must be laid out first or getChildAt(0) is null.
     */
    private static List<String> cardTitles(RecyclerView cards) {
        List<String> titles = new ArrayList<>();
        for (BaseCard card : AnalysisCtrl.getInstance().getResults()) {
            titles.add(card.getDisplayTitle());
        }
        assertEquals(titles.size(), cards.getAdapter().getItemCount());
        assertEquals(titles.get(0), ((TextView) cards.getChildAt(0).findViewById(R.id.analysis_result_item_title)).getText().toString());
        return titles;
    }

    /**
     * Size of the listed entry with exactly this name; fails the test when no entry has it.
     */
    private static long sizeOf(List<FileItem> files, String name) {
        for (FileItem f : files) {
            if (name.equals(f.getName())) {
                return f.getSize();
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * Resolves against root, so it needs the field already set by the running test.
     */
    private String abs(String relative) {
        return new File(root, relative).getAbsolutePath();
    }

    /**
     * Sorted set of absolute paths, compared with pathsOf regardless of order.
     */
    private TreeSet<String> paths(String... relative) {
        TreeSet<String> set = new TreeSet<>();
        for (String r : relative) {
            set.add(abs(r));
        }
        return set;
    }

    private static TreeSet<String> pathsOf(List<FileItem> files) {
        TreeSet<String> set = new TreeSet<>();
        for (FileItem f : files) {
            String p = f.getPath();
            // Drops one trailing slash, except on "/" itself, so a folder entry such as
            // "/root/EmptyA/" matches abs("EmptyA"); the TreeSet also collapses repeated paths.
            set.add(p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p);
        }
        return set;
    }

    /**
     * Creates any missing parent folders, then writes the text as UTF-8; empty text gives a
     * zero-byte file.
     */
    static void write(File root, String relative, String text) throws IOException {
        File f = new File(root, relative);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    /** A big file whose first byte tells it apart from others of its size. */
    static void big(File root, String relative, long size, int mark) throws IOException {
        File f = new File(root, relative);
        f.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            // setLength first gives the file its full size; write(int) then puts the mark's low
            // byte at offset 0, where the pointer still is.
            out.setLength(size);
            out.write(mark);
        }
    }
}
