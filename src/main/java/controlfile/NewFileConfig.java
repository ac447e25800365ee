package controlfile;

import org.json.JSONObject;

/**
 * The new-file reminder entry of the remote config.
 */
public class NewFileConfig extends CmsResult {
    public NewFileConfigItem data;

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        data = NewFileConfigItem.fromJson(json);
    }
}
