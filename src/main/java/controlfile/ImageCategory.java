/*
 * Decides whether a file entity belongs to category 1 and, when it does, stamps that category onto
 * the entity so later code can read it without classifying again.
 */
package controlfile;

import com.manager.explorer.util.MimeUtils;

public class ImageCategory extends FileCategory {
    public ImageCategory() {
        super(1, "image");
    }

    // Category 1 is image; 100 means not classified yet, mime -1 means unknown.
    @Override
    protected boolean accept(FileEntity data) {
        if (data == null) {
            return false;
        }
        int nCategory = 100;
        String path = data.getPath();
        String ext = data.getExtension();
        int mime = data.getType();
        if(ext == null) {
            nCategory = FileQuery.categoryOf(path);
        } else {
            if (mime == -1) {
                nCategory = FileQuery.categoryOf(ext);
                if (nCategory != 1) {
                    return false;
                }
            } else {
                // A known mime that is not an image leaves nCategory at 100, so the entity is
                // rejected below even if its extension would match.
                if (MimeUtils.isImage(mime)) {
                    nCategory = 1;
                }
            }
        }
        if (nCategory != 1) {
            return false;
        }
        data.setCategory(1);
        return true;
    }
}
