/*
 * Base for cards parsed from JSON. The constructor reads the shared fields, then passes the same
 * object to the subclass's parseFields. A card starts invalid and becomes valid only when
 * parseFields marks it so. A null object or any parse exception leaves it invalid.
 */
package controlfile;

import com.manager.explorer.util.Logger;

import org.json.JSONObject;

public abstract class CmsCardData {
  private String type;
  private String source;
  private int seq = 0;
  private String style;
  private boolean read = false;
  private boolean valid = false;
  private boolean visible = true;

  private String cardId = "";


  public boolean isUserVisible() {
    return visible;
  }

  public String getSource() {
    return source;
  }

  public CmsCardData(String source, JSONObject jsonObject) {
    this.source = source;
    if (jsonObject == null) {
      // A null object leaves type null, seq 0 and the card invalid.
      return;
    }
    try {
      // getString and getInt throw when "type" or "seq" is missing, which skips parseFields and
      // marks the card invalid.
      this.type = jsonObject.getString("type");
      this.seq = jsonObject.getInt("seq");
      this.style = jsonObject.optString("style", "default");
      this.cardId = jsonObject.optString("card_id", "");
      this.visible = jsonObject.optBoolean("p_user_visible", true);
      // Runs inside this constructor, before subclass field initializers run, so a subclass field
      // with an initializer would overwrite what parseFields assigned.
      parseFields(jsonObject);
    } catch (Exception e) {
      setValid(false);
      onParseError(e);
    }
  }


  protected abstract void parseFields(JSONObject jsonObject);

  public String getType() {
    return type;
  }

  public String getStyle() {
    return style;
  }

  public void setStyle(String style) {
    this.style = style;
  }

  public int getSeq() {
    return seq;
  }

  public boolean isRead() {
    return read;
  }

  public void setRead(boolean read) {
    this.read = read;
  }

  /**
   * Logs source, seq and type as far as they were read before the failure.
   */
  protected void onParseError(Exception e) {
    setValid(false);
    e.printStackTrace();
    Logger.e("CmsCardData", "parse error:" + source + " seq:" + seq + " type:" + type
        + " " + e.toString());
  }

  protected void logParseError(String errmsg) {
    setValid(false);
    Logger.e("CmsCardData", "parse error:" + source + " seq:" + seq + " type:" + type + " " + errmsg);
  }

  public String getCardId() {
    return cardId;
  }

  public boolean isValid() {
    return valid;
  }

  protected void setValid(boolean valid) {
    this.valid = valid;
  }
}
