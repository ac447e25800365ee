package controlfile;

import android.util.SparseIntArray;

import com.manager.explorer.statistics.StatisticsManager;

import org.json.JSONObject;

/**
 * Counts scene events per scene type since the last reset, and records each one in the
 * statistics ("scene" event: type, event, count so far).
 */
public class SceneTracker {
    private final SparseIntArray counts = new SparseIntArray();

    public synchronized void track(int type, int event) {
        int count = counts.get(type) + 1;
        counts.put(type, count);
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("event", event);
            json.put("count", count);
            StatisticsManager.getInstance().logEvent("scene", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void reset() {
        counts.clear();
    }
}
