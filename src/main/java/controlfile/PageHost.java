package controlfile;

import com.manager.fs.FileItem;

import java.util.Comparator;

/**
 * What a page gets from the window that shows it: the order in which to list its items.
 */
public interface PageHost extends Comparator<FileItem> {
}
