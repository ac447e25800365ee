package controlfile;

import com.manager.fs.FileItem;

/**
 * A section title between the entries of a list; it cannot be selected.
 */
public class HeaderItem extends FileItem {
    public HeaderItem(String title) {
        this.name = title;
    }
}
