/*
 * Logs a cms_pull_succ statistics event with a JSON payload holding the given cmsName. Null or
 * empty names are dropped without logging anything.
 */
package controlfile;

import org.json.JSONException;
import org.json.JSONObject;

import com.manager.explorer.statistics.StatisticsManager;

public class CmsPullReporter {
    public static void reportPullSuccess(String cmsName) {
        if (cmsName != null && !cmsName.isEmpty()) {
            try {
                JSONObject json = new JSONObject();
                json.put("cmsName", cmsName);
                StatisticsManager.getInstance().logEvent("cms_pull_succ", json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
