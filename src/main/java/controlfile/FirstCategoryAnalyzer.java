package controlfile;

import com.manager.explorer.util.MimeUtils;

/**
 * Keeps the music files: the analysis of the music category.
 */
public class FirstCategoryAnalyzer extends FileAnalyzer {
    @Override
    protected boolean accept(String name) {
        return MimeUtils.isAudio(name);
    }
}
