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

    /**
     * The value as text, or def when it is missing.
     */
    public String getString(String key, String def) {
        Object value = get(key);
        return value == null ? def : value.toString();
    }

    /**
     * The value as a flag: a Boolean as it is, text "true" as true, anything else false.
     */
    public boolean getBoolean(String key) {
        Object value = get(key);
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }
}
