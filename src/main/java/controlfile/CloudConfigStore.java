/*
 * Keeps two string values per key, plus an in-memory timestamp, backed by the text file Gdrive.cfg
 * in the app's files directory. Every access first calls ensureLoaded, which reads the file once.
 * Setters change memory only; the file is rewritten by saveToFile or removeKey. Each line holds
 * key, primary and secondary value separated by "#####", and timestamps are never written.
 */
package controlfile;

import com.manager.explorer.pop.FileExplorerApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CloudConfigStore {

    /**
     * The keys here decide which lines saveToFile writes.
     */
    private final HashMap<String, String> primaryValues = new HashMap<String, String>();
    private final HashMap<String, String> secondaryValues = new HashMap<String, String>();
    /**
     * Not saved to the file, and read or written without the object's lock.
     */
    private final HashMap<String, Long> timestamps = new HashMap<String, Long>();
    private boolean loaded = false;

    private boolean loadFromFile() {
        // Parses into local maps and copies them in only after the whole file is read. A failed
        // read therefore leaves the current values untouched and returns false.
        HashMap<String, String> a = new HashMap<String, String>();
        HashMap<String, String> b = new HashMap<String, String>();
        boolean result = false;
        try {
            File file2 = new File(FileExplorerApplication.getInstance().getFilesDir(), "Gdrive.cfg");
            // A missing file is not an error: both maps end up empty and the load counts as done.
            if (file2.exists()) {
                FileInputStream fs = new FileInputStream(file2);
                DataInputStream in = new DataInputStream(fs);
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String strLine;
                while ((strLine = br.readLine()) != null) {
                    String[] s = strLine.split("#####");
                    // Other lines are skipped. split drops trailing empty strings, so a line like
                    // k#####v##### yields two parts and is skipped too.
                    if (s.length == 3) {
                        a.put(s[0], s[1]);
                        // The literal text null marks a key with no secondary value; saveToFile
                        // writes that text for such keys.
                        if (!"null".equals(s[2])) b.put(s[0], s[2]);
                    }
                }
                in.close();
            }

            primaryValues.clear();
            primaryValues.putAll(a);
            secondaryValues.clear();
            secondaryValues.putAll(b);
            return true;
        } catch (Exception e) {
        }
        return result;
    }

    public synchronized void ensureLoaded() {
        if (loaded) return;
        // A failed load leaves loaded false, so the next access tries again.
        loaded = loadFromFile();
    }

    public void saveToFile() {
        synchronized (this) {
            // Loading first keeps a save that comes before any read from overwriting the file with
            // empty maps.
            ensureLoaded();
            try {
                File file12 = new File(FileExplorerApplication.getInstance().getFilesDir(), "Gdrive.cfg");
                // Truncates and rewrites the whole file. Keys present only in secondaryValues are
                // not written and are gone after the next load.
                BufferedWriter bw = new BufferedWriter(new FileWriter(file12));
                Iterator<Map.Entry<String, String>> it = primaryValues.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> ti = it.next();
                    String ki = ti.getKey();
                    // A missing secondary value concatenates as null, which the loader reads back
                    // as absent.
                    bw.write("" + ki + "#####" + ti.getValue() + "#####" + secondaryValues.get(ki) + "\r\n");
                }
                bw.flush();
                bw.close();
            } catch (Exception e) {
            }
        }
    }

    public synchronized String getSecondary(String key) {
        ensureLoaded();
        return secondaryValues.get(key);
    }

    public synchronized void setSecondary(String key, String value) {
        ensureLoaded();
        secondaryValues.put(key, value);
    }

    public synchronized String getPrimary(String key) {
        ensureLoaded();
        return primaryValues.get(key);
    }

    public synchronized void setPrimary(String key, String value) {
        ensureLoaded();
        primaryValues.put(key, value);
    }

    public synchronized boolean containsKey(String key) {
        ensureLoaded();
        return primaryValues.containsKey(key);
    }

    public synchronized void removeKey(String key) {
        ensureLoaded();
        primaryValues.remove(key);
        secondaryValues.remove(key);
        timestamps.remove(key);
        // Saves at once, unlike the setters, which need an explicit saveToFile.
        saveToFile();
    }

    public long getTimestamp(String key) {
        Long timestamp = timestamps.get(key);
        // Keys never set read as 0.
        return timestamp == null ? 0 : timestamp;
    }

    public void setTimestamp(String key, long value) {
        timestamps.put(key, value);
    }
}
