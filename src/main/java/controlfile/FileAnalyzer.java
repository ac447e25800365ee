package controlfile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Decides which files of a folder walk the analysis keeps: analyze gives the file's entry, or null
 * for a file the analysis does not look at.
 */
public abstract class FileAnalyzer {
    private final List<String> roots = new ArrayList<String>();
    private int keptCount;

    /**
     * Called before a walk with the folders it starts from.
     */
    public void prepare(List<String> rootPaths) {
        roots.addAll(rootPaths);
    }

    /**
     * Forgets the earlier walk.
     */
    public void reset() {
        roots.clear();
        keptCount = 0;
    }

    public List<String> getRoots() {
        return roots;
    }

    public int getKeptCount() {
        return keptCount;
    }

    public FileResult analyze(File file) {
        if (!accept(file.getName())) {
            return null;
        }
        keptCount++;
        return new FileResult(file.getParent(), file.getName(), file.length(), file.lastModified());
    }

    protected abstract boolean accept(String name);
}
