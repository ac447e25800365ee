package com.manager.explorer.pop.app.premium;

import controlfile.CmsDataLoader;
import controlfile.CmsResult;
import controlfile.ConfigLoader;
import controlfile.EncodedKeys;

/**
 * Loads the premium offer (PremiumSkuProduct) from the remote config and keeps the latest one for
 * the premium screens. Billing itself is controlfile.PremiumManager.
 */
public class PremiumManager extends CmsDataLoader {
    private static PremiumManager instance;

    private volatile CmsResult billingState;

    private PremiumManager() {
        super(EncodedKeys.PREMIUM, true);
    }

    public static synchronized PremiumManager getInstance() {
        if (instance == null) {
            instance = new PremiumManager();
        }
        return instance;
    }

    /**
     * The latest offer, or null when none has arrived and none is stored; then the premium screens
     * show no sku.
     */
    public CmsResult getBillingState() {
        if (billingState == null) {
            fetchSync();
        }
        return billingState;
    }

    @Override
    protected CmsResult parseResponse(String response, int source, boolean sync) {
        ConfigLoader<PremiumSkuProduct> loader = new ConfigLoader<>(new PremiumSkuProduct());
        try {
            loader.parse(response);
        } catch (Exception e) {
            onError(e);
            return null;
        }
        return loader.result;
    }

    @Override
    protected CmsResult processResult(CmsResult result) {
        if (result != null) {
            billingState = result;
        }
        return super.processResult(result);
    }

    @Override
    protected CmsResult loadCached() {
        return billingState;
    }
}
