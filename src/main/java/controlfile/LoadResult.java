package controlfile;

/**
 * How a page's listing ended: error is true when the entries could not be read.
 */
public class LoadResult {
    public final boolean error;

    public LoadResult(boolean error) {
        this.error = error;
    }
}
