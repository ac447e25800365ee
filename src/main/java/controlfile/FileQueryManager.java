/*
 * Answers file searches from the system media index's files table and from a small SQLite table of
 * new files the app records itself, merging the two. query reads the records first and remembers
 * their paths, so a media row with the same path is skipped, then sorts everything newest first.
 * queryCounts makes one media query from the earliest wanted time and tallies each category
 * against its own start time. A content observer on the media index is registered only while at
 * least one ChangeListener is added, and it forwards every change to all of them on the main
 * thread.
 */
package controlfile;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.manager.explorer.pop.FileExplorerApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers searches of the files on the device from the system's media index, and from the app's
 * own records of the new files its file events reported (which the media index may not hold yet),
 * and tells listeners when that index changes.
 */
public class FileQueryManager {
    private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");
    /** The media index's format code of a folder. */
    private static final int FORMAT_FOLDER = 0x3001;
    /**
     * Column order matters: cursors read the path at 0, size at 1, last change at 2 and the time
     * added at 3.
     */
    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.DATE_ADDED
    };

    private static FileQueryManager instance;

    public interface ChangeListener {
        void onChange();
    }

    private final Context context;
    /**
     * Copy-on-write, so the observer can iterate on the main thread while listeners are added or
     * removed from other threads.
     */
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();
    /**
     * Bound to the main looper, so onChange runs on the main thread; selfChange is ignored.
     */
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            for (ChangeListener l : listeners) {
                l.onChange();
            }
        }
    };
    /**
     * Keeps the observer from being registered twice or unregistered when it is not registered.
     */
    private boolean observing;
    private final RecordsDb records;

    private FileQueryManager(Context context) {
        this.context = context;
        records = new RecordsDb(context);
    }

    /**
     * Records a new file the app's file events reported; searches find it from now on, until it
     * is gone.
     */
    public void addRecord(FileEntity file) {
        if (file == null || file.getPath() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("path", file.getPath());
        values.put("size", file.getSize());
        values.put("modified", file.getLastModified());
        // The time of recording in milliseconds, not the file's own time; addRecords filters and
        // orders on this column.
        values.put("added", System.currentTimeMillis());
        values.put("grp", file.getGroupName());
        try {
            // path is the primary key, so recording a path again replaces its row and refreshes
            // its added time; a database error is printed and the record dropped.
            records.getWritableDatabase().insertWithOnConflict("records", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public static synchronized FileQueryManager getInstance() {
        // A new manager with its own RecordsDb replaces the old one whenever the application
        // object differs from the context it was built with.
        if (instance == null || instance.context != FileExplorerApplication.getInstance()) {
            instance = new FileQueryManager(FileExplorerApplication.getInstance());
        }
        return instance;
    }

    public synchronized void addChangeListener(ChangeListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        // The first listener starts observation, and removing the last one stops it.
        if (!observing) {
            context.getContentResolver().registerContentObserver(FILES_URI, true, observer);
            observing = true;
        }
    }

    public synchronized void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && observing) {
            context.getContentResolver().unregisterContentObserver(observer);
            observing = false;
        }
    }

    /**
     * The files that match the query, newest first.
     */
    public List<FileEntity> query(FileQuery query) {
        List<FileEntity> result = new ArrayList<FileEntity>();
        // Paths already taken from the records; a media row with one of these paths is skipped, so
        // the recorded version is the one returned.
        Set<String> seen = new HashSet<String>();
        addRecords(query, result, seen);
        Cursor cursor = queryAdded(query.getFromTime(), query.getToTime());
        if (cursor == null) {
            return result;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null || !query.matches(path) || seen.contains(path)) {
                    continue;
                }
                File file = new File(path);
                // The media index keeps times in seconds; multiplying by 1000 gives milliseconds
                // like the records, so 1500 becomes 1500000.
                FileEntity entity = new FileEntity(path, file.getName(), cursor.getLong(2) * 1000, cursor.getLong(1));
                entity.setType(com.manager.explorer.util.MimeUtils.getFileType(path));
                entity.setCategory(FileQuery.categoryOf(path));
                entity.setGroupName(getOwnerPackage(path));
                entity.setTimeCreated(cursor.getLong(3) * 1000);
                result.add(entity);
            }
        } finally {
            cursor.close();
        }
        // Sorts by timeCreated, largest first, comparing rather than subtracting so large values
        // cannot overflow; records and media rows end up interleaved.
        Collections.sort(result, new Comparator<FileEntity>() {
            @Override
            public int compare(FileEntity a, FileEntity b) {
                long x = a.getTimeCreated();
                long y = b.getTimeCreated();
                return x < y ? 1 : (x > y ? -1 : 0);
            }
        });
        return result;
    }

    /**
     * The recorded new files of the query's time range that still exist.
     */
    private void addRecords(FileQuery query, List<FileEntity> result, Set<String> seen) {
        StringBuilder selection = new StringBuilder("added>=?");
        List<String> args = new ArrayList<String>();
        // An open start (-1) becomes 0, so every record qualifies, and the end bound is added only
        // when one is set.
        args.add(String.valueOf(Math.max(0, query.getFromTime())));
        if (query.getToTime() >= 0) {
            selection.append(" AND added<?");
            args.add(String.valueOf(query.getToTime()));
        }
        Cursor cursor;
        try {
            cursor = records.getReadableDatabase().query("records", new String[]{"path", "size", "modified", "added", "grp"},
                    selection.toString(), args.toArray(new String[args.size()]), null, null, "added DESC");
        } catch (RuntimeException e) {
            // If the table cannot be read, only the media index results are returned.
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                File file = new File(path);
                // The checks run in this order so only kept paths enter seen; records of files no
                // longer on disk are skipped, though their rows stay in the table.
                if (!query.matches(path) || !file.exists() || !seen.add(path)) {
                    continue;
                }
                // Record times are used as stored, with no conversion from seconds.
                FileEntity entity = new FileEntity(path, file.getName(), cursor.getLong(2), cursor.getLong(1));
                entity.setType(com.manager.explorer.util.MimeUtils.getFileType(path));
                entity.setCategory(FileQuery.categoryOf(path));
                entity.setGroupName(cursor.getString(4));
                entity.setTimeCreated(cursor.getLong(3));
                result.add(entity);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * The app's records of new files: path, size, last change, when it was reported, its group.
     */
    private static class RecordsDb extends SQLiteOpenHelper {
        RecordsDb(Context context) {
            super(context, "file_records.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Version 1 with an empty onUpgrade, so this schema is used as created.
            db.execSQL("CREATE TABLE records (path TEXT PRIMARY KEY, size INTEGER, modified INTEGER, added INTEGER, grp TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * For each category, the number of files added since its time. Hidden files (in or named with
     * a dot) count only when includeHidden is set.
     */
    public Map<Integer, Integer> queryCounts(Map<Integer, Long> since, boolean includeHidden) {
        Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
        if (since.isEmpty()) {
            return counts;
        }
        // One media query from the earliest start time covers every category; each entry's own
        // start is checked per row below. With since {4: 2000, 1: 5000}, the query starts at 2000
        // and a row added at 3000 can count only for 4.
        long from = Long.MAX_VALUE;
        for (Long time : since.values()) {
            from = Math.min(from, time);
        }
        Cursor cursor = queryAdded(from, -1);
        if (cursor == null) {
            return counts;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Any "/." in the path marks it hidden, whether a dot folder along the path or a
                // dot-named file.
                if (path == null || (!includeHidden && path.contains("/."))) {
                    continue;
                }
                long added = cursor.getLong(3) * 1000;
                int category = FileQuery.categoryOf(path);
                for (Map.Entry<Integer, Long> e : since.entrySet()) {
                    int type = e.getKey();
                    // One file can count toward several entries: TYPE_ALL takes every file, and
                    // TYPE_DOWNLOAD takes files in a download folder whatever their category.
                    boolean match = type == FileQuery.TYPE_ALL || type == category
                            || (type == FileQuery.TYPE_DOWNLOAD && FileQuery.isDownload(path));
                    if (match && added >= e.getValue()) {
                        Integer n = counts.get(type);
                        // A category that matched nothing gets no entry rather than 0.
                        counts.put(type, n == null ? 1 : n + 1);
                    }
                }
            }
        } finally {
            cursor.close();
        }
        return counts;
    }

    /**
     * Files, not folders, added in the time range; a bound of -1 is open.
     */
    private Cursor queryAdded(long fromTime, long toTime) {
        StringBuilder selection = new StringBuilder(MediaStore.Files.FileColumns.FORMAT + "!=?");
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(FORMAT_FOLDER));
        if (fromTime >= 0) {
            selection.append(" AND ").append(MediaStore.Files.FileColumns.DATE_ADDED).append(">=?");
            // Integer division truncates: a fromTime of 2500 ms becomes 2 s and takes in files
            // added at 2000 ms, while a toTime of 2500 ms becomes 2 and leaves out those added
            // from 2000 to 2499 ms.
            args.add(String.valueOf(fromTime / 1000));
        }
        if (toTime >= 0) {
            selection.append(" AND ").append(MediaStore.Files.FileColumns.DATE_ADDED).append("<?");
            args.add(String.valueOf(toTime / 1000));
        }
        try {
            return context.getContentResolver().query(FILES_URI, PROJECTION, selection.toString(),
                    args.toArray(new String[args.size()]), MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        } catch (RuntimeException e) {
            // Callers treat null as no media rows and return what they already have.
            return null;
        }
    }

    /**
     * The app a file belongs to when it lies in the app's Android/data or Android/obb folder.
     */
    private static String getOwnerPackage(String path) {
        // The first marker found in the path decides, so a path holding both uses the data folder.
        for (String marker : new String[]{"/Android/data/", "/Android/obb/"}) {
            int i = path.indexOf(marker);
            if (i >= 0) {
                String rest = path.substring(i + marker.length());
                int slash = rest.indexOf('/');
                // The owner is the folder name right after the marker:
                // ".../Android/obb/pkg.name/x.obb" gives "pkg.name". A path that ends after that
                // name, or has an empty name, gives null.
                return slash > 0 ? rest.substring(0, slash) : null;
            }
        }
        return null;
    }
}
