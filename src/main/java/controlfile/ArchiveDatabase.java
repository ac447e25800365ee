/*
 * Keeps one SQLite helper over archive.db, schema version 1, for the records of extracted
 * archives. getInstance builds it on the application context, the create and upgrade hooks make
 * the archive_lists table, and queryRecord maps one row into an ArchiveDao.ArchiveRecord.
 */
package controlfile;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.manager.explorer.pop.FileExplorerApplication;

/**
 * The archives extracted before: table archive_lists with the archive's path (one row each),
 * where it was extracted to, and whether that finished (zip_status 1) or not (0).
 */
public class ArchiveDatabase extends SQLiteOpenHelper {
    private static ArchiveDatabase instance;
    private final Context context;

    private ArchiveDatabase(Context context) {
        super(context, "archive.db", null, 1);
        this.context = context;
    }

    public static synchronized ArchiveDatabase getInstance() {
        // The instance is rebuilt when the application object differs from the one it was made
        // with, so a new application object gets a helper of its own.
        if (instance == null || instance.context != FileExplorerApplication.getInstance()) {
            instance = new ArchiveDatabase(FileExplorerApplication.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The unique constraint on archive_path keeps at most one row per archive path.
        db.execSQL("create table if not exists archive_lists (_id integer primary key autoincrement, "
                + "archive_path text unique, unzip_path text, zip_status integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade only runs the create statement again, which does nothing when the table is
        // already there because it uses "if not exists".
        onCreate(db);
    }

    /**
     * Runs SQL given by the caller on the writable database; synchronized like queryRecord, so the
     * two don't interleave on this helper.
     */
    public synchronized void execSQL(String sql) {
        getWritableDatabase().execSQL(sql);
    }

    /**
     * The row of the archive at this path, or null.
     */
    public synchronized ArchiveDao.ArchiveRecord queryRecord(String archivePath) {
        Cursor cursor = getReadableDatabase().rawQuery(
                "select _id, archive_path, unzip_path, zip_status from archive_lists where archive_path = ?",
                new String[]{archivePath});
        try {
            // No row for the path gives null; the finally still closes the cursor.
            if (!cursor.moveToFirst()) {
                return null;
            }
            ArchiveDao.ArchiveRecord record = new ArchiveDao.ArchiveRecord();
            record.rowId = cursor.getLong(0);
            record.archivePath = cursor.getString(1);
            record.unzipPath = cursor.getString(2);
            // Any zip_status other than 1 reads as not finished.
            record.zipped = cursor.getInt(3) == 1;
            return record;
        } finally {
            cursor.close();
        }
    }
}
