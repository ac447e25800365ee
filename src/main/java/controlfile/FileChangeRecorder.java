/*
 * Keeps, for each calendar day, how many files were recorded and their summed size in the
 * "file_change" preferences; one shared instance is handed out per application object.
 */
package controlfile;

import android.content.Context;
import android.content.SharedPreferences;

import com.manager.explorer.pop.FileExplorerApplication;

import java.util.Calendar;

/**
 * Counts the files created each day and their total size, in the "file_change" preferences.
 */
public class FileChangeRecorder {
    private static FileChangeRecorder instance;
    private static Context instanceApp;

    public static synchronized FileChangeRecorder getInstance() {
        Context app = FileExplorerApplication.getInstance();
        // A new application object gets a fresh recorder.
        if (instance == null || instanceApp != app) {
            instance = new FileChangeRecorder();
            instanceApp = app;
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return FileExplorerApplication.getInstance().getSharedPreferences("file_change", Context.MODE_PRIVATE);
    }

    private static String dayKey(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Day of year restarts each year, so the year keeps days of different years apart.
        return c.get(Calendar.YEAR) + "_" + c.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Adds one file of this size to the day of time.
     */
    public synchronized void record(long size, long time) {
        SharedPreferences prefs = prefs();
        String day = dayKey(time);
        // Read and write happen in one synchronized call, so two concurrent records cannot both
        // add to the same old count.
        prefs.edit()
                .putInt("count_" + day, prefs.getInt("count_" + day, 0) + 1)
                .putLong("size_" + day, prefs.getLong("size_" + day, 0L) + size)
                .apply();
    }
}
