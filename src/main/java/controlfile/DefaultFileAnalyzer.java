package controlfile;

/**
 * Keeps every file: the analysis of a folder or a volume.
 */
public class DefaultFileAnalyzer extends FileAnalyzer {
    @Override
    protected boolean accept(String name) {
        return true;
    }
}
