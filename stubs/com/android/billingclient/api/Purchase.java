package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * STAND-IN for the store billing client's purchase record (see BillingClient). Built from the
 * purchase JSON and its signature, as the store hands them over.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;
    private final String skuType;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this(jsonPurchaseInfo, signature, BillingClient.SkuType.INAPP);
    }

    /**
     * The library's purchase record takes only the JSON and signature; this stub also keeps a
     * product type, set to INAPP when the two-argument constructor is used.
     */
    public Purchase(String jsonPurchaseInfo, String signature, String skuType) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
        this.skuType = skuType;
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPackageName() {
        return json.optString("packageName");
    }

    public String getSku() {
        return json.optString("productId");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public String getPurchaseToken() {
        return json.optString("token", json.optString("purchaseToken"));
    }

    public boolean isAutoRenewing() {
        return json.optBoolean("autoRenewing");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    String getSkuType() {
        return skuType;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
