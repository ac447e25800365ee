package com.manager.explorer.pop.view.utils;

import controlfile.EncodedKeys;
import controlfile.JsonConfigLoader;

/**
 * The remote config of view options.
 */
public class ViewConfig extends JsonConfigLoader {
    public ViewConfig() {
        super(EncodedKeys.VIEW_CONFIG);
    }
}
