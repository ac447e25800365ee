package controlfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * List helpers.
 */
public class ListUtils {

    /**
     * A copy of the list that cannot be changed; later changes to the list do not show in it.
     */
    public static <T> List<T> copyOf(List<T> list) {
        return Collections.unmodifiableList(new ArrayList<T>(list));
    }
}
