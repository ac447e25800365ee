package controlfile;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.manager.explorer.util.Logger;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.util.FileSizeFormatter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class StatisticsReader {
    private final FileIndexDb database;

    /**
     * This flag makes close take effect only once, even when several threads call it.
     */
    private final AtomicBoolean closed;
    /**
     * Maps type codes to view names. Codes without an entry give (0, 0) from statsForType.
     */
    private final HashMap<Integer, String> viewNames;

    public StatisticsReader() {
        this.database = FileIndexDb.getInstance();
        database.open();
        this.closed = new AtomicBoolean(false);
        this.viewNames = new HashMap<>();
        viewNames.put(6, "apkview");
        viewNames.put(1, "imageview");
        viewNames.put(2, "audioview");
        viewNames.put(3, "videoview");
        viewNames.put(4, "textview");
        viewNames.put(5, "zipview");
        viewNames.put(7, "encryptview");
        viewNames.put(100, "genericview");
    }


    public static long getFilesystemOccupancy(String path) {
        long result = 0;
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        // An "all" path adds up used space over every mount point instead of a single location.
        if (PathUtils.isAllPath(path)) {
            String[] volumes = StorageVolumes.getMountPoints();
            for (String s : volumes) {
                long[] si = FileSizeFormatter.getBlockStats(s);
                // used blocks (total - free) times block size
                long busyBlock = si[0] - si[1];
                // For example, 1000 total blocks with 400 free and a block size of 4096 give 600 ×
                // 4096 = 2,457,600 bytes.
                long blockSize = si[2];
                result += busyBlock * blockSize;
            }
        } else if (path.startsWith("/")) {
            long[] si = FileSizeFormatter.getBlockStats(path);
            long busyBlock = si[0] - si[1];
            long blockSize = si[2];
            result += busyBlock * blockSize;
        }

        Logger.e("lgf", "getFilesystemOccupancy: " + result + "|path:" + path);
        return result;
    }

    public void close() {
        if( closed.compareAndSet(false , true)) {
            database.close();
        }
    }

    /**
     * 获取指定分类的统计数据。
     *
     * @return (Count , Size)
     */
    public Pair<Integer, Long> statsForType(int type, String filterWhere) {
        String viewName = viewNames.get(type);
        // An unknown type returns (0, 0) without touching the database.
        if (TextUtils.isEmpty(viewName)) {
            return new Pair<Integer, Long>(0, 0L);
        }
        return querySummary(viewName, filterWhere);
    }

    public Pair<Integer, Long> statsForType(int type) {
        return statsForType(type , null);
    }

    public Pair<Integer, Long> getGenericStats(String pathFilterWhere) {
        // Code 100 is the generic view.
        return querySummary(viewNames.get(100), pathFilterWhere);
    }

    public Pair<Integer, Long> getGenericStats() {
        return getGenericStats(null);
    }

    private Pair<Integer, Long> querySummary(String viewName, String where) {
        int count = 0;
        long size = 0L;
        Cursor cursor = null;
        long start = System.currentTimeMillis();
        try {
            // A null WHERE clause queries the whole view. The single result row holds the count in
            // column 0 and the size sum in column 1.
            cursor = database.query(viewName, new String[]{"count(*)", "sum(size)"}, where, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
                size = cursor.getLong(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Logger.e("StatisticsReader", "query:" + viewName + ", " + count + "|" + size + ":" + (System.currentTimeMillis() - start) + " ms");
        return new Pair<Integer, Long>(count, size);
    }


    public Map<String, Pair<Integer, Long>> getAllStatistics(String filterWhere) {
        Logger.e("StatisticsReader", "getAllMedia");
        long start = System.currentTimeMillis();
        final Map<String, Pair<Integer, Long>> stats = new HashMap<>();
        FileIndexDb.CursorCallback callback = new FileIndexDb.CursorCallback() {

            @Override
            public void onFinish(Cursor cursor) {

            }

            @Override
            public void onRow(Cursor cursor) {
                String name = cursor.getString(0);
                int count = cursor.getInt(1);
                long size = cursor.getLong(2);
                Pair<Integer, Long> pair = new Pair<Integer, Long>(count, size);
                stats.put(name, pair);
                Logger.e("StatisticsReader", "header name:" + name);
            }
        };

        String sql = "";
        // Without a filter the base tables are queried. With a filter, the same WHERE text is
        // added to every view, so all categories are filtered alike.
        if (TextUtils.isEmpty(filterWhere)) {
            // UNION removes only identical rows. Each category's row carries a distinct label, so
            // all eight categories reach onRow.
            sql = "select 'pic://', count(*), sum(size) from image " +
                    "union select 'apk://', count(*), sum(size) from apk " +
                    "union select 'music://', count(*), sum(size) from audio " +
                    "union select 'book://', count(*), sum(size) from text " +
                    "union select 'file://', count(*), sum(size) from generic " +
                    "union select 'cmpn://', count(*), sum(size) from zip " +
                    "union select 'encrypt://', count(*), sum(size) from encrypt " +
                    "union select 'video://', count(*), sum(size) from video";
        } else {
            sql = "select 'pic://', count(*), sum(size) from imageview where " + filterWhere + " " +
                    "union select 'apk://', count(*), sum(size) from apkview where " + filterWhere + " " +
                    "union select 'music://', count(*), sum(size) from audioview where " + filterWhere + " " +
                    "union select 'book://', count(*), sum(size) from textview where " + filterWhere + " " +
                    "union select 'file://', count(*), sum(size) from genericview where " + filterWhere + " " +
                    "union select 'cmpn://', count(*), sum(size) from zipview where " + filterWhere + " " +
                    "union select 'encrypt://', count(*), sum(size) from encryptview where " + filterWhere + " " +
                    "union select 'video://', count(*), sum(size) from videoview where " + filterWhere;
        }
        database.rawQuery(callback, sql, new String[]{});
        Logger.e("StatisticsReader", "all media statistics ms:" + (System.currentTimeMillis() - start));
        // The map holds whatever rows onRow received. A category whose row did not arrive is
        // absent rather than zero.
        return stats;
    }



}
