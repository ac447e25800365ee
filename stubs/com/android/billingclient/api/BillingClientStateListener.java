package com.android.billingclient.api;

/**
 * STAND-IN for the store billing client's connection listener (see BillingClient).
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
