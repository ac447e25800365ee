package com.manager.explorer.pop.app.log;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.manager.explorer.biz.cards.cardfactory.CardFeedManager;
import com.manager.explorer.biz.cards.cardfactory.CmsCardChangeListener;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.util.BackgroundExecutor;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;
import com.manager.fs.impl.local.LocalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import controlfile.CmsCardData;
import controlfile.FileEntity;
import controlfile.FileQuery;
import controlfile.FileQueryManager;
import controlfile.HomeAdapter;
import controlfile.LogCardAdapter;
import controlfile.RateHelper;

/**
 * The recent files list: the app's records of new files from the last days, grouped by folder
 * and day, newest first, with the cards of a feed mixed in. On a RecyclerView that already shows
 * a HomeAdapter the list becomes that adapter's content; otherwise it is the RecyclerView's
 * adapter.
 */
public class LogListController implements CardFeedManager.FeedListener {

    /**
     * Told of the list's loads and scrolls; a listener takes the events it needs.
     */
    public interface LogListListener {
        /**
         * The list was filled; pausedBefore tells whether it was paused since it last showed.
         */
        default void onLogShown(boolean pausedBefore) {
        }

        /**
         * The user scrolled the list and let it rest: direction is the sign of the last move,
         * total the distance scrolled so far in pixels.
         */
        default void onLogScrolled(int direction, int total) {
        }

        /**
         * loadData started; showRefreshing is true for a forced reload (a pull to refresh).
         */
        default void onLoadStart(boolean showRefreshing) {
        }

        /**
         * loadData ended with itemCount entries shown, newCount of their files new since the
         * list was last seen.
         */
        default void onLoadFinished(int itemCount, int newCount) {
        }
    }

    /**
     * Filter modes: none, by file type (setFileTypeFilter), by APK source (setApkFromFilter).
     */
    public static final int FILTER_NONE = 0;
    public static final int FILTER_FILE_TYPE = 1;
    public static final int FILTER_APK_FROM = 2;

    /**
     * How far back the list goes.
     */
    private static final long RANGE_MS = 7L * 24 * 60 * 60 * 1000;
    private static final String PREFS_NAME = "home_log";
    private static final String KEY_SEEN_TIME = "seen_time";

    private final Activity activity;
    private final RecyclerView recyclerView;
    private final LogCardAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<CmsCardChangeListener> cardListeners = new ArrayList<CmsCardChangeListener>();
    private final RecyclerView.OnScrollListener scrollListener;

    private List<LogEntry> entries = new ArrayList<LogEntry>();
    private List<CmsCardData> cards = new ArrayList<CmsCardData>();
    private LogListListener listener;
    private String feedKey;
    private boolean loaded;
    private boolean visible = true;
    private boolean paused;
    private boolean destroyed;
    private int loadSerial;
    private boolean forceReload;
    private boolean showCards = true;
    private int filterMode = FILTER_NONE;
    private Map<Integer, Integer> fileTypeFilter = new HashMap<Integer, Integer>();
    private List<String> apkFromFilter;
    private int newCount;

