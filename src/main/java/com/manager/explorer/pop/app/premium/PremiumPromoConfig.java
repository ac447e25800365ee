/*
 * Keeps one lazily created loader for the premium promo config; the synchronized getInstance
 * builds it on first use and the private constructor prevents any second instance.
 */
package com.manager.explorer.pop.app.premium;

import controlfile.EncodedKeys;
import controlfile.JsonConfigLoader;

/**
 * The remote config of premium promotions.
 */
public class PremiumPromoConfig extends JsonConfigLoader {
    private static PremiumPromoConfig instance;

    public static synchronized PremiumPromoConfig getInstance() {
        if (instance == null) {
            instance = new PremiumPromoConfig();
        }
        return instance;
    }

    private PremiumPromoConfig() {
        super(EncodedKeys.PREMIUM_PROMO);
    }
}
