package controlfile;

import com.manager.fs.FileItem;

/**
 * A section title between the entries of a list; it cannot be selected.
 */
public class HeaderItem extends FileItem {
    /**
     * The kind of header, which a list uses as the header's view type.
     */
    public int type;

    public HeaderItem(String title) {
        this.name = title;
    }

    public HeaderItem(int type) {
        this.type = type;
    }
}
