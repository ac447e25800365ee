/*
 * Carries a purchase flow's sku, type, old sku and proration mode; build returns the builder's own
 * object, not a copy.
 */
package com.android.billingclient.api;

/**
 * STAND-IN for the store billing client's purchase-flow parameters (see BillingClient).
 */
public class BillingFlowParams {
    private String sku;
    private String skuType;
    private String oldSku;
    private int prorationMode;

    public String getSku() {
        return sku;
    }

    public String getSkuType() {
        return skuType;
    }

    public String getOldSku() {
        return oldSku;
    }

    public int getReplaceSkusProrationMode() {
        return prorationMode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        public Builder setOldSku(String oldSku) {
            params.oldSku = oldSku;
            return this;
        }

        public Builder setReplaceSkusProrationMode(int mode) {
            params.prorationMode = mode;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
