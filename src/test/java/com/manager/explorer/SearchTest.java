package com.manager.explorer;

import static com.manager.explorer.RecycleBinTest.click;
import static com.manager.explorer.RecycleBinTest.find;
import static com.manager.explorer.RecycleBinTest.names;
import static com.manager.explorer.BrowseTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.manager.explorer.pop.view.FileExplorerActivity;
import com.velvatra.exfile.explorer.exmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchByNameAndBySizeFindsTheMatchingFiles() throws Exception {
        File root = Device.primaryStorage(100L << 30, 40L << 30);
        File docs = new File(root, "Docs");
        write(new File(docs, "Report-2023.txt"), 10);
        write(new File(docs, "old/report-draft.txt"), 5);
        // 300 * 1024 = 307200 bytes, which is below 1 MB.
        write(new File(docs, "photo.jpg"), 300 * 1024);
        // 2 * 1024 * 1024 = 2097152 bytes, which falls inside 1 MB to 16 MB.
        write(new File(docs, "old/video.bin"), 2 * 1024 * 1024);
        // This file is outside Docs, so a search started there must not find it.
        write(new File(root, "report-elsewhere.txt"), 1);
        Device.setAllFilesAccess(true);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath(docs.getAbsolutePath());
        // Three rows: the two files and the folder old.
        Screens.waitUntil(() -> names(explorer).size() == 3);
        // The tab count before the search, because the results open in one more tab.
        int windows = explorer.getTabManager().getTabCount();

        // Search button, category "All", then the name: every file below Docs whose name holds it.
        click(explorer.findViewById(R.id.main_tab_search_btn));
        // The category window is the last window added.
        click(Screens.topWindow().findViewById(R.id.search_category_all_container));
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) first(nameDialog.getWindow().getDecorView(), EditText.class)).setText("report");
        click(find(nameDialog.getWindow().getDecorView(), "OK"));
        Screens.waitUntil(() -> explorer.getTabManager().getTabCount() == windows + 1 && names(explorer).size() == 2);
        assertTrue(explorer.getCurrentPath().startsWith("search://"));
        // Finding "Report-2023.txt" for "report" shows that the name match ignores case, and
        // finding report-draft.txt inside old shows that subfolders are searched. The list is
        // sorted because the test does not rely on the result order.
        assertEquals(List.of("Report-2023.txt", "report-draft.txt"), sorted(names(explorer)));
        assertEquals("Search", explorer.getTabManager().getCurrentTab().getTitle(explorer));
        assertEquals("Search", ((TextView) explorer.findViewById(R.id.path_bar)).getText().toString());

        // Advanced search from Docs by size 1 MB - 16 MB: only the 2 MB file.
        explorer.onBackPressed();
        Screens.waitUntil(() -> docs.getAbsolutePath().equals(explorer.getCurrentPath()));
        click(explorer.findViewById(R.id.main_tab_search_btn));
        click(Screens.topWindow().findViewById(R.id.search_advanced));
        Dialog advanced = ShadowDialog.getLatestDialog();
        click(advanced.getWindow().getDecorView().findViewById(R.id.search_size));
        // Picking a preset writes its label back into the size field of the conditions dialog,
        // which is still open.
        pickItem(ShadowDialog.getLatestDialog(), "1 MB - 16 MB");
        assertEquals("1 MB - 16 MB", ((TextView) advanced.getWindow().getDecorView().findViewById(R.id.search_size)).getText().toString());
        click(find(advanced.getWindow().getDecorView(), "OK"));
        Screens.waitUntil(() -> names(explorer).equals(List.of("video.bin")));
        // The size bounds reach the path in bytes: 1 << 20 = 1048576 and 16 << 20 = 16777216.
        assertTrue(explorer.getCurrentPath().contains("minSize=1048576&&maxSize=16777216"));
    }

    @Test
    public void categoryAndCustomSizeAndDateRangesNarrowTheSearch() throws Exception {
        File root = Device.primaryStorage(100L << 30, 40L << 30);
        File docs = new File(root, "Docs");
        write(new File(docs, "song.mp3"), 10);
        write(new File(docs, "song.txt"), 10);
        write(new File(docs, "photo.jpg"), 300 * 1024);
        write(new File(docs, "big.bin"), 2 * 1024 * 1024);
        File old = new File(docs, "old.txt");
        write(old, 1024);
        // 400 days in milliseconds is 34,560,000,000, which is too large for an int, hence the
        // long literal 400L.
        old.setLastModified(System.currentTimeMillis() - 400L * 24 * 60 * 60 * 1000);
        Device.setAllFilesAccess(true);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath(docs.getAbsolutePath());
        // Five files, including the back-dated one.
        Screens.waitUntil(() -> names(explorer).size() == 5);

        // Music, named "song": the text file of that name is left out.
        click(explorer.findViewById(R.id.main_tab_search_btn));
        click(Screens.topWindow().findViewById(R.id.search_category_music_container));
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) first(nameDialog.getWindow().getDecorView(), EditText.class)).setText("song");
        click(find(nameDialog.getWindow().getDecorView(), "OK"));
        // The Music category filters by type as well as by name, so song.txt drops out.
        Screens.waitUntil(() -> names(explorer).equals(List.of("song.mp3")));
        explorer.onBackPressed();
        Screens.waitUntil(() -> docs.getAbsolutePath().equals(explorer.getCurrentPath()));

        // A size range of its own, 100 KB to 1 MB: only the picture.
        View conditions = openAdvanced(explorer);
        click(conditions.findViewById(R.id.search_size));
        pickItem(ShadowDialog.getLatestDialog(), "Custom…");
        Dialog range = ShadowDialog.getLatestDialog();
        ((EditText) range.findViewById(R.id.search_scope_min)).setText("100");
        click(range.findViewById(R.id.search_scope_unit_min));
        pickItem(ShadowDialog.getLatestDialog(), "KB");
        ((EditText) range.findViewById(R.id.search_scope_max)).setText("1");
        click(find(range.getWindow().getDecorView(), "OK"));
        // 100 KB to 1 MB is 102400 to 1048576 bytes. photo.jpg at 307200 bytes is inside, while
        // big.bin at 2097152 and the text files of 10 and 1024 bytes are outside.
        assertEquals("100 KB - 1 MB", ((TextView) conditions.findViewById(R.id.search_size)).getText().toString());
        click(find(conditions.getRootView(), "OK"));
        Screens.waitUntil(() -> names(explorer).equals(List.of("photo.jpg")));
        explorer.onBackPressed();
        Screens.waitUntil(() -> docs.getAbsolutePath().equals(explorer.getCurrentPath()));

        // Modified one to two years ago (the range offered first): only the old file.
        conditions = openAdvanced(explorer);
        click(conditions.findViewById(R.id.search_date));
        pickItem(ShadowDialog.getLatestDialog(), "Custom…");
        // Confirming the custom date dialog without changes keeps the range it offers first.
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
        assertEquals("365 days - 730 days", ((TextView) conditions.findViewById(R.id.search_date)).getText().toString());
        click(find(conditions.getRootView(), "OK"));
        // old.txt, dated 400 days back, falls inside 365 to 730 days, while the other files were
        // just written.
        Screens.waitUntil(() -> names(explorer).equals(List.of("old.txt")));
    }

    /**
     * The search button, then "Advanced": the conditions of the advanced search.
     */
    private static View openAdvanced(FileExplorerActivity explorer) {
        click(explorer.findViewById(R.id.main_tab_search_btn));
        click(Screens.topWindow().findViewById(R.id.search_advanced));
        // Any view of the conditions dialog leads to the same window root; search_size is looked
        // up only to reach that root.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.search_size).getRootView();
    }

    /**
     * Taps the row of a dialog's list that shows text.
     */
    private static void pickItem(Dialog dialog, String text) {
        View decor = dialog.getWindow().getDecorView();
        // Layout makes the ListView create its rows. Only those rows are compared, so a row below
        // the visible area cannot be picked.
        Screens.layout(decor);
        ListView list = (ListView) first(decor, ListView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row is treated as a TextView, and its text must equal the wanted text exactly.
            if (text.equals(((TextView) list.getChildAt(i)).getText().toString())) {
                // The position and the id are both i.
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static View first(View view, Class<?> type) {
        // Unlike find, this ignores visibility. It searches depth first in child order, returns
        // the first match, and returns null if there is none.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> sorted(List<String> names) {
        List<String> copy = new ArrayList<>(names);
        // The sort ignores case, so "Report-2023.txt" comes before "report-draft.txt" because '2'
        // sorts before 'd'.
        Collections.sort(copy, String.CASE_INSENSITIVE_ORDER);
        return copy;
    }
}
