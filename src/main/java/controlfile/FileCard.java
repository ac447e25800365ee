/*
 * Card for a file location. The constructor fixes the BaseCard kind to "file" and the type to 0,
 * takes the given path, and sets the icon resources, default visibility and removability. The
 * title is read from a string resource on each getDisplayTitle call.
 */
package controlfile;

import com.manager.explorer.pop.FileExplorerApplication;

public class FileCard extends BaseCard {

  int titleResId;
  public long lastModified;
  public long size;
  public long createdTime;
  public String filePath;
  public String mimeType;
  public String summary;
  public String folderName;
  public int iconResId;

  public FileCard(String fileCardName,
                  int titleResId, int primaryIconRes, int secondaryIconRes,
                  boolean shownByDefault, boolean removable,
                  String filePath) {
    super("file", fileCardName);
    this.setPath(filePath);
    this.setType(0);
    this.titleResId = titleResId;
    this.primaryIconRes = primaryIconRes;
    this.secondaryIconRes = secondaryIconRes;
    this.shownByDefault = shownByDefault;
    this.removable = removable;

  }

  @Override
  public String getDisplayTitle() {
    return FileExplorerApplication.getInstance().getString(titleResId);
  }
}
