/*
 * Decides whether a file entity belongs to category 2 and, when it does, stamps that category onto
 * the entity so later code can read it without classifying again.
 */
package controlfile;

import com.manager.explorer.util.MimeUtils;

public class AudioCategory extends FileCategory {
    public AudioCategory() {
        super(2, "audio");
    }

    // Category 2 is audio; 100 means not classified yet, mime -1 means unknown.
    @Override
    protected boolean accept(FileEntity data) {
        if (data == null) {
            return false;
        }
        int nCategory = 100;
        String path = data.getPath();
        String ext = data.getExtension();
        int mime = data.getType();
        if (ext == null) {
            nCategory = FileQuery.categoryOf(path);
        } else {
            if (mime == -1) {
                nCategory = FileQuery.categoryOf(ext);
                if (nCategory != 2) {
                    return false;
                }
            } else {
                // A known mime that is not audio leaves nCategory at 100, so the entity is
                // rejected below even if its extension would match.
                if (MimeUtils.isAudio(mime)) {
                    nCategory = 2;
                }
            }
        }
        if (nCategory != 2) {
            return false;
        }
        data.setCategory(2);
        return true;
    }
}
