package controlfile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.util.Logger;
import com.manager.explorer.util.MimeUtils;
import com.manager.explorer.util.PathUtils;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The app's index of the files on the storage, filled by its own scan (index): one row per folder
 * in "directory" and one per file in the table of its kind (image, audio, video, text, zip, apk,
 * encrypt, generic), each read through a view of the same name plus "view". A file row holds its
 * folder's id (pid), the folder's path ending with "/", its name, type, size and time.
 */
public class FileIndexDb {
    private static final String TAG = "FileIndexDb";
    private static final String DB_NAME = "file_index.db";
    private static final int DB_VERSION = 1;
    static final String[] FILE_TABLES = {"generic", "image", "apk", "audio", "text", "video", "encrypt", "zip"};
    private static final String LOCKED_SUFFIX = ".eslock";

    private static FileIndexDb instance;

    private final Context context;
    private final SQLiteOpenHelper helper;
    private int openCount;

    /**
     * Told of each row a query returns, then once at its end.
     */
    public interface CursorCallback {
        void onRow(Cursor cursor);

        void onFinish(Cursor cursor);
    }

    public static synchronized FileIndexDb getInstance() {
        if (instance == null || instance.context != FileExplorerApplication.getInstance()) {
            instance = new FileIndexDb(FileExplorerApplication.getInstance());
        }
        return instance;
    }

