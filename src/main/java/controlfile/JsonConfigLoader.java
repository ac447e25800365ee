package controlfile;

import org.json.JSONObject;

/**
 * A remote-config entry read from the common wrapper into a plain result that keeps its data
 * object. The latest result stays available to readers and answers later synchronous loads.
 */
public class JsonConfigLoader extends CmsDataLoader {
    private volatile CmsResult result;

    public JsonConfigLoader(String cacheKey) {
        super(cacheKey, true);
    }

    @Override
    protected CmsResult parseResponse(String response, int source, boolean sync) {
        ConfigLoader<CmsResult> loader = new ConfigLoader<CmsResult>(new CmsResult());
        try {
            loader.parse(response);
        } catch (Exception e) {
            onError(e);
            return null;
        }
        return loader.result;
    }

    @Override
    protected CmsResult processResult(CmsResult result) {
        if (result != null) {
            this.result = result;
        }
        return super.processResult(result);
    }

    @Override
    protected CmsResult loadCached() {
        return result;
    }

    /**
     * The data object of the latest result, or null before any arrived.
     */
    protected JSONObject getDataJson() {
        CmsResult r = result;
        return r == null ? null : r.json;
    }
}
