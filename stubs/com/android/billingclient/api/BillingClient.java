package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the store billing client (Play Billing library 1.x API names), which no registry
 * here serves. There is no store on these machines: the client connects, answers unpaid (no
 * purchase exists) and cannot open a purchase flow. Only a test's own call to addPurchase makes a
 * purchase exist.
 */
public class BillingClient {

    /** Response codes. */
    public interface BillingResponse {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    /** Purchases a test has set, by sku type. Nothing else ever adds one. */
    private static final List<Purchase> testPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests only: makes a purchase exist in this stand-in store. */
    public static void addPurchase(Purchase purchase) {
        synchronized (testPurchases) {
            testPurchases.add(purchase);
        }
    }

    /** For tests only: removes every purchase a test has set. */
    public static void clearPurchases() {
        synchronized (testPurchases) {
            testPurchases.clear();
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public int isFeatureSupported(String feature) {
        if (!ready) {
            return BillingResponse.SERVICE_UNAVAILABLE;
        }
        return FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponse.OK : BillingResponse.FEATURE_NOT_SUPPORTED;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_UNAVAILABLE, null);
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, purchasesOfType(skuType));
    }

    public void queryPurchaseHistoryAsync(final String skuType, final PurchaseHistoryResponseListener historyListener) {
        final int code = ready ? BillingResponse.OK : BillingResponse.SERVICE_UNAVAILABLE;
        final List<Purchase> list = purchasesOfType(skuType);
        handler.post(new Runnable() {
            @Override
            public void run() {
                historyListener.onPurchaseHistoryResponse(code, list);
            }
        });
    }

    /**
     * There is no store to show a purchase screen, so the flow ends at once as unavailable and no
     * purchase is made.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return BillingResponse.SERVICE_UNAVAILABLE;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchasesUpdated(BillingResponse.BILLING_UNAVAILABLE, null);
                }
            }
        });
        return BillingResponse.BILLING_UNAVAILABLE;
    }

    private static List<Purchase> purchasesOfType(String skuType) {
        List<Purchase> list = new ArrayList<>();
        synchronized (testPurchases) {
            for (Purchase p : testPurchases) {
                if (p.getSkuType().equals(skuType)) {
                    list.add(p);
                }
            }
        }
        return list;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
