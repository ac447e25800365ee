package controlfile;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The new-file reminder settings the remote config sends.
 */
public class NewFileConfigItem {
    /** Whether reminders for files of apps (files with a group) are allowed. */
    public boolean cmsEnabled;
    /** Hours between float windows right after install, then later on. */
    public int initialIntervalHours;
    public int intervalHours;
    /** Files smaller than this many KB get no reminder; 0 for no limit. */
    public long sizeLimit;
    /** Most reminders a day; 0 for no limit. */
    public int showLimit;
    /** Type keys (img, vid, mus, apk, doc, zip) reminded of when the user chose none. */
    public String[] fileTypes;

    public static NewFileConfigItem fromJson(JSONObject json) {
        NewFileConfigItem item = new NewFileConfigItem();
        item.cmsEnabled = json.optBoolean("cms_enable", false);
        item.initialIntervalHours = json.optInt("first_interval", 0);
        item.intervalHours = json.optInt("interval", 0);
        item.sizeLimit = json.optLong("size_limit", 0);
        item.showLimit = json.optInt("show_limit", 0);
        JSONArray types = json.optJSONArray("file_types");
        if (types != null) {
            item.fileTypes = new String[types.length()];
            for (int i = 0; i < types.length(); i++) {
                item.fileTypes[i] = types.optString(i);
            }
        }
        return item;
    }
}
