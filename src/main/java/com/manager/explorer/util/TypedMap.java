package com.manager.explorer.util;

import java.util.HashMap;

/**
 * Named arguments handed to a page when it opens a path.
 */
public class TypedMap extends HashMap<String, Object> {

    /**
     * The value as text, or null when it is missing.
     */
    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }
}
