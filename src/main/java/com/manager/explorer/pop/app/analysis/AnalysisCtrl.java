package com.manager.explorer.pop.app.analysis;

import android.os.Handler;
import android.os.Looper;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.util.TypedMap;
import com.manager.explorer.view.AnalysisPage;
import com.manager.fs.util.FileSizeFormatter;
import com.velvatra.exfile.explorer.exmanager.R;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;

import controlfile.AnalysisGroup;
import controlfile.AnalysisResultSet;
import controlfile.BaseCard;
import controlfile.CacheCleaner;
import controlfile.CacheEntry;
import controlfile.DirectoryResultFile;
import controlfile.DirectoryScanner;
import controlfile.DirectoryScanner2;
import controlfile.DuplicateDeleteParam;
import controlfile.DuplicateFinder;
import controlfile.FileIndexDb;
import controlfile.GroupResult;
import controlfile.RemovedEntry;
import controlfile.StorageAnalyzer;
import controlfile.VirtualFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the storage analysis of a folder, a volume or a category and keeps its state for the
 * analysis page: the steps being worked on, whether it runs or has finished, and the result cards
 * (big, new and old files, redundant files, duplicates, folder sizes, files by app). The result
 * screens read each group's files through getResult.
 */
public class AnalysisCtrl {
    /** The steps of an analysis, numbered as the analyzers report them. */
    public static final int TYPE_OVERVIEW = 0;
    public static final int TYPE_LARGE_FILES = 1;
    public static final int TYPE_RECENT_FILES = 2;
    public static final int TYPE_REDUNDANT_FILES = 3;
    public static final int TYPE_FOLDER_SIZES = 6;
    public static final int TYPE_DUPLICATE_FILES = 13;
    /** Steps worked out from the index once the others are done. */
    public static final int TYPE_OLD_FILES = 20;
    public static final int TYPE_APP_FILES = 21;

    /** The groups a result screen asks for. */
    public static final String GROUP_LARGE = "largefile";
    public static final String GROUP_NEW = "newcreate";
    public static final String GROUP_OLD = "longtime";
    public static final String GROUP_REDUNDANT = "redundant";
    public static final String GROUP_DUPLICATE = "duplicate";
    public static final String GROUP_FOLDER_SIZE = "dirsize";
    public static final String GROUP_APP = "appfolder";

    private static final String[] APP_DIRS = {"/Android/data/", "/Android/media/", "/Android/obb/"};

    private static AnalysisCtrl instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<BaseCard> results = new CopyOnWriteArrayList<BaseCard>();
    private final List<AnalysisItem> loadingItems = new ArrayList<AnalysisItem>();
    private final Set<Integer> pendingSteps = new HashSet<Integer>();
    private String currentPath;
    private String appId;
    private String appName;
    private AnalysisListener scene;
    private AnalysisPage page;
    private volatile boolean analyzing;
    private boolean finished;
    /**
     * Bumped by every start and stop, so a run that was overtaken drops what it finds.
     */
    private volatile int runSerial;

    /** The analyzers of the current run. */
    private StorageAnalyzer storageAnalyzer;
    private DirectoryScanner2 walker;
    private DirectoryScanner folderSizes;
    private DuplicateFinder duplicates;

    /**
     * Files deleted from a result screen leave the results of the current run.
     */
    private final CacheCleaner.RemoveListener removeListener = new CacheCleaner.RemoveListener() {
        @Override
        public void onFilesRemoved(List<FileItem> files) {
            dropRemoved(files);
        }
    };

    private final android.content.Context app = FileExplorerApplication.getInstance();

    public static synchronized AnalysisCtrl getInstance() {
        if (instance == null || instance.app != FileExplorerApplication.getInstance()) {
            if (instance != null) {
                instance.stopAnalysis();
            }
            instance = new AnalysisCtrl();
        }
        return instance;
    }

