package controlfile;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Remote settings: the name/value pairs of the "datas" object of the settings entry.
 */
public class CmsSettings extends CmsResult {
    public final Map<String, String> values = new HashMap<String, String>();

    /**
     * Reads the settings wrapper; without data the defaults stay.
     */
    public void parse(JSONObject wrapper) {
        setDefaults();
        cmsName = wrapper.optString("name", null);
        JSONObject datas = wrapper.optJSONObject("datas");
        if (datas != null) {
            parseJson(datas);
        }
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            values.put(key, json.optString(key));
        }
    }

    /**
     * No remote values: every setting takes the default its reader gives.
     */
    public void setDefaults() {
        values.clear();
        json = null;
    }
}
