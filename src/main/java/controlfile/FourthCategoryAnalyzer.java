package controlfile;

import com.manager.explorer.util.MimeUtils;

/**
 * Keeps the documents: the analysis of the document category.
 */
public class FourthCategoryAnalyzer extends FileAnalyzer {
    @Override
    protected boolean accept(String name) {
        return MimeUtils.isDocument(name);
    }
}