    /**
     * A result card: one group of files the analysis found, with a count and total size.
     */
    public static class ResultCard extends BaseCard {
        public final List<String> files;
        public final long totalSize;
        /** The group the card opens, such as "largefile". */
        public final String group;

        ResultCard(int type, String group, String title, String path, List<String> files, long totalSize) {
            super("file", String.valueOf(type));
            this.group = group;
            this.title = title;
            this.files = files;
            this.totalSize = totalSize;
            this.subtitle = files.size() + " / " + FileSizeFormatter.formatSize(totalSize);
            setPath(path);
            setType(type);
        }
    }

    /**
     * Opens the analysis page on the path in the main window; from names where it was asked for.
     */
    public void analyze(String path, AnalysisListener listener, String from) {
        FileExplorerActivity explorer = FileExplorerActivity.getInstance();
        if (explorer == null || path == null) {
            return;
        }
        TypedMap args = new TypedMap();
        args.put("path", path);
        args.put("scene", listener);
        args.put("openFrom", from);
        explorer.openPath("analysis://", args);
    }

    public void analyze(String path, AnalysisListener listener) {
        analyze(path, listener, "");
    }

    public void register(AnalysisPage page) {
        this.page = page;
    }

    /**
     * The page goes away; a running walk goes on and keeps its results for the next page.
     */
    public void release() {
        this.page = null;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public boolean isAnalyzing() {
        return analyzing;
    }

    public boolean isFinished() {
        return finished;
    }

    public CopyOnWriteArrayList<BaseCard> getResults() {
        return results;
    }

    public List<AnalysisItem> getLoadingItems() {
        return new ArrayList<AnalysisItem>(loadingItems);
    }

    public void trackEvent(boolean result, String name) {
        StatisticsManager.getInstance().logEvent(result ? "analysis_result" : "analysis_entry", name);
    }

    public void switchCategory(String path, AnalysisListener listener) {
        startAnalysis(path, null, null, listener);
    }

    /**
     * Walks the folder again for fresh results.
     */
    public void refreshResults() {
        if (currentPath != null && !analyzing) {
            startAnalysis(currentPath, appId, appName, scene);
        }
    }

    public void stopAnalysis() {
        runSerial++;
        analyzing = false;
        stopEngine();
    }

    private synchronized void stopEngine() {
        if (storageAnalyzer != null) {
            storageAnalyzer.cancel();
        }
        if (walker != null) {
            walker.cancel();
        }
        if (duplicates != null) {
            duplicates.cancel();
        }
        CacheCleaner.getInstance().removeRemoveListener(removeListener);
    }

    public void reset() {
        stopAnalysis();
        currentPath = null;
        finished = false;
        results.clear();
        loadingItems.clear();
        synchronized (this) {
            pendingSteps.clear();
            storageAnalyzer = null;
            walker = null;
            folderSizes = null;
            duplicates = null;
        }
    }

    /**
     * Starts the analysis of path off the UI thread: the app's scan fills the file index, then the
     * analyzers run on it (big, new, redundant files and the overview) while a walk of a local
     * folder measures the folder sizes and finds duplicates. The page shows the steps at once and
     * the result cards once all are done.
     */
    public void startAnalysis(final String path, String appId, String appName, AnalysisListener listener) {
        reset();
        if (path == null) {
            return;
        }
        this.currentPath = path;
        this.appId = appId;
        this.appName = appName;
        this.scene = listener;
        this.analyzing = true;
        final int serial = ++runSerial;
        final boolean local = PathUtils.isLocalPath(path);
        android.content.Context context = FileExplorerApplication.getInstance();
        addStep(TYPE_LARGE_FILES, context.getString(R.string.analysis_ctrl_large_files), path);
        addStep(TYPE_RECENT_FILES, context.getString(R.string.analysis_ctrl_recent_files), path);
        addStep(TYPE_REDUNDANT_FILES, context.getString(R.string.analysis_ctrl_redundant_files), path);
        addStep(TYPE_OVERVIEW, context.getString(R.string.analysis_ctrl_overview), path);
        if (local) {
            addStep(TYPE_FOLDER_SIZES, context.getString(R.string.analysis_ctrl_folder_sizes), path);
            addStep(TYPE_DUPLICATE_FILES, context.getString(R.string.analysis_ctrl_duplicate_files), path);
        }
        if (page != null) {
            page.showLoading();
        }
        if (listener != null) {
            listener.onStart(Collections.singletonList(path));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> roots = local ? Collections.singletonList(PathUtils.normalizePath(path)) : PathUtils.getStorageRoots();
                for (String root : roots) {
                    FileIndexDb.getInstance().index(root);
                }
                startEngine(path, local, serial);
            }
        }, "analysis").start();
    }

    private void addStep(int type, String title, String path) {
        loadingItems.add(new AnalysisItem(type, title, path));
        synchronized (this) {
            pendingSteps.add(type);
        }
    }

    private void startEngine(final String path, boolean local, final int serial) {
        CacheCleaner.ResultCallback callback = new CacheCleaner.ResultCallback() {
            @Override
            public void onResult(String root, int id, boolean failed) {
                onStepDone(id, serial);
            }
        };
        StorageAnalyzer analyzer;
        DirectoryScanner2 scanner = null;
        synchronized (this) {
            if (serial != runSerial) {
                return;
            }
            analyzer = storageAnalyzer = new StorageAnalyzer(path, callback);
            if (local) {
                scanner = walker = new DirectoryScanner2(path);
                folderSizes = new DirectoryScanner(path, callback);
                duplicates = new DuplicateFinder(path, callback);
                walker.addListener(folderSizes);
                walker.addListener(duplicates);
            }
            CacheCleaner.getInstance().addRemoveListener(removeListener);
        }
        analyzer.start();
        if (local) {
            scanner.startScan(Collections.singletonList(path));
        }
    }

    private void onStepDone(final int id, final int serial) {
        final boolean allDone;
        synchronized (this) {
            if (serial != runSerial || !pendingSteps.remove(id)) {
                return;
            }
            allDone = pendingSteps.isEmpty();
        }
        // The cards are worked out on this background thread; only the page is touched on the UI.
        final List<BaseCard> cards = allDone ? buildCards(serial) : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (serial != runSerial) {
                    return;
                }
                for (AnalysisItem item : loadingItems) {
                    if (item.type == id) {
                        item.finished = true;
                    }
                }
                if (page != null) {
                    page.updateItem(id, null);
                }
                if (cards == null) {
                    return;
                }
                results.addAll(cards);
                analyzing = false;
                finished = true;
                if (page != null) {
                    page.showResult(true);
                }
                if (scene != null) {
                    scene.finish();
                }
            }
        });
    }

    private List<BaseCard> buildCards(int serial) {
        android.content.Context context = FileExplorerApplication.getInstance();
        List<BaseCard> cards = new ArrayList<BaseCard>();
        String path = currentPath;
        addCard(cards, TYPE_LARGE_FILES, GROUP_LARGE, context.getString(R.string.analysis_ctrl_large_files), path, serial);
        addCard(cards, TYPE_RECENT_FILES, GROUP_NEW, context.getString(R.string.analysis_ctrl_recent_files), path, serial);
        addCard(cards, TYPE_OLD_FILES, GROUP_OLD, context.getString(R.string.analysis_ctrl_old_files), path, serial);
        addCard(cards, TYPE_REDUNDANT_FILES, GROUP_REDUNDANT, context.getString(R.string.analysis_ctrl_redundant_files), path, serial);
        if (duplicates != null) {
            addCard(cards, TYPE_DUPLICATE_FILES, GROUP_DUPLICATE, context.getString(R.string.analysis_ctrl_duplicate_files), path, serial);
            addCard(cards, TYPE_FOLDER_SIZES, GROUP_FOLDER_SIZE, context.getString(R.string.analysis_ctrl_folder_sizes), path, serial);
            addCard(cards, TYPE_APP_FILES, GROUP_APP, context.getString(R.string.analysis_ctrl_app_files), path, serial);
        }
        return cards;
    }

    private void addCard(List<BaseCard> cards, int type, String group, String title, String path, int serial) {
        GroupResult result = getInstance().computeResult(path, group);
        if (result == null || serial != runSerial) {
            return;
        }
        List<String> files = new ArrayList<String>();
        long size = 0;
        for (FileItem file : getFiles(group, result, type)) {
            files.add(file.getPath());
            size += file.getSize();
        }
        cards.add(new ResultCard(type, group, title, path, files, size));
    }

    /**
     * The result of one group of the analysis of path: "largefile", "newcreate", "longtime",
     * "redundant" (a MapGroupResult by kind), "duplicate" (a ListGroupResult, one list per set of
     * equal files), "dirsize" (the folders and files of path with their sizes) or "appfolder" (an
     * AnalysisResultSet, one folder per app). Null when path is not the analysed one or the
     * analysis has not got that far. It may wait for the walk of the folder to end.
     */
    public static GroupResult getResult(String path, String group, int id) {
        AnalysisCtrl ctrl = getInstance();
        if (group == null || group.length() == 0) {
            group = groupOf(id);
        }
        String current = ctrl.currentPath;
        if (path != null && current != null
                && !PathUtils.normalizePath(path).equals(PathUtils.normalizePath(current))) {
            return null;
        }
        return ctrl.computeResult(current, group);
    }

    /**
     * The files of a group's result as one list: every set of duplicates, every kind of redundant
     * file, every app's files one after another.
     */
    public static List<FileItem> getFiles(String group, GroupResult result, int id) {
        if (result == null) {
            return new ArrayList<FileItem>();
        }
        if (result instanceof AnalysisResultSet) {
            List<FileItem> all = new ArrayList<FileItem>();
            for (GroupResult appFiles : ((AnalysisResultSet) result).getGroups().values()) {
                all.addAll(appFiles.getFiles());
            }
            return all;
        }
        return result.getFiles();
    }

    private static String groupOf(int id) {
        switch (id) {
            case TYPE_LARGE_FILES:
                return GROUP_LARGE;
            case TYPE_RECENT_FILES:
                return GROUP_NEW;
            case TYPE_REDUNDANT_FILES:
                return GROUP_REDUNDANT;
            case TYPE_FOLDER_SIZES:
                return GROUP_FOLDER_SIZE;
            case TYPE_DUPLICATE_FILES:
                return GROUP_DUPLICATE;
            case TYPE_OLD_FILES:
                return GROUP_OLD;
            case TYPE_APP_FILES:
                return GROUP_APP;
            default:
                return null;
        }
    }

    private GroupResult computeResult(String path, String group) {
        StorageAnalyzer analyzer;
        DirectoryScanner sizes;
        DuplicateFinder dups;
        synchronized (this) {
            analyzer = storageAnalyzer;
            sizes = folderSizes;
            dups = duplicates;
        }
        if (analyzer == null || path == null || group == null) {
            return null;
        }
        GroupResult result;
        if (GROUP_LARGE.equals(group)) {
            result = analyzer.getBigFilesRaw(path);
        } else if (GROUP_NEW.equals(group)) {
            result = analyzer.getNewFilesRaw(path);
        } else if (GROUP_OLD.equals(group)) {
            result = analyzer.getUnusedFilesRaw(path);
        } else if (GROUP_REDUNDANT.equals(group)) {
            result = analyzer.getRedundantFileSet(path);
        } else if (GROUP_DUPLICATE.equals(group)) {
            result = dups == null ? null : dups.getDuplicateResult(path, 0);
        } else if (GROUP_FOLDER_SIZE.equals(group)) {
            result = sizes == null ? null : getFolderSizes(sizes, path);
        } else if (GROUP_APP.equals(group)) {
            result = getAppFiles(analyzer, path);
        } else {
            return null;
        }
        if (result != null) {
            result.setPath(path);
        }
        return result;
    }

    /**
     * The folders and files right in path, largest first, each folder with the size of all below it.
     */
    private GroupResult getFolderSizes(DirectoryScanner sizes, String path) {
        CacheEntry root = sizes.getRootNode(PathUtils.normalizePath(path) + "/");
        if (root == null) {
            return null;
        }
        List<FileItem> children = root.getChildren();
        Collections.sort(children, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem a, FileItem b) {
                return Long.compare(b.getSize(), a.getSize());
            }
        });
        DirectoryResultFile node = (DirectoryResultFile) root;
        return new GroupResult(children, node.getFolderCount(), node.getFileCount(), node.getSize());
    }

    /**
     * The files apps keep below path (in Android/data, Android/media and Android/obb), one group
     * per installed app.
     */
    private GroupResult getAppFiles(StorageAnalyzer analyzer, String path) {
        PackageManager pm = FileExplorerApplication.getInstance().getPackageManager();
        Map<String, List<FileItem>> byPackage = new HashMap<String, List<FileItem>>();
        for (FileItem file : analyzer.getAppFilesRaw(path).getFiles()) {
            String pkg = getOwnerPackage(file.getPath());
            if (pkg == null) {
                continue;
            }
            List<FileItem> files = byPackage.get(pkg);
            if (files == null) {
                files = new ArrayList<FileItem>();
                byPackage.put(pkg, files);
            }
            files.add(file);
        }
        Map<VirtualFile, GroupResult> groups = new LinkedHashMap<VirtualFile, GroupResult>();
        int fileCount = 0;
        long totalSize = 0;
        for (Map.Entry<String, List<FileItem>> entry : byPackage.entrySet()) {
            ApplicationInfo app;
            try {
                app = pm.getApplicationInfo(entry.getKey(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            long size = 0;
            for (FileItem file : entry.getValue()) {
                size += file.getSize();
            }
            AnalysisGroup group = new AnalysisGroup(app);
            group.files.addAll(entry.getValue());
            group.setSize(size);
            GroupResult appResult = new GroupResult(entry.getValue(), 0, entry.getValue().size(), size);
            appResult.setPath(group.getPath());
            groups.put(group, appResult);
            fileCount += entry.getValue().size();
            totalSize += size;
        }
        return new AnalysisResultSet(groups, groups.size(), fileCount, totalSize);
    }

    /**
     * The package whose app folder holds the file: ".../Android/media/com.example/x" gives
     * "com.example".
     */
    private static String getOwnerPackage(String path) {
        for (String dir : APP_DIRS) {
            int i = path.indexOf(dir);
            if (i >= 0) {
                String rest = path.substring(i + dir.length());
                int slash = rest.indexOf('/');
                return slash > 0 ? rest.substring(0, slash) : null;
            }
        }
        return null;
    }

    /**
     * Deleted files leave the duplicates and the folder sizes; the other groups read the index
     * again and skip files no longer on disk.
     */
    private void dropRemoved(List<FileItem> files) {
        DirectoryScanner sizes;
        DuplicateFinder dups;
        StorageAnalyzer analyzer;
        synchronized (this) {
            sizes = folderSizes;
            dups = duplicates;
            analyzer = storageAnalyzer;
        }
        List<DuplicateDeleteParam> params = new ArrayList<DuplicateDeleteParam>();
        List<RemovedEntry> entries = new ArrayList<RemovedEntry>();
        for (FileItem file : files) {
            params.add(new DuplicateDeleteParam(file.getPath(), file.getSize()));
            entries.add(new RemovedEntry(file.getPath(), file.getSize(),
                    file.getFileType().isDirectory(), file.getFileType().isDirectory() ? 0 : 1, 0));
        }
        if (analyzer != null) {
            analyzer.addSpecialFiles(files);
        }
        if (dups != null) {
            dups.deleteDuplicates(params);
        }
        if (sizes != null) {
            sizes.removeItems(entries);
        }
    }
}
