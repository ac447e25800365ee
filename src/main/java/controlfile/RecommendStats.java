/*
 * Sends show and click analytics for a recommendation through StatisticsManager, with both events
 * carrying the same three fields. Null data is ignored. re_package is the package name for apps,
 * the URL for pages, and empty otherwise. "package" carries the source tag that RecommendManager
 * assigned. JSON errors are caught and logged.
 */
package controlfile;

import com.manager.explorer.statistics.StatisticsManager;

import org.json.JSONObject;

public class RecommendStats {

    public static void reportShow(RecommendData data) {
        report("apk_property_recommend_show", data);
    }

    public static void reportClick(RecommendData data) {
        report("apk_property_recommend_click", data);
    }

    private static void report(String eventName, RecommendData data) {
        if (data == null) {
            return;
        }

        String re_package = "";
        if ("app".equals(data.type)) {
            re_package = data.packageName;
        } else if ("page".equals(data.type)) {
            re_package = data.url;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("package", data.source);
            jsonObject.put("re_package", re_package);
            jsonObject.put("type", data.caseType);
            StatisticsManager.getInstance().logEvent(eventName, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
