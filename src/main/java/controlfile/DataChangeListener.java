package controlfile;

/**
 * Registered with PremiumManager.addPurchaseListener. Told when the premium state changes, and
 * when a subscription is replaced by another.
 */
public interface DataChangeListener {
    void onPremiumChanged(boolean isPremium, boolean isOneTime);

    /**
     * A subscription was replaced (old sku, new sku). Listeners that only follow the premium
     * state ignore it.
     */
    default void onPurchaseEvent(String orderId, String where) {
    }
}
