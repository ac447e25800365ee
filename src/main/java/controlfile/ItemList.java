package controlfile;

import android.net.Uri;

/**
 * The rows of a listing: counted, read by position, found by location and removed.
 */
public interface ItemList {
    int getCount();

    int indexOf(ListItem child);

    ListItem getItem(int position);

    /**
     * Removes the row at position with its file; true when it is gone.
     */
    boolean removeItemAt(int position);

    /**
     * True while the rows are still being read.
     */
    boolean isLoading();

    void clear();

    /**
     * The row at or above the location, or null.
     */
    ListItem findItem(Uri uri);
}
