package controlfile;

import com.manager.explorer.util.MimeUtils;

/**
 * Keeps the videos: the analysis of the video category.
 */
public class ThirdCategoryAnalyzer extends FileAnalyzer {
    @Override
    protected boolean accept(String name) {
        return MimeUtils.isVideo(name);
    }
}
