package com.manager.explorer.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.manager.explorer.pop.FileExplorerApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * The locations the user went to, newest first, for the history popup: folders end with "/",
 * files do not. The history is the back list; the forward list is dropped whenever a new location
 * opens. Both are kept in files/history, one path a line, the forward list after a line "--".
 */
public class HistoryManager {
    private static final int MAX_ENTRIES = 50;
    private static final String FILE_NAME = "history";
    private static final String FORWARD_MARK = "--";
    private static HistoryManager instance;

    /**
     * One row of the history popup. Pinned rows (the storage volumes) stand above the history and
     * show a title, with the volume's usage when showSize is set; key and value, when both are
     * set, are reported to the settings on a click. A row of type 2 shows its own icon and a
     * subtitle.
     */
    public static class HistoryEntry {
        public String path;
        public String title;
        public String subtitle;
        public int type;
        public Bitmap icon;
        public int iconResId;
        public boolean showSize;
        public boolean pinned;
        public String key;
        public String value;

        public HistoryEntry(String path) {
            this.path = path;
        }

        public HistoryEntry(String path, String title, int iconResId, boolean showSize) {
            this.path = path;
            this.title = title;
            this.iconResId = iconResId;
            this.showSize = showSize;
        }
    }

    private final Context context;
    private final List<HistoryEntry> backList = new ArrayList<HistoryEntry>();
    private final List<HistoryEntry> forwardList = new ArrayList<HistoryEntry>();
    private boolean loaded;

    private HistoryManager(Context context) {
        this.context = context;
    }

    public static synchronized HistoryManager getInstance() {
        if (instance == null || instance.context != FileExplorerApplication.getInstance()) {
            instance = new HistoryManager(FileExplorerApplication.getInstance());
        }
        return instance;
    }

    public boolean isLoaded() {
        return loaded;
    }

    private File getFile() {
        return new File(context.getFilesDir(), FILE_NAME);
    }

    /**
     * Reads the saved history; with none saved the history is empty.
     */
    public synchronized void load() throws Exception {
        loaded = true;
        backList.clear();
        forwardList.clear();
        File file = getFile();
        if (!file.exists()) {
            return;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            List<HistoryEntry> target = backList;
            String line;
            while ((line = reader.readLine()) != null) {
                if (FORWARD_MARK.equals(line)) {
                    target = forwardList;
                } else if (line.length() > 0) {
                    target.add(new HistoryEntry(line));
                }
            }
        } finally {
            reader.close();
        }
    }

    private void ensureLoaded() {
        if (!loaded) {
            try {
                load();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the history to its file; a failure is printed and the history stays in memory.
     */
    public synchronized void saveHistory() {
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(getFile()), "UTF-8");
            try {
                for (HistoryEntry e : backList) {
                    writer.write(e.path + "\n");
                }
                writer.write(FORWARD_MARK + "\n");
                for (HistoryEntry e : forwardList) {
                    writer.write(e.path + "\n");
                }
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A location was opened: it goes to the top of the history (once), and the forward list is
     * dropped. Folders are given with a trailing "/".
     */
    public synchronized void addHistory(String path) {
        if (path == null) {
            return;
        }
        ensureLoaded();
        remove(backList, path);
        backList.add(0, new HistoryEntry(path));
        while (backList.size() > MAX_ENTRIES) {
            backList.remove(backList.size() - 1);
        }
        forwardList.clear();
        saveHistory();
    }

    private static void remove(List<HistoryEntry> list, String path) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (path.equals(list.get(i).path)) {
                list.remove(i);
            }
        }
    }

    /**
     * The history, newest first.
     */
    public synchronized HistoryEntry[] getEntries() {
        ensureLoaded();
        return backList.toArray(new HistoryEntry[backList.size()]);
    }

    public synchronized void clearBackList() {
        ensureLoaded();
        backList.clear();
    }

    public synchronized void clearForwardList() {
        ensureLoaded();
        forwardList.clear();
    }
}
