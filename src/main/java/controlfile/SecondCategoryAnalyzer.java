package controlfile;

import com.manager.explorer.util.MimeUtils;

/**
 * Keeps the pictures: the analysis of the picture category and the gallery.
 */
public class SecondCategoryAnalyzer extends FileAnalyzer {
    @Override
    protected boolean accept(String name) {
        return MimeUtils.isImage(name);
    }
}
