/*
 * Looks up display text by key. It checks a map of string resource ids first, then a JSON object
 * whose values are plain strings or per-language objects.
 */
package controlfile;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.esclasses.LocaleHelper;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class LocalizedStrings extends BaseCard {

  HashMap<String, Integer> stringResIds;

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public String getSubtitle() {
    return subtitle;
  }


  private JSONObject json;

  public JSONObject getJson() {
    return json;
  }

  public String getText(String key) {
    return resolve(key, null);
  }

  /**
   * A mapped string resource wins. Otherwise a string value is used as it is, and a language
   * object is read for the current language, falling back to "en". The result is trimmed, and
   * blank text gives defaultValue; for example, {"fr":"","en":" Hi "} under French gives "Hi".
   */
  public String resolve(String key, String defaultValue) {
    if (stringResIds != null) {
      Integer resId = stringResIds.get(key);
      if (resId != null) {
        String resolved = FileExplorerApplication.getInstance().getString(resId);
        if (resolved != null) {
          return resolved;
        }
      }
    }

    JSONObject value = json;

    if (value == null) {
      return defaultValue;
    }

    Object result = value.opt(key);
    if (result == null) {
      return defaultValue;
    }

    String text = null;

    if (result instanceof String) {
      text = (String) result;
    } else if (result instanceof JSONObject) {
      // LocaleHelper's language takes precedence over the system default when it is set.
      String lang = LocaleHelper.currentLanguage;
      if (lang == null) {
        lang = Locale.getDefault().getLanguage();
      }

      JSONObject object = (JSONObject) result;
      text = object.optString(lang);

      if ((text == null || text.length() ==0) && !"en".equals(lang)) {
        text = object.optString("en");
      }
    }

    // values of any other JSON type fall back to the default
    if (text == null) {
      return defaultValue;
    }

    text = text.trim();
    if (text == null || text.length() == 0) {
      return defaultValue;
    }

    return text;
  }

  protected LocalizedStrings() {
    super(null, null);
  }
}
