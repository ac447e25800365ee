/*
 * Parses the remote recommendation config: after the common fields, each object in "groups" is
 * parsed into a RecommendGroup and kept in the same order.
 */
package controlfile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The remote recommendation config: its groups.
 */
public class RecommendConfig extends CmsResult {
    public List<RecommendGroup> groups;

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        JSONArray array = json.optJSONArray("groups");
        // Without a "groups" array, groups is null rather than an empty list.
        if (array == null) {
            groups = null;
            return;
        }
        groups = new ArrayList<RecommendGroup>();
        for (int i = 0; i < array.length(); i++) {
            RecommendGroup group = new RecommendGroup();
            group.parseFrom(array.optJSONObject(i));
            groups.add(group);
        }
    }
}
