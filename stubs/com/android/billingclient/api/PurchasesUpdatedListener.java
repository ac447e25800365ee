package com.android.billingclient.api;

import java.util.List;

/**
 * STAND-IN for the store billing client's purchase listener (see BillingClient).
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
