/*
 * Function card parsed from JSON. parseFields fills title, summary, button, image_url and action,
 * using empty strings for absent keys, and marks the card valid. isEnabled then decides whether
 * the card should be offered.
 */
package controlfile;

import com.manager.explorer.pop.AppConfig;

import org.json.JSONObject;

public class FunctionCardData extends CmsCardData {

  protected String title;
  protected String summary;
  protected String button;
  protected String imageUrl;
  protected String action;  //跳转地址

  public FunctionCardData(String source, JSONObject jsonObject) {
    super(source, jsonObject);
  }

  @Override
  protected void parseFields(JSONObject jsonObject) {
    if (jsonObject == null) {
      return;
    }
    title = jsonObject.optString("title", "");
    summary = jsonObject.optString("summary", "");
    button = jsonObject.optString("button", "");
    imageUrl = jsonObject.optString("image_url", "");
    action = jsonObject.optString("action", "");
    setValid(true);
  }

  public String getTitle() {
    return title;
  }

  public String getSummary() {
    return summary;
  }

  public String getButton() {
    return button;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public String getAction() {
    return action;
  }

  public boolean isEnabled() {
    if (isValid()) {
      if ("page@filesend://".equalsIgnoreCase(action)) {
        return AppConfig.fileSendEnabled;
      }
      return true;
    }
    return false;
  }

}
