/*
 * Update announcement card. parseFields copies the feature, bug-fix, title and version fields,
 * using an empty string for a missing text field and 0 for a missing v_code, and marks the card
 * valid.
 */
package controlfile;

import com.manager.explorer.pop.view.AppInfo;

import org.json.JSONObject;

public class UpdateCardData extends CmsCardData {

  public String featuresDetail;
  public String featuresTitle;
  public String bugFixedDetail;
  public String bugFixedTitle;
  public String title;
  public String titleOld;
  public String versionNameOld;
  public String versionName;
  public int versionCode;

  public boolean isCompatible() {
    // True when the announced code is at least the installed one; for example, v_code 120 against
    // an installed 118 passes. A missing v_code gives 0, which fails against any positive
    // installed code.
    return (this.versionCode >= AppInfo.getVersionCode());
  }

  public UpdateCardData(String source, JSONObject jsonObject) {
    super(source, jsonObject);
  }

  @Override
  protected void parseFields(JSONObject jsonObject) {
    if (jsonObject == null) {
      return;
    }

    this.featuresDetail = jsonObject.optString("features_detail");
    this.featuresTitle = jsonObject.optString("features_title");
    this.bugFixedDetail = jsonObject.optString("bug_fixed_detail");
    this.bugFixedTitle = jsonObject.optString("bug_fixed_title");
    this.title = jsonObject.optString("title");
    this.titleOld = jsonObject.optString("title_old");
    this.versionName = jsonObject.optString("v_name");
    this.versionNameOld = jsonObject.optString("v_name_old");
    this.versionCode = jsonObject.optInt("v_code", 0);
    setValid(true);
  }
}
