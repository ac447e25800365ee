/*
 * Checks the daily report of new files: five files are indexed in an in-memory provider registered
 * under the media authority, dated yesterday (three), today and two days back. The report's rows
 * and summary must count only yesterday's, grouped by folder. MediaIndex keeps one SQLite table
 * that add fills and query reads, and daysAgo with file set the dates the report filters on.
 */
package com.manager.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.manager.explorer.pop.app.analysis.daily.NewFileDailyActivity;
import com.manager.explorer.pop.app.analysis.daily.view.DailyListView;
import com.velvatra.exfile.explorer.exmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DailyReportTest {

    @Test
    public void reportListsYesterdaysNewFilesByFolder() throws Exception {
        // 8L << 30 and 4L << 30 bytes are passed to Device as storage sizes; the files written
        // here are a few kilobytes.
        File root = Device.primaryStorage(8L << 30, 4L << 30);
        Device.setAllFilesAccess(true);
        // Registered under MediaStore.AUTHORITY, so the report's media queries are answered from
        // this table.
        MediaIndex index = Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);
        long yesterday = daysAgo(1);
        index.add(file(root, "DCIM/a.jpg", 3000, yesterday));
        // daysAgo gives noon, so one minute later is still yesterday.
        index.add(file(root, "DCIM/b.jpg", 1000, yesterday + 60_000));
        index.add(file(root, "Download/c.pdf", 2000, yesterday));
        // Today's file and the two-day-old one must be left out of the report.
        index.add(file(root, "DCIM/today.jpg", 500, System.currentTimeMillis()));
        index.add(file(root, "Download/old.zip", 700, daysAgo(2)));

        NewFileDailyActivity report = Robolectric.buildActivity(NewFileDailyActivity.class).setup().get();
        DailyListView list = report.findViewById(R.id.daily_app_list_view);
        Screens.waitUntil(() -> list.getChildCount() > 0);

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.daily_item_name_tv)).getText() + " "
                    + ((TextView) row.findViewById(R.id.daily_item_size_tv)).getText());
        }
        // DCIM: 3000 + 1000 = 4000 bytes, 3.9 KB; Download: 2000 bytes, 1.95 KB shown as 2.0 KB.
        assertEquals(List.of("Camera 3.9 KB", "Downloads 2.0 KB"), rows);
        String description = ((TextView) report.findViewById(R.id.daily_des_tv)).getText().toString();
        // 6000 bytes in all, 5.86 KB shown as 5.9 KB, over three files.
        assertTrue(description, description.contains("5.9 KB") && description.contains("3 files"));
        Screens.save(report, "daily_report");
    }

    /** Noon, the given number of days back. */
    private static long daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        // Only the hour is set; minutes and seconds stay at their current values.
        c.set(Calendar.HOUR_OF_DAY, 12);
        return c.getTimeInMillis();
    }

    private static File file(File root, String name, int size, long time) throws Exception {
        File f = new File(root, name);
        BrowseTest.write(f, size);
        // Set after writing, because writing stamps the file with the current time.
        f.setLastModified(time);
        return f;
    }

    /**
     * The system's media index, as its scanner leaves it: one row per file, with the time it was
     * added.
     */
    public static class MediaIndex extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that lasts as long as the provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_data TEXT, _size INTEGER, date_modified INTEGER, date_added INTEGER, format INTEGER)");
            return true;
        }

        void add(File f) {
            ContentValues v = new ContentValues();
            v.put("_data", f.getAbsolutePath());
            v.put("_size", f.length());
            // MediaStore date columns are in seconds, so the milliseconds from lastModified are
            // divided by 1000.
            v.put("date_modified", f.lastModified() / 1000);
            v.put("date_added", f.lastModified() / 1000);
            v.put("format", 0);
            db.insert("files", null, v);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri is ignored; every query reads the one files table with the caller's
            // projection, selection and order, and no grouping.
            return db.query("files", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
