package controlfile;

import com.manager.fs.FileItem;

/**
 * One item of a copy: the source item and the full path it is copied to.
 */
public class TransferItem {
    public FileItem item;
    public String target;
    /**
     * How the item is handled; 0 for a plain copy.
     */
    public int type;

    public TransferItem(FileItem item, String target, int type) {
        this.item = item;
        this.target = target;
        this.type = type;
    }
}
