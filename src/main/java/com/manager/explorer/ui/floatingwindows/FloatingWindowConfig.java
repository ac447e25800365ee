/*
 * A single, lazily created config loader. It passes EncodedKeys.FLOATING_WINDOW to
 * JsonConfigLoader, and its private constructor leaves getInstance as the only way to obtain it.
 */
package com.manager.explorer.ui.floatingwindows;

import controlfile.EncodedKeys;
import controlfile.JsonConfigLoader;

/**
 * The remote config of the floating window.
 */
public class FloatingWindowConfig extends JsonConfigLoader {
    private static FloatingWindowConfig instance;

    public static synchronized FloatingWindowConfig getInstance() {
        if (instance == null) {
            instance = new FloatingWindowConfig();
        }
        return instance;
    }

    private FloatingWindowConfig() {
        super(EncodedKeys.FLOATING_WINDOW);
    }
}
