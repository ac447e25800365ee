package com.android.billingclient.api;

import java.util.List;

/**
 * STAND-IN for the store billing client's purchase-history listener (see BillingClient).
 */
public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList);
}
