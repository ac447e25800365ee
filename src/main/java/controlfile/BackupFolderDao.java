package controlfile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.manager.explorer.pop.FileExplorerApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The auto-backup database: the folders chosen per backup type, and the files already backed up
 * into each target folder.
 */
public class BackupFolderDao extends SQLiteOpenHelper {
    private static final String DB_NAME = "auto_backup.db";
    private static final String TABLE_FOLDER = "backup_folder";
    private static final String TABLE_RECORD = "backup_record";

    private static BackupFolderDao instance;
    private static Context instanceApp;

    private BackupFolderDao(Context context) {
        super(context, DB_NAME, null, 1);
    }

    /**
     * One helper per application run.
     */
    public static synchronized BackupFolderDao getInstance(Context context) {
        Context app = FileExplorerApplication.getInstance();
        if (app == null) {
            app = context.getApplicationContext();
        }
        if (instance == null || instanceApp != app) {
            instance = new BackupFolderDao(app);
            instanceApp = app;
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_FOLDER + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " path TEXT NOT NULL, type INTEGER NOT NULL, UNIQUE(path, type))");
        db.execSQL("CREATE TABLE " + TABLE_RECORD + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " target_dir TEXT NOT NULL, path TEXT NOT NULL, last_modified INTEGER NOT NULL,"
                + " UNIQUE(target_dir, path))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FOLDER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECORD);
        onCreate(db);
    }

    /**
     * The folders chosen for this backup type.
     */
    public ArrayList<BackupFolder> getFolders(int type) {
        ArrayList<BackupFolder> folders = new ArrayList<BackupFolder>();
        Cursor c = getReadableDatabase().query(TABLE_FOLDER, new String[]{"path"}, "type = ?",
                new String[]{String.valueOf(type)}, null, null, "_id");
        try {
            while (c.moveToNext()) {
                folders.add(new BackupFolder(c.getString(0), type));
            }
        } finally {
            c.close();
        }
        return folders;
    }

    /**
     * Adds the folders to their backup types; a folder already chosen for its type stays once.
     */
    public void addFolders(List<BackupFolder> folders) {
        SQLiteDatabase db = getWritableDatabase();
        for (BackupFolder folder : folders) {
            ContentValues values = new ContentValues();
            values.put("path", folder.path);
            values.put("type", folder.type);
            db.insertWithOnConflict(TABLE_FOLDER, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /**
     * Removes the folder from its backup type; true when it was there.
     */
    public boolean delete(BackupFolder folder) {
        return getWritableDatabase().delete(TABLE_FOLDER, "path = ? AND type = ?",
                new String[]{folder.path, String.valueOf(folder.type)}) > 0;
    }

    /**
     * The files already backed up into this target folder (a path ending with "/").
     */
    public List<BackupRecord> getRecords(String targetDir) {
        List<BackupRecord> records = new ArrayList<BackupRecord>();
        Cursor c = getReadableDatabase().query(TABLE_RECORD, new String[]{"path", "last_modified"},
                "target_dir = ?", new String[]{targetDir}, null, null, null);
        try {
            while (c.moveToNext()) {
                records.add(new BackupRecord(c.getString(0), c.getLong(1)));
            }
        } finally {
            c.close();
        }
        return records;
    }

    /**
     * Notes that the file at path was backed up into targetDir at time.
     */
    public void addRecord(String targetDir, String path, long time) {
        ContentValues values = new ContentValues();
        values.put("target_dir", targetDir);
        values.put("path", path);
        values.put("last_modified", time);
        getWritableDatabase().insertWithOnConflict(TABLE_RECORD, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
