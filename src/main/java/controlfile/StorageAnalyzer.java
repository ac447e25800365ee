/*
 * Builds the storage-analysis results for one root path: big, new, unused and redundant files,
 * media grouped by type, files in apps, a summary and a per-category occupancy overview. start
 * submits one background task per result, stores each in a field and reports it to the callback
 * with a code from 0 to 5. While no path has been added through addSpecialFiles, the big, new,
 * redundant and app getters hand back those stored results. Once any path has been added, they
 * drop the stored result and query again, with filterExisting removing special or vanished files
 * and recomputing counts.
 */
package controlfile;

import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Pair;

import com.manager.explorer.util.BackgroundExecutor;
import com.manager.explorer.util.Logger;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;
import com.manager.fs.FilePath;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StorageAnalyzer {
    private static final String TAG = "gm";
    private final String rootPath;
    private final CacheCleaner.ResultCallback callback;
    private final AnalysisReader fileQuery;
    private final StatisticsReader occupancyHelper;
    /**
     * Paths added through addSpecialFiles; a synchronized set, since background tasks and callers
     * on other threads read it while it may grow.
     */
    private final Set<String> specialFiles;

    /**
     * Written by the tasks in start. The big, new, redundant and app getters null theirs once
     * special files exist, while getSummary and getOccupancyOverview return theirs whenever set.
     */
    private GroupResult summaryResult;
    private GroupResult bigFileResult;
    private GroupResult newFileResult;
    private GroupResult redundantResult;
    private GroupResult mediaResult;
    private GroupResult appFileResult;
    private Map<String, GroupResult> overviewCache;

    public StorageAnalyzer(String rootPath, CacheCleaner.ResultCallback callback) {
        this.rootPath = rootPath;
        this.callback = callback;
        this.fileQuery = new AnalysisReader();
        this.occupancyHelper = new StatisticsReader();
        this.specialFiles = Collections.synchronizedSet(new HashSet<String>());
    }

    /**
     * Only closes the two readers; stored results are left as they are.
     */
    public synchronized void cancel() {
        Logger.debug(TAG, "cancel...");
        this.fileQuery.close();
        this.occupancyHelper.close();
    }

    public synchronized void start() {
        Logger.debug(TAG, "start...");
        // One start time is shared by every task, so each logged duration counts from the call to
        // start, not from when that task began.
        final long startTime = System.currentTimeMillis();
        BackgroundExecutor.execute(new Runnable() {
            public void run() {
                // Runs before bigFileResult is stored, so with no special files getBigFiles takes
                // the quick query; the result is then stored and reported as code 1.
                StorageAnalyzer.this.bigFileResult = StorageAnalyzer.this.getBigFiles(StorageAnalyzer.this.rootPath);
                if (StorageAnalyzer.this.callback != null) {
                    StorageAnalyzer.this.callback.onResult(StorageAnalyzer.this.rootPath, 1, false);
                }
                long endTime = System.currentTimeMillis();
                Logger.e(StorageAnalyzer.TAG, "大文件分析完毕！耗时 ms: " + (endTime - startTime));
            }
        });
        BackgroundExecutor.execute(new Runnable() {
            public void run() {
                // Same as the big-file task, for newly created files, reported as code 2.
                StorageAnalyzer.this.newFileResult = StorageAnalyzer.this.getNewFiles(StorageAnalyzer.this.rootPath);
                if (StorageAnalyzer.this.callback != null) {
                    StorageAnalyzer.this.callback.onResult(StorageAnalyzer.this.rootPath, 2, false);
                }
                long endTime = System.currentTimeMillis();
                Logger.e(StorageAnalyzer.TAG, "新文件分析完毕！耗时 ms: " + (endTime - startTime));
            }
        });
        BackgroundExecutor.execute(new Runnable() {
            public void run() {
                // Same pattern for redundant files, reported as code 3.
                StorageAnalyzer.this.redundantResult = StorageAnalyzer.this.getRedundantFiles(StorageAnalyzer.this.rootPath);
                if (StorageAnalyzer.this.callback != null) {
                    StorageAnalyzer.this.callback.onResult(StorageAnalyzer.this.rootPath, 3, false);
                }
                long endTime = System.currentTimeMillis();
                Logger.e(StorageAnalyzer.TAG, "冗余分析完毕！耗时 ms: " + (endTime - startTime));
            }
        });
        // Category roots get a summary (code 0) and, unless the root is an image or photo path,
        // media-by-type (code 4) and app-file (code 5) results. Other roots get only the occupancy
        // overview, also reported as code 0. Tasks for codes 1 to 3 are submitted for every root.
        if (PathUtils.isCategoryPath(this.rootPath)) {
            BackgroundExecutor.execute(new Runnable() {
                public void run() {
                    Pair<Integer, Long> stats;
                    // Image and photo roots take count and size from StorageStats instead of the
                    // statistics reader, with 0 as the first count.
                    if (PathUtils.isImagePath(StorageAnalyzer.this.rootPath) || PathUtils.isPhotoPath(StorageAnalyzer.this.rootPath)) {
                        stats = StorageStats.getStats();
                        StorageAnalyzer.this.summaryResult = new GroupResult(0, ((Integer) stats.first).intValue(), ((Long) stats.second).longValue());
                    } else {
                        StorageAnalyzer.this.summaryResult = StorageAnalyzer.this.getSummary(StorageAnalyzer.this.rootPath);
                    }
                    if (StorageAnalyzer.this.callback != null) {
                        StorageAnalyzer.this.callback.onResult(StorageAnalyzer.this.rootPath, 0, false);
                    }
                    long endTime = System.currentTimeMillis();
                    Logger.e(StorageAnalyzer.TAG, "概要分析完毕！耗时ms: " + (endTime - startTime));
                }
            });
            if (!PathUtils.isImagePath(this.rootPath) && !PathUtils.isPhotoPath(this.rootPath)) {
                BackgroundExecutor.execute(new Runnable() {
                    public void run() {
                        StorageAnalyzer.this.mediaResult = StorageAnalyzer.this.getMediaFiles(StorageAnalyzer.this.rootPath);
                        if (StorageAnalyzer.this.callback != null) {
                            StorageAnalyzer.this.callback.onResult(StorageAnalyzer.this.rootPath, 4, false);
                        }
                        long endTime = System.currentTimeMillis();
                        Logger.e(StorageAnalyzer.TAG, "全部媒体分析完毕！耗时ms: " + (endTime - startTime));
                    }
                });
                BackgroundExecutor.execute(new Runnable() {
                    public void run() {
                        StorageAnalyzer.this.appFileResult = StorageAnalyzer.this.getAppFiles(StorageAnalyzer.this.rootPath);
                        if (StorageAnalyzer.this.callback != null) {
                            StorageAnalyzer.this.callback.onResult(StorageAnalyzer.this.rootPath, 5, false);
                        }
                        long endTime = System.currentTimeMillis();
                        Logger.e(StorageAnalyzer.TAG, "应用内文件分析完毕！耗时 ms: " + (endTime - startTime));
                    }
                });
                return;
            }
            // Returning here keeps category roots from also submitting the occupancy-overview task
            // below.
            return;
        }
        BackgroundExecutor.execute(new Runnable() {
            public void run() {
                StorageAnalyzer.this.overviewCache = StorageAnalyzer.this.getOccupancyOverview(StorageAnalyzer.this.rootPath);
                if (StorageAnalyzer.this.callback != null) {
                    StorageAnalyzer.this.callback.onResult(StorageAnalyzer.this.rootPath, 0, false);
                }
                long endTime = System.currentTimeMillis();
                Logger.e(StorageAnalyzer.TAG, "概要分析完毕！耗时ms: " + (endTime - startTime));
            }
        });
    }

    /**
     * With no special files, returns the stored result or else a quick query. Otherwise the stored
     * result is discarded and the full list is fetched and filtered through getBigFilesRaw.
     */
    public GroupResult getBigFiles(String path) {
        if (this.specialFiles.isEmpty()) {
            return this.bigFileResult != null ? this.bigFileResult : this.fileQuery.getBigFilesQuickly(path);
        }
        this.bigFileResult = null;
        return getBigFilesRaw(path);
    }

    /**
     * Full big-file list, passed through filterExisting only when special files exist.
     */
    public GroupResult getBigFilesRaw(String path) {
        if (this.specialFiles.isEmpty()) {
            return this.fileQuery.getBigFileList(path);
        }
        return filterExisting(this.fileQuery.getBigFileList(path));
    }

    /**
     * Same caching and filtering pattern as getBigFiles, for newly created files.
     */
    public GroupResult getNewFiles(String path) {
        if (this.specialFiles.isEmpty()) {
            return this.newFileResult != null ? this.newFileResult : this.fileQuery.getNewFilesQuickly(path);
        }
        this.newFileResult = null;
        return getNewFilesRaw(path);
    }

    public GroupResult getNewFilesRaw(String path) {
        if (this.specialFiles.isEmpty()) {
            return this.fileQuery.getNewCreatedFileList(path);
        }
        return filterExisting(this.fileQuery.getNewCreatedFileList(path));
    }

    /**
     * Unused-file lookups have no stored result and no special-file filtering.
     */
    public GroupResult getUnusedFiles(String path) {
        return this.fileQuery.getUnmodifiedFilesQuickly(path);
    }

    public GroupResult getUnusedFilesRaw(String path) {
        return this.fileQuery.getUnmodifiedFileList(path);
    }

    /**
     * Copies from sourceList in order until targetList holds two items. E.g. a target holding one
     * item and a source [a, b, c] gains only a; a target already at two gains nothing.
     */
    private void addFilesUpToTwo(List<FileItem> sourceList, List<FileItem> targetList) {
        for (FileItem fileItem : sourceList) {
            if (targetList.size() >= 2) {
                break;
            }
            targetList.add(fileItem);
        }
    }

    /**
     * Returns a preview of at most two items plus totals. With special files present, the stored
     * result is cleared and totals come from getRedundantFileSet. The preview is drawn from its
     * groups in HashMap iteration order, which is unspecified. Otherwise it returns the stored
     * result or builds one from quick queries.
     */
    public GroupResult getRedundantFiles(String path) {
        if (!this.specialFiles.isEmpty()) {
            this.redundantResult = null;
            MapGroupResult redundantFileSet = getRedundantFileSet(path);
            int totalFileCount = redundantFileSet.getFileCount();
            int totalFolderCount = redundantFileSet.getFolderCount();
            long totalSize = redundantFileSet.getTotalSize();
            Map<String, List<FileItem>> groupResultMap = redundantFileSet.getGroups();
            List<FileItem> fileItems = new ArrayList<>(2);
            for (Map.Entry<String, List<FileItem>> entry : groupResultMap.entrySet()) {
                if (fileItems.size() >= 2) {
                    break;
                }
                addFilesUpToTwo(entry.getValue(), fileItems);
            }
            return new GroupResult(fileItems, totalFileCount, totalFolderCount, totalSize);
        } else if (this.redundantResult != null) {
            return this.redundantResult;
        } else {
            // The preview fills from redundant files first, then empty files, then empty folders,
            // each only while fewer than two items are held. Folder counts and sizes add up across
            // the redundant and empty-file results.
            List<FileItem> fileItems = new ArrayList<>(2);
            GroupResult redundantGroupResult = this.fileQuery.getRedundantFilesQuickly(path);
            int totalFolderCount = redundantGroupResult.getFolderCount();
            long totalSize = redundantGroupResult.getTotalSize();
            addFilesUpToTwo(redundantGroupResult.getFiles(), fileItems);
            GroupResult emptyGroupResult = this.fileQuery.getEmptyFilesQuickly(path);
            totalFolderCount += emptyGroupResult.getFolderCount();
            totalSize += emptyGroupResult.getTotalSize();
            if (fileItems.size() < 2) {
                addFilesUpToTwo(emptyGroupResult.getFiles(), fileItems);
            }
            int totalFileCount = 0;
            // The empty-folder query uses the analyzer's own rootPath, not the path argument. It
            // is skipped for category roots, leaving the first count at 0.
            if (!PathUtils.isCategoryPath(this.rootPath)) {
                GroupResult emptyFolderResult = this.fileQuery.getEmptyFoldersQuickly(this.rootPath);
                totalFileCount = emptyFolderResult.getFileCount();
                if (fileItems.size() < 2) {
                    addFilesUpToTwo(emptyFolderResult.getFiles(), fileItems);
                }
            }
            return new GroupResult(fileItems, totalFileCount, totalFolderCount, totalSize);
        }
    }

    public MapGroupResult getRedundantFileSet(String path) {
        int totalFileCount;
        GroupResult fileGroupResult;
        if (this.specialFiles.isEmpty()) {
            fileGroupResult = this.fileQuery.getEmptyFiles(path);
        } else {
            fileGroupResult = filterExisting(this.fileQuery.getEmptyFiles(path));
        }
        Map<String, List<FileItem>> groups = new HashMap<>();
        groups.put("emptyfile://", fileGroupResult.getFiles());
        int totalFolderCount = fileGroupResult.getFolderCount();
        long totalSize = 0;
        if (PathUtils.isCategoryPath(this.rootPath)) {
            totalFileCount = 0;
        } else {
            if (this.specialFiles.isEmpty()) {
                fileGroupResult = this.fileQuery.getRedundantFileList(path, ".tmp");
            } else {
                fileGroupResult = filterExisting(this.fileQuery.getRedundantFileList(path, ".tmp"));
            }
            int folderCount = totalFolderCount + fileGroupResult.getFolderCount();
            totalSize = 0 + fileGroupResult.getTotalSize();
            groups.put("tmp://", fileGroupResult.getFiles());
            if (this.specialFiles.isEmpty()) {
                fileGroupResult = this.fileQuery.getRedundantFileList(path, ".log");
            } else {
                fileGroupResult = filterExisting(this.fileQuery.getRedundantFileList(path, ".log"));
            }
            totalFolderCount = folderCount + fileGroupResult.getFolderCount();
            totalSize += fileGroupResult.getTotalSize();
            groups.put("log://", fileGroupResult.getFiles());
            // The empty-folder list is used as queried, without filterExisting.
            fileGroupResult = this.fileQuery.getEmptyFolders(path);
            totalFileCount = fileGroupResult.getFileCount();
            groups.put("emptyfolder://", fileGroupResult.getFiles());
        }
        return new MapGroupResult(groups, totalFileCount, totalFolderCount, totalSize);
    }

    /**
     * Turns each group key of getMediaByType into one item, so only media types that kept at least
     * one existing file appear; the totals pass through unchanged.
     */
    public final GroupResult getMediaFiles(String path) {
        AnalysisResultSet resultSet = getMediaByType(path);
        Map<VirtualFile, GroupResult> groups = resultSet.getGroups();
        List<FileItem> items = new ArrayList<>(groups.size());
        Iterator<VirtualFile> iterator = groups.keySet().iterator();
        while (iterator.hasNext()) {
            items.add(iterator.next());
        }
        return new GroupResult(items, resultSet.getFileCount(), resultSet.getFolderCount(), resultSet.getTotalSize());
    }

    /**
     * True only for a non-null item whose path is non-empty, not among the special files, and
     * present on disk.
     */
    private boolean isExistingFile(FileItem file) {
        if (file == null) {
            return false;
        }
        String path = file.getPath();
        if (TextUtils.isEmpty(path) || this.specialFiles.contains(path)) {
            return false;
        }
        return new File(path).exists();
    }

    /**
     * For each group from getFilesInApp, keeps only files passing isExistingFile and sums their
     * sizes. A group left with no such file is omitted from the map and adds nothing to the
     * totals. The per-group counts are summed into totalFolderCount, which takes the same argument
     * position as fileCount does in each group's result. E.g. groups with 2 and 3 existing files
     * of 10 and 20 bytes give 5 and 30.
     */
    public final AnalysisResultSet getMediaByType(String path) {
        Map<VirtualFile, List<FileItem>> categorizedFiles = this.fileQuery.getFilesInApp(path);
        Map<VirtualFile, GroupResult> results = new HashMap<>();
        int totalFolderCount = 0;
        long totalSize = 0;
        for (VirtualFile group : categorizedFiles.keySet()) {
            List<FileItem> files = categorizedFiles.get(group);
            List<FileItem> validFiles = new ArrayList<>(files.size());
            int fileCount = 0;
            long groupSize = 0;
            for (FileItem file : files) {
                if (isExistingFile(file)) {
                    fileCount++;
                    groupSize += file.getSize();
                    validFiles.add(file);
                } else {
                    Logger.e(TAG, "skip deleting file: " + path);
                }
            }
            if (!validFiles.isEmpty()) {
                results.put(group, new GroupResult(validFiles, 0, fileCount, groupSize));
            }
            totalFolderCount += fileCount;
            totalSize += groupSize;
        }
        return new AnalysisResultSet(results, 0, totalFolderCount, totalSize);
    }

    /**
     * Same caching as getBigFiles. When special files exist, the list from getAppFilesRaw, already
     * filtered there, goes through filterExisting again.
     */
    public final GroupResult getAppFiles(String path) {
        if (this.specialFiles.isEmpty()) {
            return this.appFileResult != null ? this.appFileResult : this.fileQuery.getAllFilesQuickly(path);
        }
        this.appFileResult = null;
        return filterExisting(getAppFilesRaw(path));
    }

    public final GroupResult getAppFilesRaw(String path) {
        if (this.specialFiles.isEmpty()) {
            return this.fileQuery.getAllFiles(path);
        }
        return filterExisting(this.fileQuery.getAllFiles(path));
    }

    /**
     * Returns the stored summary if set, and an empty result for an empty path. Otherwise the
     * statistics type is picked by path kind, checked in order: music (2), image or photo (1),
     * video (3), document (4), then isType9AltPath (6), with generic stats as the fallback. Only
     * the count and size are kept, and the first count is 0.
     */
    public GroupResult getSummary(String path) {
        if (this.summaryResult != null) {
            return this.summaryResult;
        }
        if (TextUtils.isEmpty(path)) {
            return new GroupResult(0L);
        }
        Pair<Integer, Long> statsPair;
        if (PathUtils.isMusicPath(path)) {
            statsPair = this.occupancyHelper.statsForType(2);
        } else if (PathUtils.isImagePath(path) || PathUtils.isPhotoPath(path)) {
            statsPair = this.occupancyHelper.statsForType(1);
        } else if (PathUtils.isVideoPath(path)) {
            statsPair = this.occupancyHelper.statsForType(3);
        } else if (PathUtils.isDocumentPath(path)) {
            statsPair = this.occupancyHelper.statsForType(4);
        } else if (PathUtils.isType9AltPath(path)) {
            statsPair = this.occupancyHelper.statsForType(6);
        } else {
            statsPair = this.occupancyHelper.getGenericStats();
        }
        return new GroupResult(0, ((Integer) statsPair.first).intValue(), ((Long) statsPair.second).longValue());
    }

    public Map<String, GroupResult> getOccupancyOverview(String path) {
        if (this.overviewCache != null) {
            return this.overviewCache;
        }
        long startTime = System.currentTimeMillis();
        HashMap<String, GroupResult> overviewMap = new HashMap<>();
        Map<String, Pair<Integer, Long>> statsMap = this.occupancyHelper.getAllStatistics(buildWhereClause(path));
        long mediaSize = 0;
        for (Map.Entry<String, Pair<Integer, Long>> entry : statsMap.entrySet()) {
            String category = entry.getKey();
            Pair<Integer, Long> statsPair = entry.getValue();
            if (category.equals("file://") || category.equals("cmpn://") || category.equals("encrypt://")) {
                // The three excluded categories get no entry of their own and add nothing to
                // mediaSize.
                long otherSize = ((Long) statsPair.second).longValue();
            } else {
                mediaSize += ((Long) statsPair.second).longValue();
                overviewMap.put(category, new GroupResult(0, ((Integer) statsPair.first).intValue(), ((Long) statsPair.second).longValue()));
                Logger.e(TAG, "getAllOccupancyOverview: " + category + ", size|" + statsPair.second);
            }
        }
        long filesystemOccupancy;
        // For the all-volumes path, occupancy is summed over every path from ExcludeList.getPaths;
        // otherwise only the given path's filesystem is measured.
        if (!PathUtils.isAllPath(path)) {
            filesystemOccupancy = StatisticsReader.getFilesystemOccupancy(path);
            Logger.e(TAG, "getAllOccupancyOverview: mediaSize|" + mediaSize + ", occupancy|" + filesystemOccupancy);
        } else {
            filesystemOccupancy = 0;
            for (String volumePath : ExcludeList.getPaths()) {
                filesystemOccupancy += StatisticsReader.getFilesystemOccupancy(volumePath);
                Logger.e(TAG, "getAllOccupancyOverview: mediaSize|" + mediaSize + ", occupancy|" + filesystemOccupancy);
            }
        }
        long otherSize = filesystemOccupancy == 0 ? 0 : filesystemOccupancy - mediaSize;
        overviewMap.put("file://", new GroupResult(otherSize));
        // With fewer than six entries, any of these five categories still absent gets a zero
        // entry. With six or more entries nothing is filled, even if one of the five is missing.
        if (overviewMap.size() < 6) {
            String[] fillCategories = new String[]{"pic://", "video://", "music://", "book://", "apk://"};
            for (String fillCategory : fillCategories) {
                if (overviewMap.get(fillCategory) == null) {
                    overviewMap.put(fillCategory, new GroupResult(0L));
                }
            }
        }
        long endTime = System.currentTimeMillis();
        Logger.e(TAG, "getAllOccupancyOverview: " + (endTime - startTime) + " ms");
        return overviewMap;
    }

    /**
     * Adds each item's path; null or empty lists are ignored. Once the set is non-empty, the big,
     * new, redundant and app getters stop returning stored results.
     */
    public void addSpecialFiles(List<FileItem> fileItems) {
        if (fileItems != null && !fileItems.isEmpty()) {
            for (FileItem fileItem : fileItems) {
                this.specialFiles.add(fileItem.getPath());
            }
        }
    }

    /**
     * Drops items whose path is a special file or no longer exists, removing them from the list
     * returned by getFiles. Counts are then rebuilt: FilePath items count as folders, and other
     * items count as files whose on-disk length is added to the size. Items with an empty path
     * stay in the list but are not counted. An input with an empty list is returned unchanged.
     */
    private GroupResult filterExisting(GroupResult groupResult) {
        List<FileItem> items = groupResult.getFiles();
        if (items.isEmpty()) {
            return groupResult;
        }
        List<FileItem> invalidFiles = new ArrayList<>(this.specialFiles.size());
        long totalSize = 0;
        int folderCount = 0;
        int fileCount = 0;
        for (FileItem item : items) {
            String path = item.getPath();
            if (!TextUtils.isEmpty(path)) {
                if (this.specialFiles.contains(path)) {
                    Logger.e(TAG, "skip special file: " + path);
                    invalidFiles.add(item);
                } else {
                    File file = new File(path);
                    if (!file.exists()) {
                        Logger.e(TAG, "skip noexist file: " + item.getPath());
                        invalidFiles.add(item);
                    } else if (item instanceof FilePath) {
                        folderCount++;
                    } else {
                        fileCount++;
                        totalSize += file.length();
                    }
                }
            }
        }
        items.removeAll(invalidFiles);
        return new GroupResult(items, folderCount, fileCount, totalSize);
    }

    private String buildWhereClause(String rootPath) {
        if (TextUtils.isEmpty(rootPath)) {
            return null;
        }
        String normalizedPath = PathUtils.normalizePath(rootPath);
        if (PathUtils.isAllPath(normalizedPath)) {
            return null;
        }
        if (!PathUtils.isLocalPath(normalizedPath)) {
            if (normalizedPath.startsWith("file://")) {
                normalizedPath = PathUtils.normalizePath(normalizedPath.substring("file://".length()));
            } else {
                normalizedPath = null;
            }
        }
        String whereClause = null;
        if (!TextUtils.isEmpty(normalizedPath)) {
            // The slash puts the folder's own path and siblings such as "/sdcard/DCIM-x" below the
            // lower bound, since '-' and '.' sort before '/'.
            if (!normalizedPath.endsWith("/")) {
                normalizedPath = normalizedPath + "/";
            }
            StringBuilder builder = new StringBuilder();
            // sqlEscapeString quotes each value, so "/sdcard/DCIM/" gives path>='/sdcard/DCIM/'
            // AND path<'/sdcard/DCIM/'. The upper bound is then rewritten to '/sdcard/DCIM0', '0'
            // being the character right after '/', which leaves siblings such as "/sdcard/DCIM2"
            // outside the range.
            builder.append("path").append(">=").append(DatabaseUtils.sqlEscapeString(normalizedPath)).append(" AND ").append("path").append("<").append(DatabaseUtils.sqlEscapeString(normalizedPath));
            // Upper bound: swap the trailing "/'" for "0'" so the range covers every path below the folder
            builder.deleteCharAt(builder.length() - 1);
            builder.deleteCharAt(builder.length() - 1);
            builder.append("0'");
            whereClause = builder.toString();
        }
        Logger.e(TAG, "buildWhere: " + whereClause);
        return whereClause;
    }
}
