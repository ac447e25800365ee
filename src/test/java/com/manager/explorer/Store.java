package com.manager.explorer;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.robolectric.RuntimeEnvironment;

import controlfile.PremiumManager;

/**
 * The store as a test sets it up: the Play Store app present, and purchases that exist only
 * because the test made them in the billing stand-in. See /tmp/briefs/purchase.md.
 */
public final class Store {
    public static final String MONTHLY_SKU = "es_premiun_global1m_1211";

    private Store() {
    }

    /** Call before any activity is built: premium checks read it once per application. */
    public static void installPlayStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
    }

    /** The test's own subscription purchase in the store stand-in; the app has not looked yet. */
    public static void addSubscription() throws Exception {
        BillingClient.addPurchase(new Purchase("{\"productId\":\"" + MONTHLY_SKU
                + "\",\"orderId\":\"GPA.test-1\",\"purchaseToken\":\"tok1\"}", "sig", BillingClient.SkuType.SUBS));
    }

    /** The test's own subscription purchase, then the app's license check finds it. */
    public static void buyPremium() throws Exception {
        addSubscription();
        PremiumManager.getInstance().checkLicense(true, null);
        shadowOf(Looper.getMainLooper()).idle();
        Screens.waitUntil(() -> PremiumManager.getInstance().isPremium());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** For @After: no purchase survives into the next test. */
    public static void clear() {
        BillingClient.clearPurchases();
    }
}
