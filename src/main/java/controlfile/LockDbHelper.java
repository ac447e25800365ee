/*
 * Keeps lock state per name in a SQLite table behind a process-wide helper. openDatabase must run
 * before query or saveLock, because both use the handle it stores; close drops that handle again.
 */
package controlfile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.manager.explorer.pop.FileExplorerApplication;

/**
 * The lock database: table "lock" with one row per lock name and its locked flag (1 = locked).
 */
public class LockDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "lock.db";
    private static final int DB_VERSION = 1;

    private static LockDbHelper instance;

    private final Context context;
    private SQLiteDatabase db;

    private LockDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    public static synchronized LockDbHelper getInstance() {
        // The check compares by identity against the current application instance, so a new helper
        // is built whenever the stored context is a different object.
        if (instance == null || instance.context != FileExplorerApplication.getInstance()) {
            instance = new LockDbHelper(FileExplorerApplication.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE lock (lockname TEXT PRIMARY KEY, locked INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table, so every saved lock is lost and the table starts empty.
        db.execSQL("DROP TABLE IF EXISTS lock");
        onCreate(db);
    }

    public synchronized SQLiteDatabase openDatabase() {
        db = getWritableDatabase();
        return db;
    }

    public synchronized Cursor query(String table, String[] columns, String where) {
        return db.query(table, columns, where, null, null, null, null);
    }

    public synchronized void saveLock(HomeItemData data) {
        ContentValues values = new ContentValues();
        values.put("lockname", data.getId());
        values.put("locked", data.isRequireUnlock() ? 1 : 0);
        // CONFLICT_REPLACE on the primary key lockname means a second save for the same id
        // overwrites the row instead of failing or adding one.
        db.insertWithOnConflict("lock", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public synchronized void close() {
        super.close();
        db = null;
    }
}
