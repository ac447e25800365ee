/*
 * Stores file transfer records in a local SQLite table and reads them back for display. Each write
 * or query opens the database from the helper, does its work and closes it again in a finally
 * block. The methods are synchronized on the helper, so only one of them runs at a time on a given
 * instance and one method's close cannot cut into another's work. Failures are caught and logged,
 * so callers get false, an empty collection or a partial collection instead of an exception. A
 * transfer flag of 1 marks the rows that the type query and the new-transfer count consider.
 */
package controlfile;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.manager.explorer.pop.FileExplorerApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileTransferDatabase extends SQLiteOpenHelper{

    /**
     * Returns true only when the row was written and the transaction committed. The values carry
     * no _id and the schema declares no other unique column, so replace adds a new row instead of
     * overwriting one. A null path, user name or times flag breaks a NOT NULL column, replace then
     * yields -1 and the method returns false.
     */
    public synchronized boolean insert(RecordInfo recordInfo) {
        boolean bool = false;
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("file_path", recordInfo.path);
        values.put("file_type", Integer.valueOf(recordInfo.fileType));
        values.put("transfer_user_name", recordInfo.transferUserName);
        values.put("file_transfer_time", Long.valueOf(recordInfo.transferTime));
        values.put("transfer_flag", Integer.valueOf(recordInfo.transferFlag));
        values.put("times_flag", recordInfo.timesFlag);
        values.put("file_display_name", recordInfo.displayName);
        try {
            // Without setTransactionSuccessful, endTransaction rolls the write back, so a failed
            // replace leaves nothing behind.
            database.beginTransaction();
            long rowId = database.replace("file_transfer_lists", null, values);
            if (rowId < 0) {
                bool = false;
            } else {
                database.setTransactionSuccessful();
                bool = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                database.endTransaction();
                database.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return bool;
    }

    /**
     * Empties the table but keeps its schema.
     */
    public synchronized void deleteAll() {
        SQLiteDatabase database = getWritableDatabase();
        try {
            database.delete("file_transfer_lists", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                database.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Deletes every row whose path and transfer time both match, so duplicate rows written for the
     * same transfer all go together.
     */
    public synchronized void deleteRecord(String path,long record) {
        SQLiteDatabase database = getWritableDatabase();
        try {
            database.delete("file_transfer_lists","file_path" + " =  ?"
                    +" AND "
                    + "file_transfer_time" + " = ?",
                    new String[]{path, String.valueOf(record)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                database.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Groups records by times flag, newest first. The LinkedHashMap keeps groups in order of first
     * appearance in the time-descending cursor. Example: rows (A, 30), (B, 20), (A, 10) give {A:
     * [30, 10], B: [20]}.
     */
    public synchronized Map<String, List<RecordInfo>> loadRecordsGrouped() {
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = null;
        Map<String, List<RecordInfo>> groupedResults = new LinkedHashMap<>();
        try {
            // The distinct query drops rows that are identical in every selected column; _id is
            // not selected, so it does not keep such duplicates apart.
            cursor = database.query(true, "file_transfer_lists", new String[]{"file_path",
                            "file_type", "transfer_user_name",
                            "file_transfer_time", "transfer_flag",
                            "times_flag", "file_display_name"}, null,
                    null, null, null,
                    "file_transfer_time" + " DESC", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex("file_path"));
                    String userName = cursor.getString(cursor.getColumnIndex
                            ("transfer_user_name"));
                    String groupKey = cursor.getString(cursor.getColumnIndex("times_flag"));
                    int fileType = cursor.getInt(cursor.getColumnIndex("file_type"));
                    int transferFlag = cursor.getInt(cursor.getColumnIndex("transfer_flag"));
                    long transferTime = cursor.getLong(cursor.getColumnIndex("file_transfer_time"));
                    String displayName = cursor.getString(cursor.getColumnIndex("file_display_name"));
                    RecordInfo info = new RecordInfo();
                    info.path = path;
                    info.transferUserName = userName;
                    info.fileType = fileType;
                    info.transferFlag = transferFlag;
                    info.transferTime = transferTime;
                    info.timesFlag = groupKey;
                    info.displayName = displayName;
                    // The first row seen for a key creates its list; later rows are appended,
                    // which keeps each list newest first.
                    List<RecordInfo> group = groupedResults.get(groupKey);
                    if (group == null) {
                        group = new ArrayList<>();
                        groupedResults.put(groupKey, group);
                    }
                    group.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            try {
                database.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return groupedResults;
    }



    /**
     * Returns only rows of the given type whose transfer flag is 1, with one record per path. Rows
     * arrive newest first, so the first row seen for a path is kept and older ones are skipped.
     * Example: path p at times 50 and 40 gives one record with time 50.
     */
    public synchronized List<RecordInfo> queryByFileType(int fileType) {
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = null;
        List<RecordInfo> resultList = new ArrayList<>();
        List<String> pathList = new ArrayList<>();
        try {
            cursor = database.query(true, "file_transfer_lists",
                    new String[] {"file_path", "file_type",
                            "transfer_user_name", "file_transfer_time",
                            "transfer_flag", "times_flag",
                            "file_display_name"}, "file_type" +
                            "=? and " + "transfer_flag" + "=?", new String[] {
                            String.valueOf(fileType), String.valueOf(1)},
                    null, null, "file_transfer_time" + " DESC", null);
            // If the query throws, the catch block runs before this point and the empty list is
            // returned.
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("file_path"));
                // pathList is searched linearly, so the check costs grows with the number of
                // distinct paths.
                if (pathList.contains(path)) {
                    continue;
                }
                pathList.add(path);
                String userName = cursor.getString(cursor
                        .getColumnIndex("transfer_user_name"));
                String groupKey = cursor.getString(cursor.getColumnIndex("times_flag"));
                int type = cursor.getInt(cursor.getColumnIndex("file_type"));
                int transferFlag = cursor.getInt(cursor.getColumnIndex("transfer_flag"));
                long transferTime = cursor.getLong(cursor.getColumnIndex(
                        "file_transfer_time"));
                String displayName =
                        cursor.getString(cursor.getColumnIndex("file_display_name"));
                RecordInfo info = new RecordInfo();
                info.path = path;
                info.transferUserName = userName;
                info.fileType = type;
                info.transferFlag = transferFlag;
                info.transferTime = transferTime;
                info.timesFlag = groupKey;
                info.displayName = displayName;
                resultList.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            try {
                database.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        pathList.clear();
        return resultList;
    }

    /**
     * For each file type in the map, counts rows with that type, transfer flag 1 and a transfer
     * time strictly after the given time. Example: {3: 1000} with type-3 rows at 900, 1000 and
     * 1500 yields {3: 1}. If a query throws, the types not yet handled are left out of the result.
     */
    public synchronized Map<Integer, Integer> countNewTransfers(Map<Integer, Long> lastTimeMap) {
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = null;
        Map<Integer, Integer> countMap = new HashMap<>();
        try {
            for (Map.Entry<Integer, Long> entry : lastTimeMap.entrySet()) {
                int fileType = entry.getKey();
                long lastReadTime = entry.getValue();
                // One cursor variable is reused across the loop, so the previous type's cursor is
                // closed before the next query.
                if (cursor != null) {
                    cursor.close();
                }
                cursor = database.query(true, "file_transfer_lists", new String[] {"count(*)"},
                        "file_type" + "=" + fileType + " AND "
                                + "transfer_flag" + "=1 AND "
                                + "file_transfer_time" + ">" + lastReadTime,
                        null, null, null, null, null);
                if (cursor == null) {
                    countMap.put(fileType, 0);
                    continue;
                }
                // count(*) yields one row even when nothing matches, so the actual number comes
                // from the column read below.
                int count = cursor.getCount();
                if (count == 0) {
                    countMap.put(fileType, 0);
                    continue;
                }
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
                countMap.put(fileType, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            try {
                database.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return countMap;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Fresh installs get the full table, display name column included, so onUpgrade is not
        // needed for them.
        db.execSQL(CREATE_FILE_TRANSFER_LIST);
    }

    /**
     * Opens fileTransfer.db at schema version 2 with the application context, so no Activity is
     * held.
     */
    public FileTransferDatabase() {
        super(FileExplorerApplication.getContext(), "fileTransfer.db", null, 2);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from version 1 to 2 is handled; it adds the display name column, which
        // stays null for rows written before the upgrade.
        if (oldVersion == 1 && newVersion == 2) {
            db.execSQL(UPGRADE_FILE_TRANSFER_LIST);
        }
    }

    /**
     * The LONG type gives the time column numeric affinity in SQLite, so stored times sort and
     * compare as numbers. The transfer flag defaults to 0 when not given.
     */
    private static final String CREATE_FILE_TRANSFER_LIST =
            "CREATE TABLE IF NOT EXISTS "
                    + "file_transfer_lists"
                    + " ("
                    + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "file_path" + " TEXT NOT NULL,"

                    + "file_type" + " INTEGER NOT NULL,"

                    + "transfer_user_name" + " TEXT NOT NULL,"

                    + "file_transfer_time" + " LONG NOT NULL,"

                    + "transfer_flag" + " INTEGER DEFAULT 0,"

                    + "times_flag" + " TEXT NOT NULL,"

                    + "file_display_name" + " TEXT"

                    + ");";

    /**
     * Adds the display name column to a version 1 table, matching the last column of the create
     * statement.
     */
    private static final String UPGRADE_FILE_TRANSFER_LIST =
            "ALTER TABLE "
                    + "file_transfer_lists"
                    + " ADD COLUMN "
                    + "file_display_name" + " TEXT"
                    + ";";
}
