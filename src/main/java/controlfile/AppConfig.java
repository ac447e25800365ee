package controlfile;

import org.json.JSONObject;

/**
 * The remote app config: values that tune the app without an update.
 */
public class AppConfig extends JsonConfigLoader {
    private static AppConfig instance;

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    private AppConfig() {
        super(EncodedKeys.APP_CONFIG);
    }

    /**
     * How many times the cast intro card may show; 3 unless the config says otherwise.
     */
    public int getIntroMaxCount() {
        JSONObject json = getDataJson();
        return json == null ? 3 : json.optInt("intro_max_count", 3);
    }
}
