/*
 * Fills one recommendation group from its JSON object: the id, the list of tags and the
 * recommendation items, each item parsed by RecommendData in array order.
 */
package controlfile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of recommendations: its id, the places (tags) it shows in, and its items.
 */
public class RecommendGroup {
    public int id;
    public List<String> tags;
    public List<RecommendData> recommends;

    public void parseFrom(JSONObject json) {
        // A missing or non-numeric "id" gives 0.
        id = json.optInt("id");
        JSONArray tagArray = json.optJSONArray("tags");
        // A missing "tags" array leaves tags as it was, null on a fresh group.
        if (tagArray != null) {
            tags = new ArrayList<String>();
            for (int i = 0; i < tagArray.length(); i++) {
                // optString converts a non-string entry to text and gives "" for a null entry.
                tags.add(tagArray.optString(i));
            }
        }
        JSONArray items = json.optJSONArray("recommends");
        // Like tags, a missing "recommends" array leaves the list unchanged.
        if (items != null) {
            recommends = new ArrayList<RecommendData>();
            for (int i = 0; i < items.length(); i++) {
                RecommendData data = new RecommendData();
                data.parseFrom(items.optJSONObject(i));
                recommends.add(data);
            }
        }
    }
}
