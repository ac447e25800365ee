package controlfile;

import com.manager.explorer.pop.FileExplorerApplication;

public class AppCard extends BaseCard {

  int titleResId;
  public int clickCount = 0;
  public int showCount = 0;

  public int iconResId;
  public String appUrl;
  public String buttonText;
  public String packageName;
  public String targetUrl;
  public int minVersion;
  public long installTime;
  public long installSize;

  public AppCard(String id, int titleResId, String link) {
    super("app", id);
    this.titleResId = titleResId;
    setPath("app://");
    setType(2);
    this.link = link;
  }

  @Override
  public String getDisplayTitle() {
    // Resolved on every call, so the title follows the application's current resources.
    return FileExplorerApplication.getInstance().getString(titleResId);
  }
}