    public LogListController(Activity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        adapter = new LogCardAdapter(activity);
        RecyclerView.Adapter host = recyclerView.getAdapter();
        if (host instanceof HomeAdapter) {
            ((HomeAdapter) host).setContentAdapter(adapter);
            adapter.setAdapter(host);
        } else {
            if (recyclerView.getLayoutManager() == null) {
                recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
            }
            recyclerView.setAdapter(adapter);
        }
        scrollListener = new RecyclerView.OnScrollListener() {
            private int lastDy;
            private int total;

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (dy != 0) {
                    lastDy = dy;
                    total += Math.abs(dy);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastDy != 0 && listener != null && visible) {
                    listener.onLogScrolled(lastDy > 0 ? 1 : -1, total);
                    lastDy = 0;
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void setListener(LogListListener listener) {
        this.listener = listener;
    }

    /**
     * The listener gets the feed's cards from now on, and at once the ones already loaded.
     */
    public void addCardListener(CmsCardChangeListener l) {
        cardListeners.add(l);
        if (visible && !cards.isEmpty()) {
            l.onCardsChanged(adapter, cards);
        }
    }

    /**
     * Fills the list: the cards of the feed and the recent files. Without reload, a list already
     * filled only shows again.
     */
    public void load(String feedKey, boolean reload) {
        if (this.feedKey != null && !this.feedKey.equals(feedKey)) {
            CardFeedManager.getInstance().removeListener(this.feedKey, this);
        }
        this.feedKey = feedKey;
        CardFeedManager feeds = CardFeedManager.getInstance();
        feeds.addListener(feedKey, this);
        List<CmsCardData> loadedCards = feeds.getCards(feedKey);
        if (loadedCards != null) {
            onFeedChanged(feedKey, loadedCards);
        }
        if (reload || !loaded) {
            loadEntries();
        } else {
            showEntries();
            if (listener != null) {
                listener.onLoadFinished(entries.size(), newCount);
            }
        }
    }

    /**
     * The feed of cards the list shows (with show false, none are shown).
     */
    public void setAdConfig(String feedKey, boolean show) {
        if (this.feedKey != null && !this.feedKey.equals(feedKey)) {
            CardFeedManager.getInstance().removeListener(this.feedKey, this);
        }
        this.feedKey = feedKey;
        this.showCards = show;
    }

    /**
     * Fills the list with the feed set by setAdConfig; the listener hears when it starts and ends.
     * Without reload (or a forced reload), a list already filled only shows again.
     */
    public void loadData(boolean reload) {
        boolean forced = forceReload;
        forceReload = false;
        if (listener != null) {
            listener.onLoadStart(forced);
        }
        load(feedKey == null ? "lib_log" : feedKey, reload || forced);
    }

    /**
     * The next loadData reads the records again, as a pull to refresh does.
     */
    public void setForceReload(boolean forceReload) {
        this.forceReload = forceReload;
    }

    /**
     * Drops the entries shown, their checks and any fill still running.
     */
    public void reset() {
        loadSerial++;
        loaded = false;
        adapter.setFooterLoading(false);
        entries = new ArrayList<LogEntry>();
        showEntries();
    }

    public void setFilterMode(int mode) {
        this.filterMode = mode;
    }

    /**
     * The file categories (FileQuery's numbers, as keys) the type filter keeps.
     */
    public void setFileTypeFilter(HashMap<Integer, Integer> types) {
        this.fileTypeFilter = types == null ? new HashMap<Integer, Integer>() : types;
    }

    /**
     * The sources (the records' group of the APK, "" for none) whose APKs the source filter keeps;
     * null keeps every APK.
     */
    public void setApkFromFilter(ArrayList<String> sources) {
        this.apkFromFilter = sources;
    }

    /**
     * The files checked in the list.
     */
    public List<FileItem> getSelectedFiles() {
        List<FileItem> files = new ArrayList<FileItem>();
        for (LogEntry entry : entries) {
            for (Object child : entry.children) {
                if (child instanceof LogChild && ((LogChild) child).checked) {
                    files.add(new LocalFile(new File(((LogChild) child).getPath())));
                }
            }
        }
        return files;
    }

    @Override
    public void onFeedChanged(String key, List<CmsCardData> newCards) {
        if (destroyed) {
            return;
        }
        cards = newCards == null || !showCards ? new ArrayList<CmsCardData>() : newCards;
        if (visible) {
            for (CmsCardChangeListener l : cardListeners) {
                l.onCardsChanged(adapter, cards);
            }
        }
    }

    /**
     * A hidden list keeps its entries and cards but shows none of them.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        showEntries();
    }

    /**
     * Marks the files listed so far as seen: only newer ones get the "new" badge, and the next
     * fill tells the listener it was paused.
     */
    public void pause() {
        paused = true;
        getPrefs().edit().putLong(KEY_SEEN_TIME, System.currentTimeMillis()).apply();
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    /**
     * The files of the listed entries.
     */
    public List<FileItem> getFileItems() {
        List<FileItem> files = new ArrayList<FileItem>();
        for (LogEntry entry : entries) {
            for (Object child : entry.children) {
                if (child instanceof LogChild) {
                    files.add(new LocalFile(new File(((LogChild) child).getPath())));
                } else if (child instanceof FileItem) {
                    files.add((FileItem) child);
                }
            }
        }
        return files;
    }

    public void destroy() {
        RateHelper.onExitLogger(activity);
        destroyed = true;
        loadSerial++;
        if (feedKey != null) {
            CardFeedManager.getInstance().removeListener(feedKey, this);
        }
        recyclerView.removeOnScrollListener(scrollListener);
        cardListeners.clear();
    }

    private void loadEntries() {
        final int serial = ++loadSerial;
        final long seenTime = getPrefs().getLong(KEY_SEEN_TIME, 0);
        final int mode = filterMode;
        final Map<Integer, Integer> types = new HashMap<Integer, Integer>(fileTypeFilter);
        final List<String> sources = apkFromFilter == null ? null : new ArrayList<String>(apkFromFilter);
        adapter.setFooterLoading(true);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final int[] fresh = new int[1];
                final List<LogEntry> result = queryEntries(seenTime, mode, types, sources, fresh);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed || serial != loadSerial) {
                            return;
                        }
                        entries = result;
                        newCount = fresh[0];
                        loaded = true;
                        adapter.setFooterLoading(false);
                        showEntries();
                        if (listener != null) {
                            listener.onLogShown(paused);
                            listener.onLoadFinished(entries.size(), newCount);
                        }
                        paused = false;
                    }
                });
            }
        });
    }

    private void showEntries() {
        adapter.setItems(visible ? entries : new ArrayList<LogEntry>());
        if (cardListeners.isEmpty()) {
            adapter.updateData();
            adapter.refresh();
            return;
        }
        // The card listeners put the cards in and redraw the list.
        List<CmsCardData> shown = visible ? cards : new ArrayList<CmsCardData>();
        for (CmsCardChangeListener l : cardListeners) {
            l.onCardsChanged(adapter, shown);
        }
    }

    /**
     * Reads the new files of the last days (since the log was last cleared) from the file
     * records, keeps those the filter of the mode lets through, and groups them. Files that are
     * gone since are left out. fresh[0] gets the number of files newer than seenTime.
     */
    private List<LogEntry> queryEntries(long seenTime, int mode, Map<Integer, Integer> types,
                                        List<String> sources, int[] fresh) {
        FileQuery query = new FileQuery();
        query.addType(1);
        query.addType(2);
        query.addType(3);
        query.addType(4);
        query.addType(5);
        query.addType(6);
        query.addType(7);
        query.addType(100);
        long now = System.currentTimeMillis();
        query.setTimeRange(Math.max(now - RANGE_MS, LogFileTypeHelper.getLogStartTime()), now + 1);
        List<FileEntity> files = new ArrayList<FileEntity>(FileQueryManager.getInstance().query(query));
        Collections.sort(files, new Comparator<FileEntity>() {
            @Override
            public int compare(FileEntity a, FileEntity b) {
                return a.getLastModified() > b.getLastModified() ? -1 : (a.getLastModified() == b.getLastModified() ? 0 : 1);
            }
        });

        Map<String, LogEntry> groups = new LinkedHashMap<String, LogEntry>();
        for (FileEntity file : files) {
            String path = file.getPath();
            if (path == null || !new File(path).exists()) {
                continue;
            }
            int category = FileQuery.categoryOf(path);
            if (mode == FILTER_FILE_TYPE && !types.containsKey(category)) {
                continue;
            }
            if (mode == FILTER_APK_FROM && (category != FileQuery.TYPE_APK || (sources != null
                    && !sources.contains(file.getGroupName() == null ? "" : file.getGroupName())))) {
                continue;
            }
            if (file.getLastModified() > seenTime) {
                fresh[0]++;
            }
            String folder = PathUtils.getParentPath(path);
            long time = file.getLastModified();
            String day = DateFormat.format("yyyyMMdd", time).toString();
            String key = day + folder;
            LogEntry entry = groups.get(key);
            if (entry == null) {
                entry = newEntry(folder, time, seenTime);
                groups.put(key, entry);
            }
            entry.children.add(new LogChild(path, file.getName()));
        }

        List<LogEntry> result = new ArrayList<LogEntry>(groups.values());
        String lastDay = null;
        for (int i = 0; i < result.size(); i++) {
            LogEntry entry = result.get(i);
            entry.type = getEntryType(entry.children);
            String day = DateFormat.format("yyyyMMdd", entry.newestTime).toString();
            // The time line shows once per day, on that day's newest entry.
            entry.showTime = !day.equals(lastDay);
            lastDay = day;
            entry.showBottomPadding = i == result.size() - 1;
        }
        return result;
    }

    private LogEntry newEntry(String folder, long time, long seenTime) {
        final LogEntry entry = new LogEntry();
        entry.path = folder;
        entry.newestTime = time;
        Context context = activity;
        Date date = new Date(time);
        entry.highlighted = DateUtils.isToday(time);
        entry.time = entry.highlighted ? DateFormat.getTimeFormat(context).format(date)
                : DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
        entry.showNewBadge = time > seenTime;
        entry.clickListener = new LogEntry.EntryClickListener() {
            @Override
            public void onEntryClick(LogEntry e, boolean opened) {
                e.showNewBadge = false;
                StatisticsManager.getInstance().logEvent("home_log_click", opened ? "open" : "check");
            }
        };
        entry.checkListener = new LogEntry.CheckListener() {
            @Override
            public void onCheckChanged(LogChild child, boolean checked) {
                boolean any = false;
                for (Object c : entry.children) {
                    if (c instanceof LogChild && ((LogChild) c).checked) {
                        any = true;
                    }
                }
                entry.selected = any;
            }
        };
        return entry;
    }

    /**
     * The file category all files of the entry share (FileQuery's: 1 pictures, 2 music, 3 videos,
     * 4 documents, 5 archives, 6 apps); 50 for other files and for a folder of mixed files. 100
     * is the list's footer row, so "other" files do not keep FileQuery's 100.
     */
    private static int getEntryType(List<Object> children) {
        int type = -1;
        for (Object child : children) {
            int t = FileQuery.categoryOf(((LogChild) child).getPath());
            if (t == FileQuery.TYPE_OTHER) {
                t = 50;
            }
            if (type != -1 && type != t) {
                return 50;
            }
            type = t;
        }
        return type == -1 ? 50 : type;
    }

    private SharedPreferences getPrefs() {
        return activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
