package controlfile;

/**
 * Marks a feed row that is not a log entry, such as an ad slot at the head of the list.
 */
public interface SpecialItem {
}
