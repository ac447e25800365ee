package com.manager.explorer.statistics;

import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.FileExplorerApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Usage events, recorded on the device: one JSON object a line in files/statistics/events.log,
 * with the event's key, its value and the time. flush() sends them to the statistics server
 * when one is set.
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

    public void logEvent(String key) {
        record(key, null);
    }

    public void logEvent(String key, String value) {
        record(key, value);
    }

    public void logEvent(String key, JSONObject value) {
        record(key, value);
    }

    /**
     * Records the event and sends the records at once, off the calling thread.
     */
    public void logImmediateEvent(String key, String value) {
        record(key, value);
        flushInBackground();
    }

    public void logImmediateEvent(String key, JSONObject value) {
        record(key, value);
        flushInBackground();
    }

    /**
     * The heartbeat: tells the statistics server at once that the app is installed and alive.
     */
    public void reportAlive() {
        logImmediateEvent("report_alive", "alive");
    }

    /**
     * Records a failure of one part of the app with the exception's text.
     */
    public void reportError(String key, Throwable e) {
        record(key, String.valueOf(e));
    }

    private void flushInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                flush();
            }
        }).start();
    }

    /**
     * Sends the recorded events to the statistics server named by the "statistics_url" setting
     * (one JSON object a line, POSTed) and empties the record once the server took them. With no
     * server set, the events stay on the device.
     */
    public synchronized void flush() {
        String url = AppSettings2.getInstance().getString("statistics_url", null);
        if (url == null || url.length() == 0 || !logFile.exists() || logFile.length() == 0) {
            return;
        }
        HttpURLConnection conn = null;
        try {
            byte[] body = new byte[(int) logFile.length()];
            InputStream in = new FileInputStream(logFile);
            try {
                int off = 0;
                int n;
                while (off < body.length && (n = in.read(body, off, body.length - off)) > 0) {
                    off += n;
                }
            } finally {
                in.close();
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "application/x-ndjson");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            if (conn.getResponseCode() / 100 == 2) {
                new FileWriter(logFile, false).close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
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
