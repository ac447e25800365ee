package controlfile;

/**
 * A duplicate file the user chose to delete.
 */
public class DuplicateDeleteParam {
    public final String path;
    public final long size;

    public DuplicateDeleteParam(String path, long size) {
        this.path = path;
        this.size = size;
    }
}
