package controlfile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A remote-config wrapper {"enable": ..., "name": ..., "datas": {...}} read into a data object;
 * valid once it is enabled and its data was read.
 */
public class CmsResponse<T extends CmsResult> {
    public final T data;
    public boolean valid;

    public CmsResponse(T data) {
        this.data = data;
    }

    public void parse(String content) throws JSONException {
        valid = false;
        JSONObject json = new JSONObject(content);
        JSONObject datas = json.optJSONObject("datas");
        if (!json.optBoolean("enable", false) || datas == null) {
            return;
        }
        data.cmsName = json.optString("name", null);
        data.parseJson(datas);
        valid = true;
    }
}
