package com.anjlab.android.iab.v3;

import java.util.Date;

/**
 * STAND-IN for the in-app billing library's purchase record (see BillingProcessor).
 */
public class TransactionDetails {
    public final String productId;
    public final String orderId;
    public final String purchaseToken;
    public final Date purchaseTime;

    /**
     * Unlike the library's, this is built from plain values, not purchase info.
     */
    public TransactionDetails(String productId, String orderId, String purchaseToken, Date purchaseTime) {
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }
}
