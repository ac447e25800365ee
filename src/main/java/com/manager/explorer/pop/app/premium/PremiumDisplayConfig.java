/*
 * Keeps one lazily created loader for the premium display config; getInstance is synchronized, so
 * concurrent first calls build only one, and the private constructor stops other copies.
 */
package com.manager.explorer.pop.app.premium;

import controlfile.EncodedKeys;
import controlfile.JsonConfigLoader;

/**
 * The remote config of where premium is shown.
 */
public class PremiumDisplayConfig extends JsonConfigLoader {
    private static PremiumDisplayConfig instance;

    public static synchronized PremiumDisplayConfig getInstance() {
        if (instance == null) {
            instance = new PremiumDisplayConfig();
        }
        return instance;
    }

    private PremiumDisplayConfig() {
        super(EncodedKeys.PREMIUM_DISPLAY);
    }
}
