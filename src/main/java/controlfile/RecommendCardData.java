package controlfile;

import org.json.JSONObject;

/**
 * A "recommend" card: a function card for an app or a page, with a subtitle, a small text after
 * the title ("title_extra") and the app's package ("package_name"). Its action is where the
 * button leads (the store or download page, or a web page).
 */
public class RecommendCardData extends FunctionCardData {
    protected String subtitle;
    protected String titleExtra;
    protected String packageName;

    public RecommendCardData(String source, JSONObject jsonObject) {
        super(source, jsonObject);
    }

    @Override
    protected void parseFields(JSONObject jsonObject) {
        super.parseFields(jsonObject);
        if (jsonObject == null) {
            return;
        }
        subtitle = jsonObject.optString("subtitle", "");
        titleExtra = jsonObject.optString("title_extra", "");
        packageName = jsonObject.optString("package_name", "");
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitleExtra() {
        return titleExtra;
    }

    public String getPackageName() {
        return packageName;
    }
}
