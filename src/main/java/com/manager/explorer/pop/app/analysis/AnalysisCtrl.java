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

import controlfile.BaseCard;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the storage analysis of a folder and keeps its state for the analysis page: the steps
 * being worked on, whether it runs or has finished, and the result cards. One walk of the folder
 * finds the large files (10 MiB or more), the files changed in the last 7 days and the empty
 * folders; each finished step becomes a card and is handed to the registered page.
 */
public class AnalysisCtrl {
    public static final int TYPE_LARGE_FILES = 1;
    public static final int TYPE_RECENT_FILES = 2;
    public static final int TYPE_EMPTY_FOLDERS = 3;

    private static final long LARGE_FILE_SIZE = 10L * 1024 * 1024;
    private static final long RECENT_TIME = 7L * 24 * 3600 * 1000;

    private static AnalysisCtrl instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<BaseCard> results = new CopyOnWriteArrayList<BaseCard>();
    private final List<AnalysisItem> loadingItems = new ArrayList<AnalysisItem>();
    private String currentPath;
    private String appId;
    private String appName;
    private AnalysisListener scene;
    private AnalysisPage page;
    private volatile boolean analyzing;
    private boolean finished;
    /**
     * Bumped by every start and stop, so a walk that was overtaken drops what it finds.
     */
    private volatile int runSerial;

    public static synchronized AnalysisCtrl getInstance() {
        if (instance == null) {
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

        ResultCard(int type, String title, String path, List<String> files, long totalSize) {
            super("file", String.valueOf(type));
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
    }

    public void reset() {
        stopAnalysis();
        currentPath = null;
        finished = false;
        results.clear();
        loadingItems.clear();
    }

    /**
     * Starts the analysis of path off the UI thread; the page shows the steps at once and the
     * results once all are done.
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
        android.content.Context context = FileExplorerApplication.getInstance();
        loadingItems.add(new AnalysisItem(TYPE_LARGE_FILES, context.getString(R.string.analysis_ctrl_large_files), path));
        loadingItems.add(new AnalysisItem(TYPE_RECENT_FILES, context.getString(R.string.analysis_ctrl_recent_files), path));
        loadingItems.add(new AnalysisItem(TYPE_EMPTY_FOLDERS, context.getString(R.string.analysis_ctrl_empty_folders), path));
        if (page != null) {
            page.showLoading();
        }
        if (listener != null) {
            listener.onStart(Collections.singletonList(path));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> large = new ArrayList<String>();
                final List<String> recent = new ArrayList<String>();
                final List<String> empty = new ArrayList<String>();
                final long[] sizes = new long[2];
                long now = System.currentTimeMillis();
                List<File> pending = new ArrayList<File>();
                pending.add(new File(path));
                while (!pending.isEmpty() && serial == runSerial) {
                    File dir = pending.remove(pending.size() - 1);
                    File[] children = dir.listFiles();
                    if (children == null) {
                        continue;
                    }
                    if (children.length == 0 && !dir.getPath().equals(path)) {
                        empty.add(dir.getPath());
                    }
                    for (File f : children) {
                        if (f.isDirectory()) {
                            pending.add(f);
                        } else {
                            if (f.length() >= LARGE_FILE_SIZE) {
                                large.add(f.getPath());
                                sizes[0] += f.length();
                            }
                            if (now - f.lastModified() <= RECENT_TIME) {
                                recent.add(f.getPath());
                                sizes[1] += f.length();
                            }
                        }
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (serial != runSerial) {
                            return;
                        }
                        stepDone(TYPE_LARGE_FILES, large, sizes[0]);
                        stepDone(TYPE_RECENT_FILES, recent, sizes[1]);
                        stepDone(TYPE_EMPTY_FOLDERS, empty, 0);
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
        }).start();
    }

    private void stepDone(int type, List<String> files, long size) {
        String title = null;
        for (AnalysisItem item : loadingItems) {
            if (item.type == type) {
                item.finished = true;
                title = item.title;
            }
        }
        BaseCard card = new ResultCard(type, title, currentPath, files, size);
        results.add(card);
        if (page != null) {
            page.updateItem(type, card);
        }
    }
}
