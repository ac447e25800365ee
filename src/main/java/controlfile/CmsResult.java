package controlfile;

import org.json.JSONObject;

/**
 * One remote-config entry once parsed: the name it was published under and the data object it
 * was read from. Loaders subclass it with their own fields.
 */
public class CmsResult {
    public String cmsName;
    public JSONObject json;

    public void parseJson(JSONObject json) {
        this.json = json;
    }
}
