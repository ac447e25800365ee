/*
 * Runs file-analysis queries against a local file index database and returns GroupResult
 * summaries. The queries cover big, recent, stale, empty, redundant and all files, empty folders
 * and app-owned files. Most public queries turn a path into a FileQuery through buildCriteria, add
 * size, time or name limits, then call queryOverview or queryDetailList. Both go through
 * queryGroup, searchFiles, searchFilesInRange and collectFiles, which reads one category view per
 * category and drops rows whose physical file is gone or excluded. Empty-folder queries instead
 * build raw SQL and take their count from executeCount. The constructor opens the shared database
 * and a StatisticsReader, and close releases both at most once.
 */
package controlfile;

import android.database.Cursor;
import android.text.TextUtils;

import com.manager.explorer.util.Logger;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;
import com.manager.fs.FilePath;
import com.manager.fs.impl.local.LocalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AnalysisReader {
    private static final String TAG = "AnalysisReader";

    /**
     * Modes for queryGroup: the overview mode keeps at most two entries as a preview, and the
     * detail mode keeps every entry. Both sum the sizes of all matches.
     */
    private final static int MODE_OVERVIEW = 0;
    private final static int MODE_DETAIL = 1;

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, the lower size bound for a "big" file.
     */
    private static final long BIG_FILE_SIZE = 10 * 1024 * 1024;
    /**
     * The first factor is cast to long so the whole product is computed in long. The week value,
     * 604,800,000, would still fit in an int, but the 90-day value below, 7,776,000,000, would
     * overflow one.
     */
    private static final long WEEK_MILLIS = ((long)1000) * 60 * 60 * 24 * 7;
    private static final long NINETY_DAYS_MILLIS = ((long)1000) * 60 * 60 * 24 * 90;

    /**
     * Orders files by descending size. For sizes 5 and 9, sub = 9 - 5 = 4, so compare returns 1
     * and the 9-byte file sorts first. Using the sign of the long difference avoids truncating it
     * to int.
     */
    private final Comparator<FileItem> sizeComparator = new Comparator<FileItem>() {
        @Override
        public int compare(FileItem o1, FileItem o2) {
            return compareBySize(o1, o2);
        }
        public int compareBySize(FileItem file1, FileItem file2) {
            long file1Size = file1.getSize();
            long file2Size = file2.getSize();
            long sub = file2Size - file1Size;
            return sub == 0 ? 0 : (sub < 0 ? -1 : 1);
        }
    };

    /**
     * Orders files by descending last-modified time, newest first, with the same
     * sign-of-difference rule as sizeComparator.
     */
    private final Comparator<FileItem> timeComparator = new Comparator<FileItem>() {
        @Override
        public int compare(FileItem o1, FileItem o2) {
            return compareByTime(o1, o2);
        }
        public int compareByTime(FileItem file1, FileItem file2) {
            long file1Time = file1.getLastModified();
            long file2Time = file2.getLastModified();
            long sub = file2Time - file1Time;
            return sub == 0 ? 0 : (sub < 0 ? -1 : 1);
        }
    };

    /**
     * Shared index instance, opened in the constructor and closed by close().
     */
    private final FileIndexDb database;
    /**
     * Guards close() so the database and statistics reader are released only by the first call.
     */
    private final AtomicBoolean closed;

    private final StatisticsReader statistics;
    /**
     * Maps category ids to the database view that collectFiles reads. collectFiles ignores any id
     * without an entry here.
     */
    private final HashMap<Integer, String> viewTableNames;

    public AnalysisReader() {
        database = FileIndexDb.getInstance();
        database.open();
        closed = new AtomicBoolean(false);
        statistics = new StatisticsReader();

        viewTableNames = new HashMap<Integer, String>();
        viewTableNames.put(6, "apkview");
        viewTableNames.put(1, "imageview");
        viewTableNames.put(2, "audioview");
        viewTableNames.put(3, "videoview");
        viewTableNames.put(4, "textview");
        viewTableNames.put(5, "zipview");
        viewTableNames.put(7, "encryptview");
        viewTableNames.put(100, "genericview");
    }

    /**
     * compareAndSet lets only one caller move the flag from false to true, so repeated or
     * concurrent close calls release resources only once.
     */
    public void close() {
        if (closed.compareAndSet(false, true)) {
            database.close();
            statistics.close();
        }
    }

    private FileQuery buildCriteria(String where) {
        where = PathUtils.normalizePath(where);
        List<String> excludedPaths = ExcludeList.getExcludedPaths();

        FileQuery criteria = new FileQuery();
        criteria.setFolderQuery(false);

        boolean isExcludedFolder = false;
        // The excluded list is checked with a trailing slash appended, so "/sdcard/tmp" matches an
        // entry "/sdcard/tmp/". Paths already ending in "/" skip the check.
        if (PathUtils.isLocalPath(where) && !where.endsWith("/")) {
            isExcludedFolder = excludedPaths.contains(where + "/");
        }

        if (isExcludedFolder || PathUtils.isRemotePath(where) || where.startsWith("file://")
                || PathUtils.isLocalPath(where)) {
            criteria.addCategory(1);
            criteria.addCategory(2);
            criteria.addCategory(3);
            criteria.addCategory(4);
            criteria.addCategory(6);
            criteria.addCategory(5);
            criteria.addCategory(7);
            criteria.addCategory(100);

            if (isExcludedFolder) {
                criteria.setRootPath(where);
            } else {
                if (PathUtils.isLocalPath(where)) {
                    criteria.setRootPath(where);
                } else if (where.startsWith("file://")) {
                    criteria.setRootPath(PathUtils.normalizePath(where));
                }
            }
        } else if (PathUtils.isImagePath(where) || PathUtils.isPhotoPath(where)) {
            criteria.addCategory(1);
        } else if (PathUtils.isMusicPath(where)) {
            criteria.addCategory(2);
        } else if (PathUtils.isVideoPath(where)) {
            criteria.addCategory(3);
        } else if (PathUtils.isDocumentPath(where)) {
            criteria.addCategory(4);
        } else if (PathUtils.isType37Path(where)) {
            criteria.addCategory(5);
        } else if (PathUtils.isType34Path(where)) {
            criteria.addCategory(7);
        } else if (PathUtils.isType9AltPath(where)) {
            criteria.addCategory(6);
        }

        return criteria;
    }

    /**
     * Returns an empty GroupResult when the query has no category or finds nothing. Rows are
     * appended category by category, so with several categories a sort is needed to give one
     * combined order. A single category keeps the order its rows arrived in.
     */
    private GroupResult queryGroup(int mode, FileQuery criteria, Comparator<FileItem> comparator) {
        List<Integer> categories = criteria.getCategories();
        if (categories.isEmpty()) return new GroupResult();

        List<FileItem> foundEntries = this.searchFiles(criteria);
        if (foundEntries.isEmpty()) return new GroupResult();

        if (comparator != null && categories.size() > 1) {
            Collections.sort(foundEntries, comparator);
        }

        List<FileItem> children = null;
        long totalSize = 0;

        // Example for overview: five matches of 4, 3, 2, 1 and 1 bytes keep only the first two as
        // children, but totalSize is 11 and the count is 5.
        switch (mode) {
            case MODE_OVERVIEW:
                children = new ArrayList<>(2);
                for (FileItem file : foundEntries) {
                    totalSize += file.getSize();
                    if (children.size() < 2) {
                        children.add(file);
                    }
                }
                break;
            case MODE_DETAIL:
                children = foundEntries;
                for (FileItem file : children) {
                    totalSize += file.getSize();
                }
                break;
            // No caller passes another mode; an unknown mode yields no children and zero size but
            // still reports the match count.
            default:
                children = Collections.emptyList();
                totalSize = 0;
                break;
        }

        // The count is the number of all matches, not the size of children, so overview callers
        // can show "2 of N".
        return new GroupResult(children, 0, foundEntries.size(), totalSize);
    }

    /**
     * Wraps queryGroup in the overview mode and logs how long it took.
     */
    private GroupResult queryOverview(FileQuery criteria, Comparator<FileItem> comparator) {
        long start = System.currentTimeMillis();
        GroupResult group = queryGroup(MODE_OVERVIEW, criteria, comparator);
        long end = System.currentTimeMillis();
        Logger.e(TAG, "getOverviewResult: [" + criteria.getPath() + "], " + "duraion: " + (end - start) + " ms");
        return group;
    }

    /**
     * Same as queryOverview but keeps every match.
     */
    private GroupResult queryDetailList(FileQuery criteria, Comparator<FileItem> comparator) {
        long start = System.currentTimeMillis();
        GroupResult group = queryGroup(MODE_DETAIL, criteria, comparator);
        long end = System.currentTimeMillis();
        Logger.e(TAG, "getDetailListResult: [" + criteria.getPath() + "], " + "duraion: " + (end - start) + " ms");
        return group;
    }

    /**
     * 返回部分结果
     */
    public GroupResult getBigFilesQuickly(String path) {
        Logger.e(TAG, "getBigFilesQuickly:" + path);
        FileQuery criteria = buildCriteria(path);
        // Only a lower bound of BIG_FILE_SIZE is set; the upper bound is passed as null.
        criteria.setSizeRange(BIG_FILE_SIZE, null);
        criteria.setOrder(1);
        return queryOverview(criteria, sizeComparator);
    }

    public GroupResult getBigFileList(String path) {
        Logger.e(TAG, "getBigFileList:" + path);
        FileQuery criteria = buildCriteria(path);
        criteria.setSizeRange(BIG_FILE_SIZE, null);
        criteria.setOrder(1);
        return queryDetailList(criteria, sizeComparator);
    }

    public GroupResult getNewFilesQuickly(String path) {
        Logger.e(TAG, "getNewFilesQuickly:" + path);
        // The window starts exactly seven days before the current clock time, so the result
        // depends on when the call runs.
        long aWeekAgo = System.currentTimeMillis() - WEEK_MILLIS;
        FileQuery criteria = buildCriteria(path);
        criteria.setTimeRange(aWeekAgo, null);
        criteria.setOrder(2);
        return queryOverview(criteria, timeComparator);
    }

    public GroupResult getNewCreatedFileList(String path) {
        Logger.e(TAG, "getNewCreatedFileList:" + path);
        long aWeekAgo = System.currentTimeMillis() - WEEK_MILLIS;
        FileQuery criteria = buildCriteria(path);
        criteria.setTimeRange(aWeekAgo, null);
        criteria.setOrder(2);
        return queryDetailList(criteria, timeComparator);
    }


    public GroupResult getUnmodifiedFilesQuickly(String path) {
        Logger.e(TAG, "getUnmodifiedFilesQuickly:" + path);
        FileQuery criteria = buildCriteria(path);
        // Only an upper time bound is set: files last modified more than 90 days before now.
        criteria.setTimeRange(null, System.currentTimeMillis() - NINETY_DAYS_MILLIS);
        criteria.setOrder(2);
        return queryOverview(criteria, timeComparator);
    }

    public GroupResult getUnmodifiedFileList(String path) {
        Logger.e(TAG, "getUnmodifiedFileList:" + path);
        FileQuery criteria = buildCriteria(path);
        criteria.setTimeRange(null, System.currentTimeMillis() - NINETY_DAYS_MILLIS);
        criteria.setOrder(2);
        return queryDetailList(criteria, timeComparator);
    }

    public GroupResult getEmptyFilesQuickly(String path) {
        Logger.e(TAG, "getEmptyFilesQuickly:" + path);
        FileQuery criteria = buildCriteria(path);
        // Size range 0 to 1 selects files indexed as empty. No comparator is passed, so results
        // keep the order collectFiles produced.
        criteria.setSizeRange((long)0, (long)1);
        return queryOverview(criteria, null);
    }

    public GroupResult getEmptyFiles(String path) {
        Logger.e(TAG, "getEmptyFiles:" + path);
        FileQuery criteria = buildCriteria(path);
        criteria.setSizeRange((long)0, (long)1);
        return queryDetailList(criteria, null);
    }

    public GroupResult getRedundantFilesQuickly(String path) {
        Logger.e(TAG, "getRedundantilesQuickly:" + path);
        FileQuery criteria = buildCriteria(path);
        // Two name filters, ".tmp" and ".log", are added to one query, unlike the detail list,
        // which takes a single caller-supplied filter.
        criteria.addNameFilter(".tmp");
        criteria.addNameFilter(".log");
        criteria.setOrder(1);
        return queryOverview(criteria, sizeComparator);
    }

    /**
     * Detail counterpart of getRedundantFilesQuickly; the caller chooses which name filter to
     * list.
     */
    public GroupResult getRedundantFileList(String path, String filter) {
        Logger.e(TAG, "getRedundantFileList:" + path);
        FileQuery criteria = buildCriteria(path);
        criteria.addNameFilter(filter);
        criteria.setOrder(1);
        return queryDetailList(criteria, sizeComparator);
    }

    /**
     * Null or empty paths count as missing, so callbacks drop rows with no path.
     */
    private boolean fileExists(String filePath) {
        if (TextUtils.isEmpty(filePath)) return false;

        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Selects directories whose _id never appears as a pid of any directory or file row, meaning
     * folders with no children. Without a path it scans the base tables. With a path it uses the
     * category views and applies the same where clause to every subquery and to the outer
     * directory table.
     */
    private String buildEmptyFolderSql(String where) {
        String sql;
        if (TextUtils.isEmpty(where)) {
            sql =
                    "select a.path from"
                            + " directory as a where a._id"
                            + " not in (select distinct pid from directory"
                            + " union select distinct pid from generic"
                            + " union select distinct pid from image"
                            + " union select distinct pid from apk"
                            + " union select distinct pid from audio"
                            + " union select distinct pid from text"
                            + " union select distinct pid from video"
                            + " union select distinct pid from encrypt"
                            + " union select distinct pid from zip)";
        } else {
            String whereClause = FileIndexDb.buildWhereClause(where);
            sql =
                    "select a.path from directory as a where a._id not in (select distinct pid from directory where " + whereClause +
                            " union select distinct pid from genericview where " + whereClause +
                            " union select distinct pid from imageview where " + whereClause +
                            " union select distinct pid from apkview where " + whereClause +
                            " union select distinct pid from audioview where " + whereClause +
                            " union select distinct pid from textview where " + whereClause +
                            " union select distinct pid from videoview where " + whereClause +
                            " union select distinct pid from encryptview where " + whereClause +
                            " union select distinct pid from zipview where " + whereClause +
                            ") AND " + whereClause;
        }
        return sql;
    }

    public GroupResult getEmptyFoldersQuickly(String where) {
        Logger.e(TAG, "getEmptyFoldersQuickly");
        long start = System.currentTimeMillis();

        // Keeps at most two empty folders that still exist on disk as a preview. The reported
        // number comes from executeCount, not from the size of results.
        final List<FileItem> results = new ArrayList<>(2);
        final FileIndexDb.CursorCallback callback = new FileIndexDb.CursorCallback() {
            @Override
            public void onRow(Cursor c) {
                if (results.size() < 2) {
                    String filePath = c.getString(0);
                    if (!fileExists(filePath)) return;
                    FilePath file = new FilePath(filePath);
                    results.add(file);
                }
            }
            @Override
            public void onFinish(Cursor c) {}
        };
        final String sql = buildEmptyFolderSql(where);
        int numberOfFolders = database.executeCount(callback, sql, new String[0]);
        Logger.e(TAG, "empty folder top 2, number:" + numberOfFolders + "|" + (System.currentTimeMillis() - start));

        return new GroupResult(results, numberOfFolders, 0, 0);
    }

    /**
     * Like getEmptyFoldersQuickly, but collects every empty folder that still exists on disk.
     */
    @Deprecated
    public GroupResult getEmptyFolders(String where) {
        Logger.e(TAG, "getEmptyFolders");
        long start = System.currentTimeMillis();

        final List<FileItem> results = new ArrayList<>();
        final FileIndexDb.CursorCallback callback = new FileIndexDb.CursorCallback() {
            @Override
            public void onRow(Cursor c) {
                String filePath = c.getString(0);
                if (!fileExists(filePath)) return;

                FilePath file = new FilePath(filePath);
                results.add(file);
            }
            @Override
            public void onFinish(Cursor c) {}
        };
        final String sql = buildEmptyFolderSql(where);
        int numberOfFolders = database.executeCount(callback, sql, new String[0]);
        Logger.e(TAG, "all empty folders number:" + numberOfFolders + "|" + (System.currentTimeMillis() - start));

        return new GroupResult(results, numberOfFolders, 0, 0);
    }

    /**
     * Groups the files found under the given path by the category whose name filters match them.
     */
    public final Map<VirtualFile, List<FileItem>> getFilesInApp(String where) {
        Logger.e(TAG, "getFilesInApp:" + where);
        Map<VirtualFile, List<FileItem>> result = new HashMap<VirtualFile, List<FileItem>>();

        // Invalid paths return an empty map without touching the database.
        if (!PathUtils.isValidPath(where)) return result;

        FileQuery criteria = buildCriteria(where);
        // Restricts the query to app files before reading every match in the detail mode,
        // unsorted.
        criteria.setAppOnly(true);
        GroupResult group = queryDetailList(criteria, null);
        Map<VirtualFile, List<String>> rules = CategoryRules.getCategoryFilters();

        List<FileItem> filterAppData = group.getFiles();
        for (FileItem file : filterAppData) {
            String name = file.getName();
            // Files without a name cannot be matched against filters and are skipped.
            if (TextUtils.isEmpty(name)) continue;

            boolean matched = false;
            for (Map.Entry<VirtualFile, List<String>> entry : rules.entrySet()) {
                VirtualFile category = entry.getKey();
                List<String> filters = entry.getValue();

                // Rule entries with a null category or null filter list are skipped.
                if (filters == null || category == null) continue;

                for (String filter : filters) {
                    if (PathUtils.matchesName(filter, name)) {
                        List<FileItem> files = result.get(category);
                        if (files == null) {
                            files = new ArrayList<FileItem>();
                            result.put(category, files);
                        }
                        files.add(file);
                        matched = true;
                        break;
                    }
                    if (matched) break;
                }
            }
        }

        return result;
    }

    public final GroupResult getAllFilesQuickly(String where) {
        Logger.e(TAG, "getAllFilesQuickly:" + where);
        // Invalid paths return an empty GroupResult without building a query.
        if (!PathUtils.isValidPath(where)) {
            return new GroupResult();
        }

        FileQuery criteria = buildCriteria(where);
        criteria.setOrder(1);
        return queryOverview(criteria, sizeComparator);
    }

    public final GroupResult getAllFiles(String where) {
        Logger.e(TAG, "getAllFiles:" + where);
        if (!PathUtils.isValidPath(where)) {
            return new GroupResult();
        }

        FileQuery criteria = buildCriteria(where);
        criteria.setOrder(1);
        return queryDetailList(criteria, sizeComparator);
    }


    /**
     * 查找文件
     */
    private List<FileItem> searchFiles(FileQuery criteria) {
        // Offset 0 with limit 0 means no range, so every match is returned.
        return searchFilesInRange(criteria, 0, 0);
    }

    /**
     * 查找给定范围内的文件
     */
    private List<FileItem> searchFilesInRange(FileQuery criteria, int offset, int limit) {
        // A negative offset or limit, or a null query, yields an empty list.
        if (offset < 0 || limit < 0 || criteria == null) return Collections.emptyList();

        long start = System.currentTimeMillis();

        String where = criteria.getPath();
        Logger.e(TAG, "search where: " + where);

        String nameFilter = criteria.getNameFilter();
        // Example: offset 20 with limit 10 gives the range "20, 10". Offset 0 with limit 0 passes
        // null instead of a range.
        String range = (offset == 0 && limit == 0) ? null : (offset + ", " + limit);
        String extFilter = criteria.getExtensionFilter();
        List<Integer> categories = criteria.getCategories();

        // Categories are queried in the order they were added, and each appends its rows to this
        // shared list.
        List<FileItem> moreResults = new LinkedList<FileItem>();
        for (Integer category : categories) {
            collectFiles(category, where, extFilter, nameFilter, range, moreResults);
        }

        Logger.e(TAG, "search: " + (System.currentTimeMillis() - start) + " ms/" + moreResults.size());
        return moreResults;
    }

    private void collectFiles(int categoryId, String where, String extFilter,
            String nameFilter, String range, final List<FileItem> moreResults) {
        // Category ids missing from viewTableNames produce no rows.
        String tableName = viewTableNames.get(Integer.valueOf(categoryId));
        if (tableName == null) return;

        final FileIndexDb.CursorCallback callback = new FileIndexDb.CursorCallback() {
            @Override
            public void onRow(Cursor c) {
                // Joins column 0 (path) and column 1 (name) to form the full file path checked on
                // disk.
                String filePath = c.getString(0) + c.getString(1);
                if (ExcludeList.isExcluded(filePath)) return;

                File file = new File(filePath);
                // Index rows whose file has been deleted are logged and dropped rather than
                // returned.
                if (!file.exists()) {
                    Logger.e(TAG, "物理文件已经被删除:" + filePath);
                    return;
                }

                // skip entries indexed as empty whose file is no longer empty
                long size = c.getLong(3);
                if (size == 0 && file.length() > 0) {
                    return;
                }

                LocalFile fileEntry = new LocalFile(file);
                moreResults.add(fileEntry);
            }

            @Override
            public void onFinish(Cursor c) {
            }
        };
        // Column order matters: the callback reads path at 0, name at 1 and size at 3 by index.
        String[] projection = new String[]{
                "path",
                "name",
                "filetype",
                "size",
                "lastmodified",
        };
        database.queryFiles(callback, tableName, projection, where, extFilter, nameFilter, range);
    }

    /**
     * Maps a path to a category id with the same test order as buildCriteria. Paths matching no
     * category fall back to 100, the generic view.
     */
    public int getCategoryId(String filePath) {
        int categoryId;

        if (PathUtils.isImagePath(filePath) || PathUtils.isPhotoPath(filePath)) {
            categoryId = 1;
        } else if (PathUtils.isMusicPath(filePath)) {
            categoryId = 2;
        } else if (PathUtils.isVideoPath(filePath)) {
            categoryId = 3;
        } else if (PathUtils.isDocumentPath(filePath)) {
            categoryId = 4;
        } else if (PathUtils.isType37Path(filePath)) {
            categoryId = 5;
        } else if (PathUtils.isType34Path(filePath)) {
            categoryId = 7;
        } else if (PathUtils.isType9AltPath(filePath)) {
            categoryId = 6;
        } else {
            categoryId = 100;
        }

        return categoryId;
    }

    /**
     * Reads one category with no path, extension or name filter. Each file is wrapped in its own
     * ScanResult holding no directories, a single FileResult, and the file's size as the total.
     */
    public List<ScanResult> getTopFiles(int categoryId, int offset, int limit) {
        // Same range rule as searchFilesInRange: offset 0 with limit 0 reads every row.
        String range = (offset == 0 && limit == 0) ? null : (offset + ", " + limit);
        List<FileItem> files = new LinkedList<FileItem>();
        collectFiles(categoryId, null, null, null, range, files);

        if (files.isEmpty()) {
            return Collections.emptyList();
        }

        List<ScanResult> overviewItems = new ArrayList<ScanResult>(files.size());
        for (FileItem file : files) {
            FileResult topItem = new FileResult(file.getPath(), file.getSize(), file.getLastModified());
            ScanResult overviewItem = new ScanResult(null, new DirectoryResult[0], new FileResult[]{ topItem }, file.getSize());
            overviewItems.add(overviewItem);
        }

        return overviewItems;
    }
}
