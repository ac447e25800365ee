/*
 * Holds one recommendation entry parsed from JSON, with title, summary and button text kept per
 * language code. In parseFrom every key except image is required. A missing key rethrows the JSON
 * exception unchecked and leaves the object partly filled. The text getters choose a language
 * through localize. statKey and source are not parsed; RecommendManager assigns them.
 */
package controlfile;

import android.text.TextUtils;

import com.manager.explorer.pop.utils.FeatureChecker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class RecommendData {
    public int id;
    public String type;
    public String caseType;
    public String packageName;
    public String icon;
    public String url;
    public String image;
    public Map<String, String> titleMap;
    public Map<String, String> summaryMap;
    public Map<String, String> buttonMap;
    public String source;
    public String statKey;

    public void parseFrom(JSONObject json) {
        try {
            id = json.getInt("id");
            type = json.getString("type");
            caseType = json.getString("case_type");
            packageName = json.getString("packageName");
            icon = json.getString("icon");
            url = json.getString("url");
            // optString, so an absent image does not fail the parse the way the other keys do.
            image = json.optString("image");

            JSONObject titleJO = json.getJSONObject("title");
            titleMap = new HashMap<>();
            putLocalized(titleMap, titleJO);

            JSONObject summaryJO = json.getJSONObject("summary");
            summaryMap = new HashMap<>();
            putLocalized(summaryMap, summaryJO);

            JSONObject buttonJO = json.getJSONObject("button");
            buttonMap = new HashMap<>();
            putLocalized(buttonMap, buttonJO);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Copies every key of the JSON object into the map as a string, so the map's keys are the
     * language codes present in the payload.
     */
    private void putLocalized(Map<String, String> titleMap, JSONObject titleJO) {
        try {
            for (Iterator<String> it = titleJO.keys(); it.hasNext(); ) {
                String key = it.next();
                titleMap.put(key, titleJO.getString(key));
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public String getTitle() {
        return localize(titleMap);
    }

    public String getSummary() {
        return localize(summaryMap);
    }

    public String getButtonText() {
        return localize(buttonMap);
    }

    /**
     * Looks up the lower-cased device language, then falls back to "en" when that entry is missing
     * or empty. For example, with language "fr" and a map holding only "en", it returns the
     * English text. It returns null when neither exists or the map was never parsed.
     */
    private String localize(Map<String, String> map) {
        if (map == null) {
            return null;
        }

        String result = null;
        String lang = FeatureChecker.getLanguage();
        if (!TextUtils.isEmpty(lang)) {
            result = map.get(lang.toLowerCase());
        }
        if (TextUtils.isEmpty(result)) {
            result = map.get("en");
        }
        return result;
    }

    // Rethrows the original exception unchanged, checked ones included.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast does no check and the original throwable propagates. The
        // RuntimeException return type only lets callers write throw sneakyThrow(th) to satisfy
        // flow analysis.
        throw (T) thrown;
    }
}
