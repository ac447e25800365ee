/*
 * Turns the CMS recommendation payload into a per-tag lookup of entries that may still be shown.
 * parseResponse parses the config and rebuilds tagMap. Each group's entries are stamped with
 * statKey and source by filterRecommends, then appended under each of the group's tags.
 * getRecommends filters a tag's list again at query time, so entries whose show count reached
 * four, or whose app was installed since parsing, drop out.
 */
package controlfile;

import android.text.TextUtils;

import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.utils.AppInstallChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendManager extends CmsDataLoader {

    /**
     * filterRecommends returns the same RecommendData instances held in config, so the stamping
     * done here mutates those objects.
     */
    private Map<String, List<RecommendData>> tagMap = new HashMap<String, List<RecommendData>>();
    private RecommendConfig config;

    public RecommendManager() {
        super(EncodedKeys.APK_PROPERTY_RECOMMEND, true);
    }

    @Override
    protected CmsResult parseResponse(String cmsResult, int version, boolean forceVersion) {
        ConfigLoader<RecommendConfig> helper = new ConfigLoader<RecommendConfig>(new RecommendConfig());
        try {
            helper.parse(cmsResult);
        } catch (Exception e) {
            onError(e);
            helper.reset();
        }

        config = helper.result;
        // A parse failure or missing groups leaves config null. tagMap keeps whatever earlier
        // parses put in it, because entries are cleared only once groups are present.
        if (config == null || config.groups == null) {
            config = null;
            return config;
        }

        tagMap.clear();
        for (RecommendGroup group : config.groups) {
            if (group.recommends == null) {
                continue;
            }

            if (group.tags == null) {
                continue;
            }

            // A group with several tags contributes its entries to each of them. Because the same
            // objects are stamped each time, source ends up as the last tag processed.
            for (String tag : group.tags) {
                List<RecommendData> relates = tagMap.get(tag);
                if (relates == null) {
                    relates = new ArrayList<>();
                    tagMap.put(tag, relates);
                }

                // The group id becomes the statKey prefix. For example, group 7 with item id 12
                // gives "7_12", which names the AppSettings2 counter
                // "apk_property_recommend_7_12".
                List<RecommendData> recommends = filterRecommends(group.recommends, group.id + "", tag);
                if (recommends != null) {
                    relates.addAll(recommends);
                }
            }
        }
        return config;
    }

    @Override
    protected CmsResult loadCached() {
        return config;
    }

    public List<RecommendData> getRecommends(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        }

        // Null prefix and source leave the statKey and source stamped during parsing untouched.
        return filterRecommends(tagMap.get(tag), null, null);
    }

    private List<RecommendData> filterRecommends(List<RecommendData> recommendDatas, String prefix, String source) {
        if (recommendDatas == null) {
            return null;
        }

        List<RecommendData> resultRecommends = new ArrayList<RecommendData>();
        for (RecommendData data : recommendDatas) {
            if (!TextUtils.isEmpty(prefix)) data.statKey = prefix + "_" + data.id;
            if (!TextUtils.isEmpty(source)) data.source = source;

            // Entries without a package name are dropped for every type, including pages.
            if (TextUtils.isEmpty(data.packageName)) continue;

            int showCount = AppSettings2.getInstance().getInt("apk_property_recommend_" + data.statKey, 0);
            // Four recorded shows exhaust an entry; the recommendation views increment this
            // counter on each bind.
            if (showCount >= 4) continue;

            // Apps are offered only while not installed, pages always, and any other type is
            // dropped.
            if ("app".equals(data.type)) {
                if (!AppInstallChecker.isInstalled(data.packageName)) {
                    resultRecommends.add(data);
                }
            } else if ("page".equals(data.type)) {
                resultRecommends.add(data);
            }
        }

        return resultRecommends;
    }
}
