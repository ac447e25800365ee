package controlfile;

import org.json.JSONObject;

/**
 * The rate-dialog remote config: whether the dialog may show, how many deletes trigger it, and the
 * version of the scene rules (a new version resets every scene's counters).
 */
public class RateConfigData extends CmsResult {
    public boolean enabled = true;
    public boolean dialogEnabled = true;
    public int deleteFileTriggerCount = 2;
    public String sceneVersion = "";

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        enabled = json.optBoolean("enable", true);
        dialogEnabled = json.optBoolean("dialog_enable", true);
        deleteFileTriggerCount = json.optInt("delete_file_count", 2);
        sceneVersion = json.optString("scene_version", "");
    }
}
