package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the in-app billing library's BillingProcessor (com.anjlab.android.iab.v3), which no
 * registry here serves. There is no store to talk to: it answers unpaid, so nothing is owned and a
 * purchase cannot be made. Only a test's own call to addTestPurchase makes a product owned.
 */
public class BillingProcessor {

    /** Store response code for "billing unavailable". */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String STORE_PACKAGE = "com.android.vending";

    /** Products a test has marked owned, by product id. Nothing else ever adds one. */
    private static final Map<String, TransactionDetails> testPurchases = new HashMap<>();

    private final Context context;
    private final String licenseKey;
    private final IBillingHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean initialized;

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.context = context.getApplicationContext();
        this.licenseKey = licenseKey;
        this.handler = handler;
    }

    /** True only when a store app that offers the billing service is installed. */
    public static boolean isIabServiceAvailable(Context context) {
        Intent intent = new Intent(BIND_ACTION).setPackage(STORE_PACKAGE);
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        return services != null && !services.isEmpty();
    }

    /** For tests only: makes the product owned in this stand-in. */
    public static void addTestPurchase(TransactionDetails details) {
        synchronized (testPurchases) {
            testPurchases.put(details.productId, details);
        }
    }

    /** For tests only: removes every product a test has marked owned. */
    public static void clearTestPurchases() {
        synchronized (testPurchases) {
            testPurchases.clear();
        }
    }

    /** Without the store's billing service the handler gets a billing error, as it would on a device. */
    public void initialize() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isIabServiceAvailable(context)) {
                    initialized = true;
                    handler.onBillingInitialized();
                } else {
                    handler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
                }
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isPurchased(String productId) {
        synchronized (testPurchases) {
            return testPurchases.containsKey(productId);
        }
    }

    public TransactionDetails getPurchaseTransactionDetails(String productId) {
        synchronized (testPurchases) {
            return testPurchases.get(productId);
        }
    }

    /** No store can show a purchase screen here, so the purchase fails at once. */
    public boolean purchase(Activity activity, String productId, String developerPayload) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
            }
        });
        return false;
    }

    public boolean consumePurchase(String productId) {
        synchronized (testPurchases) {
            return testPurchases.remove(productId) != null;
        }
    }

    /** No purchase screen is ever started here, so no result belongs to this processor. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
        initialized = false;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
