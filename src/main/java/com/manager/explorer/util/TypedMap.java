package com.manager.explorer.util;

import java.util.HashMap;

/**
 * Named arguments handed to a page when it opens a path.
 */
public class TypedMap extends HashMap<String, Object> {
}
