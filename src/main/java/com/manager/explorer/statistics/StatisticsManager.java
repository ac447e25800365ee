package com.manager.explorer.statistics;

import com.manager.explorer.pop.FileExplorerApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Usage events, recorded on the device: one JSON object a line in files/statistics/events.log,
 * with the event's key, its value and the time.
 */
public class StatisticsManager {
    private static StatisticsManager instance;
    private final File logFile;

    private StatisticsManager(File dir) {
        dir.mkdirs();
        logFile = new File(dir, "events.log");
    }

    /**
     * The recorder of the running application, writing under its files folder.
     */
    public static synchronized StatisticsManager getInstance() {
        File dir = new File(FileExplorerApplication.getInstance().getFilesDir(), "statistics");
        if (instance == null || !instance.logFile.getParentFile().equals(dir)) {
            instance = new StatisticsManager(dir);
        }
        return instance;
    }

    public void reportEvent(String key) {
        record(key, null);
    }

    public void reportEvent(String key, String value) {
        record(key, value);
    }

    public void reportEvent(String key, JSONObject value) {
        record(key, value);
    }

    private synchronized void record(String key, Object value) {
        JSONObject event = new JSONObject();
        try {
            event.put("key", key);
            event.put("value", value);
            event.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            return;
        }
        try (Writer out = new FileWriter(logFile, true)) {
            out.write(event.toString());
            out.write('\n');
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
