package controlfile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the common remote-config wrapper {"enable": ..., "name": ..., "datas": {...}} into the
 * given result object.
 */
public class ConfigLoader<T extends CmsResult> {
    private final T template;

    public T result;
    public boolean enabled;
    public boolean handled;
    public String name;

    public ConfigLoader(T template) {
        this.template = template;
    }

    /**
     * Fills result from "datas"; a wrapper without data leaves result and handled unset.
     */
    public void parse(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        enabled = json.optBoolean("enable", false);
        name = json.optString("name", null);
        JSONObject datas = json.optJSONObject("datas");
        if (datas == null) {
            return;
        }
        template.cmsName = name;
        template.parseJson(datas);
        result = template;
        handled = true;
    }

    /**
     * Takes the result object as it was built, with its own default values.
     */
    public void loadDefault() {
        result = template;
        handled = true;
    }

    public void reset() {
        result = null;
        handled = false;
        enabled = false;
        name = null;
    }

    @Override
    public String toString() {
        return "ConfigLoader{name=" + name + ", enabled=" + enabled + ", handled=" + handled + "}";
    }
}
