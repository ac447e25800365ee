package com.manager.explorer.pop.app.premium;

import controlfile.EncodedKeys;
import controlfile.JsonConfigLoader;

/**
 * The remote config of the premium items.
 */
public class PremiumItemConfig extends JsonConfigLoader {
    public PremiumItemConfig() {
        super(EncodedKeys.PREMIUM_ITEM);
    }
}
