package controlfile;

/**
 * What BillingManager reports to its owner: the premium state, a subscription replaced by another,
 * and a single feature bought or lost.
 */
public interface PurchaseCallback {
    void onPremiumChanged(boolean show);

    void onPurchaseEvent(String orderId, String where);

    void onFeatureStateChanged(String productId, boolean on);
}
