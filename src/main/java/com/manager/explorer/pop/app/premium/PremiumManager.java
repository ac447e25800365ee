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
        if (billingState == null) {
            // Nothing fetched or stored under the config key (blank in this build): the local
            // offer stands in.
            processResult(parseResponse(getDefaultValue(), 3, true));
        }
        return billingState;
    }

    /**
     * The local offer: the monthly sku on both tiers and for auto-backup, the same month at the
     * discounted price for a leaving user, and the one-time auto-backup product.
     */
    @Override
    protected String getDefaultValue() {
        return "{\"enable\":true,\"name\":\"premium\",\"datas\":{"
                + "\"plus_first\":true,"
                + "\"plus_skus\":[{\"sku\":\"es_premiun_global1m_1211\",\"months\":\"1\",\"price\":\"$5.99\",\"default_selected\":true}],"
                + "\"pro_skus\":[{\"sku\":\"es_premiun_global1m_1211\",\"months\":\"1\",\"price\":\"$5.99\",\"default_selected\":true}],"
                + "\"retain_sku\":{\"sku\":\"es_premiun_global1m_1212\",\"months\":\"1\",\"price\":\"$2.99\",\"original_price\":\"$5.99\"},"
                + "\"autobackup_sku\":{\"sku\":\"es_premiun_global1m_1211\",\"months\":\"1\",\"price\":\"$5.99\"},"
                + "\"inapp_skus\":[{\"sku\":\"es_premium_autobackup_inapp\",\"feature\":\"autobackup\",\"price\":\"$9.99\",\"original_price\":\"$19.99\",\"sale_price\":\"$9.99\"}]"
                + "}}";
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
