package controlfile;

import org.json.JSONObject;

/**
 * A "share" card: asks to share the app. Its summary may hold a %s for the size a clean-up freed.
 */
public class ShareCardData extends FunctionCardData {

    public ShareCardData(String source, JSONObject jsonObject) {
        super(source, jsonObject);
    }
}
