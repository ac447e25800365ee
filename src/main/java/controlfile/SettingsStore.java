/*
 * Lazily created singleton CMS loader that keeps the current CmsSettings and starts from their
 * defaults. parseResponse builds a fresh settings object from the JSON response, falling back to
 * defaults when the response is empty or unparsable. processResult swaps that object in before
 * handing the result to the base loader.
 */
package controlfile;

import android.text.TextUtils;

import com.manager.explorer.util.Logger;

import org.json.JSONObject;

public class SettingsStore extends CmsDataLoader {

    private static SettingsStore instance;

    /**
     * Replaced by processResult; holds the defaults until a result arrives.
     */
    private CmsSettings settings = new CmsSettings();

    public static SettingsStore getInstance() {
        if (instance == null) {
            synchronized (SettingsStore.class) {
                if (instance == null) {
                    instance = new SettingsStore();
                }
            }
        }

        return instance;
    }

    private SettingsStore() {
        super(EncodedKeys.encodedKey04, true);
        settings.setDefaults();
    }

    @Override
    protected synchronized CmsResult parseResponse(String response, int code, boolean cache) {
        CmsSettings settings = new CmsSettings();

        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                settings.parse(json);
            } catch (Exception e) {
                Logger.d(e.toString());
                settings.setDefaults();
            }
        } else {
            settings.setDefaults();
        }

        return settings;
    }

    @Override
    protected CmsResult processResult(CmsResult result) {
        // A null result keeps the previous settings.
        if (result != null) {
            settings = (CmsSettings) result;
        }

        return super.processResult(result);
    }
}
