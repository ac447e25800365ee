/*
 * Logs an event named "newfileguide" whose JSON carries the given event and action strings; any
 * exception is printed and swallowed, never passed on to the caller.
 */
package controlfile;

import com.manager.explorer.statistics.StatisticsManager;

import org.json.JSONObject;

public class GuideStatistics {

    public static void logGuideEvent(String event, String action) {
        try {
            JSONObject paramrs = new JSONObject();
            paramrs.put("event", event);
            paramrs.put("action", action);
            StatisticsManager.getInstance().logEvent("newfileguide", paramrs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
