package controlfile;

import org.json.JSONObject;

/**
 * A "tip" card: a function card with a subtitle and an optional second button text
 * ("alt_button").
 */
public class TipCardData extends FunctionCardData {
    protected String subtitle;
    protected String altButton;

    public TipCardData(String source, JSONObject jsonObject) {
        super(source, jsonObject);
    }

    @Override
    protected void parseFields(JSONObject jsonObject) {
        super.parseFields(jsonObject);
        if (jsonObject == null) {
            return;
        }
        subtitle = jsonObject.optString("subtitle", "");
        altButton = jsonObject.optString("alt_button", "");
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getAltButton() {
        return altButton;
    }
}