    private FileIndexDb(Context context) {
        this.context = context;
        this.helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE directory (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER,"
                        + " path TEXT UNIQUE, lastmodified INTEGER)");
                db.execSQL("CREATE INDEX directory_path ON directory (path)");
                for (String table : FILE_TABLES) {
                    db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER,"
                            + " path TEXT, name TEXT, filetype INTEGER, size INTEGER, lastmodified INTEGER)");
                    db.execSQL("CREATE INDEX " + table + "_path ON " + table + " (path)");
                    db.execSQL("CREATE VIEW " + table + "view AS SELECT * FROM " + table);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                db.execSQL("DROP TABLE IF EXISTS directory");
                for (String table : FILE_TABLES) {
                    db.execSQL("DROP VIEW IF EXISTS " + table + "view");
                    db.execSQL("DROP TABLE IF EXISTS " + table);
                }
                onCreate(db);
            }
        };
    }

    /**
     * Each reader opens the index when made and closes it when done; the database itself stays
     * open for the app's other readers.
     */
    public synchronized void open() {
        openCount++;
        helper.getWritableDatabase();
    }

    public synchronized void close() {
        if (openCount > 0) {
            openCount--;
        }
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    public Cursor query(String view, String[] columns, String where, String[] args) {
        return db().query(view, columns, where, args, null, null, null);
    }

    public void rawQuery(CursorCallback callback, String sql, String[] args) {
        executeCount(callback, sql, args);
    }

    /**
     * Runs the query, hands each row to the callback and gives the number of rows.
     */
    public int executeCount(CursorCallback callback, String sql, String[] args) {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = db().rawQuery(sql, args);
            while (cursor.moveToNext()) {
                count++;
                if (callback != null) {
                    callback.onRow(cursor);
                }
            }
            if (callback != null) {
                callback.onFinish(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * The files of one view below rootPath (all when null) whose names end with one of the
     * nameFilter endings ("|" between them), that meet the extra condition of a FileQuery, in the
     * range "offset, count" when one is given.
     */
    public void queryFiles(CursorCallback callback, String view, String[] projection, String rootPath,
                           String extFilter, String nameFilter, String range) {
        StringBuilder sql = new StringBuilder("SELECT ").append(TextUtils.join(",", projection))
                .append(" FROM ").append(view).append(" WHERE 1=1");
        java.util.List<String> args = new java.util.ArrayList<String>();
        if (!TextUtils.isEmpty(rootPath)) {
            String dir = PathUtils.normalizePath(rootPath);
            dir = dir.endsWith("/") ? dir : dir + "/";
            sql.append(" AND path>=? AND path<?");
            args.add(dir);
            args.add(dir.substring(0, dir.length() - 1) + "0");
        }
        if (!TextUtils.isEmpty(nameFilter)) {
            sql.append(" AND (");
            String[] endings = nameFilter.split("\\|");
            for (int i = 0; i < endings.length; i++) {
                sql.append(i == 0 ? "" : " OR ").append("name LIKE ?");
                args.add("%" + endings[i]);
            }
            sql.append(")");
        }
        if (!TextUtils.isEmpty(extFilter)) {
            sql.append(" AND ").append(extFilter);
        }
        if (!TextUtils.isEmpty(range)) {
            String[] parts = range.split(",");
            sql.append(" ORDER BY _id LIMIT ").append(Integer.parseInt(parts[1].trim()))
                    .append(" OFFSET ").append(Integer.parseInt(parts[0].trim()));
        }
        executeCount(callback, sql.toString(), args.toArray(new String[args.size()]));
    }

    /**
     * The condition for the rows below a local folder, the form the given analysis SQL pastes
     * into its selects: "/sdcard/DCIM" gives path>='/sdcard/DCIM/' AND path<'/sdcard/DCIM0'. Any
     * other place takes every row.
     */
    public static String buildWhereClause(String where) {
        String p = PathUtils.normalizePath(where);
        if (!PathUtils.isLocalPath(p)) {
            return "path>='/'";
        }
        String dir = p.endsWith("/") ? p : p + "/";
        return "path>=" + DatabaseUtils.sqlEscapeString(dir)
                + " AND path<" + DatabaseUtils.sqlEscapeString(dir.substring(0, dir.length() - 1) + "0");
    }

    /**
     * The table a file's row goes in.
     */
    static String tableOf(String name) {
        if (name.toLowerCase().endsWith(LOCKED_SUFFIX)) {
            return "encrypt";
        }
        switch (FileQuery.categoryOf(name)) {
            case FileQuery.TYPE_IMAGE:
                return "image";
            case FileQuery.TYPE_AUDIO:
                return "audio";
            case FileQuery.TYPE_VIDEO:
                return "video";
            case FileQuery.TYPE_DOCUMENT:
                return "text";
            case FileQuery.TYPE_ARCHIVE:
                return "zip";
            case FileQuery.TYPE_APK:
                return "apk";
            default:
                return "generic";
        }
    }

    /**
     * Scans a local folder and everything below it into the index, in place of what the index held
     * for it. Hidden entries (.nomedia, the app's own data) are left out. Gives the number of files.
     */
    public int index(String rootPath) {
        String root = PathUtils.normalizePath(rootPath);
        File rootDir = new File(root);
        if (!rootDir.isDirectory()) {
            return 0;
        }
        long start = System.currentTimeMillis();
        HiddenFileFilter filter = new HiddenFileFilter();
        String rootKey = root.endsWith("/") ? root : root + "/";
        String[] range = {rootKey, rootKey.substring(0, rootKey.length() - 1) + "0"};
        int files = 0;
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            db.delete("directory", "path>=? AND path<?", range);
            for (String table : FILE_TABLES) {
                db.delete(table, "path>=? AND path<?", range);
            }
            long rootPid = 0;
            String parentKey = PathUtils.getParentPath(root);
            if (parentKey != null) {
                Cursor c = db.rawQuery("SELECT _id FROM directory WHERE path=?",
                        new String[]{parentKey.endsWith("/") ? parentKey : parentKey + "/"});
                if (c.moveToFirst()) {
                    rootPid = c.getLong(0);
                }
                c.close();
            }
            Deque<Object[]> pending = new ArrayDeque<Object[]>();
            pending.push(new Object[]{rootDir, rootPid});
            while (!pending.isEmpty()) {
                Object[] next = pending.pop();
                File dir = (File) next[0];
                String dirKey = dir.getPath() + "/";
                ContentValues dv = new ContentValues();
                dv.put("pid", (Long) next[1]);
                dv.put("path", dirKey);
                dv.put("lastmodified", dir.lastModified());
                long id = db.insert("directory", null, dv);
                File[] children = dir.listFiles();
                if (children == null) {
                    continue;
                }
                for (File child : children) {
                    if (filter.isHiddenName(child.getName())) {
                        continue;
                    }
                    if (child.isDirectory()) {
                        if (!filter.isInHiddenDir(child.getPath() + "/")) {
                            pending.push(new Object[]{child, id});
                        }
                        continue;
                    }
                    ContentValues fv = new ContentValues();
                    fv.put("pid", id);
                    fv.put("path", dirKey);
                    fv.put("name", child.getName());
                    fv.put("filetype", MimeUtils.getFileType(child.getName()));
                    fv.put("size", child.length());
                    fv.put("lastmodified", child.lastModified());
                    db.insert(tableOf(child.getName()), null, fv);
                    files++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        Logger.debug(TAG, "indexed " + files + " files of " + root + " in "
                + (System.currentTimeMillis() - start) + " ms");
        return files;
    }
}
