package controlfile;

/**
 * One row of an ItemList, known by its path.
 */
public interface ListItem {
    String getPath();
}
