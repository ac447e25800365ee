/*
 * Wraps a Play Billing client to run purchase flows and reconcile local premium state with the
 * store. Construction connects at once, and each successful connect restores owned subscriptions
 * and in-app items, then checks subscription history. init records the mode and trace route, then
 * either launches a purchase flow for the given sku or runs the same restore. Results are written
 * to AppSettings and reported to the PurchaseCallback listener. onPurchasesUpdated grants
 * purchases that come back from a flow.
 */
package controlfile;

import android.text.TextUtils;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.statistics.TraceRoute;
import com.manager.explorer.ui.view.ToastHelper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BillingManager implements PurchasesUpdatedListener {

    private PurchaseCallback listener;
    private TraceRoute traceRoute;

    /**
     * Set by init. A value above zero enables the disconnect toast for setup code 3, and 2 shows
     * the unlock dialog after a subscription purchase.
     */
    int purchaseMode = 0;

    /**
     * Built on the application context with this object as the purchase listener; disconnect sets
     * it to null.
     */
    BillingClient billingClient = BillingClient.newBuilder(FileExplorerApplication.getInstance())
            .setListener(this).build();

    public BillingManager(PurchaseCallback listener) {
        // Forces a fresh connection; once it succeeds, purchases are restored and the history
        // check runs, with no extra runnable.
        connect(true, (Runnable) null);

        this.listener = listener;
    }

    /**
     * When not forced and already ready, onConnected runs synchronously. Otherwise it runs only if
     * setup returns 0, and onFailed runs for any other code. Service disconnects are ignored, so a
     * later call has to start the connection again.
     */
    private void ensureConnected(boolean force, final ConnectionCallback callback) {

        if (!force && billingClient.isReady()) {
            callback.onConnected();
            return;
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == 0) {
                    callback.onConnected();
                } else {
                    callback.onFailed();

                    // Code 3 on setup shows a toast only after init has set a positive purchase
                    // mode.
                    if (responseCode == 3 && purchaseMode > 0) {
                        ToastHelper.show(FileExplorerApplication.getInstance(), R.string.iap_service_disconnected, 0);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Ready means the client exists and reports subscription support with response 0; restore and
     * the history check are skipped otherwise.
     */
    private boolean isBillingReady() {
        if (billingClient == null) {
            return false;
        }

        return billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS) == 0;
    }

    /**
     * Mode and trace route are stored before connecting because onPurchasesUpdated reads them
     * later.
     */
    public void init(LaunchParams params) {
        purchaseMode = params.getMode();
        traceRoute = params.getTraceRoute();

        ensureConnected(false, new ConnectionCallback() {
            @Override
            void onConnected() {
                if (params.getTitle() != null) {
                    // A title starting with es_premiun is bought as "subs", anything else as
                    // "inapp". The productId and productCode go in as the old sku and the
                    // proration mode for replacing one.
                    boolean subscription = params.getTitle().startsWith("es_premiun");
                    billingClient.launchBillingFlow(params.getActivity(), BillingFlowParams.newBuilder().setSku(params.getTitle())
                            .setType(subscription ? "subs" : "inapp").setOldSku(params.getProductId())
                            .setReplaceSkusProrationMode(params.getProductCode()).build());
                } else {
                    restorePurchases();
                    launchSubscriptionCheck();
                }
            }
        });
    }

    /**
     * Ends the connection and drops the client only when it is ready; a client that is not ready
     * is kept.
     */
    public void disconnect() {
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    public void connect(boolean force, Runnable runnable) {
        ensureConnected(force, new ConnectionCallback() {
            @Override
            void onConnected() {
                restorePurchases();
                launchSubscriptionCheck();
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    final void restorePurchases() {
        if (!isBillingReady()) {
            return;
        }

        // Subscriptions are reconciled before in-app items.
        queryActiveSubscriptions();
        queryInAppProducts();
    }

    /**
     * Uses the client's cached "subs" purchases; a non-zero response leaves local state untouched.
     * Each purchase whose sku starts with es_premiun marks the user subscribed, and its sku is
     * saved only if it differs from the stored one. An empty or null list clears premium if it was
     * set.
     */
    private void queryActiveSubscriptions() {
        Purchase.PurchasesResult result = billingClient.queryPurchases("subs");

        if (result.getResponseCode() != 0) {
            return;
        }

        List<Purchase> list = result.getPurchasesList();

        if (list != null && !list.isEmpty()) {
            for (Purchase purchase : list) {
                // Important messages!!! if receipt verification failed, don't grant the purchase to user.

                boolean verifyResult = verifyPurchase(purchase, false);
                if (!verifyResult) {
                    savePremium(null);
                    continue;
                }

                String sku = purchase.getSku();
                AppSettings settings = AppSettings.getInstance();
                if (sku.startsWith("es_premiun")) {
                    settings.setSubscribed(true);
                    if (!TextUtils.equals(sku, settings.getPremiumSku())) {
                        savePremium(sku);
                    }
                }
            }
        } else {
            if (AppSettings.getInstance().isPremium()) {
                savePremium(null);
            }
        }
    }

    /**
     * Reconciles in-app items. A sku starting with es_premium_inapp is the full unlock. Other
     * es_premium_ skus map through extractSku to feature keys, and keys granted earlier but
     * missing now are revoked. The es_premium_inapp test must come first because that sku also
     * matches es_premium_.
     */
    private void queryInAppProducts() {
        Purchase.PurchasesResult result = billingClient.queryPurchases("inapp");

        if (result.getResponseCode() != 0) {
            return;
        }

        List<Purchase> list = result.getPurchasesList();
        AppSettings settings = AppSettings.getInstance();
        if (list != null && !list.isEmpty()) {
            // Collects the feature keys present in this query so the loop below can revoke the
            // rest.
            List<String> vals = new ArrayList<>();
            boolean premiumInApp = false;
            for (Purchase purchase : list) {
                String sku = purchase.getSku();
                if (!verifyPurchase(purchase, false)) {
                    continue;
                }

                if (sku.startsWith("es_premium_inapp")) {
                    premiumInApp = true;
                    if (!settings.hasPremiumPurchase()) {
                        saveInApp(sku);
                    }
                } else if (sku.startsWith("es_premium_")) {
                    String key = extractSku(sku);
                    if (PremiumFeatures.KEYS.contains(key)) {
                        vals.add(key);
                        if (TextUtils.isEmpty(settings.getFeatureSku(key))) {
                            settings.setFeatureSku(key, sku);
                            // We don't show unlock dialog here
                            listener.onFeatureStateChanged(key, true);
                        }
                    }
                }
            }

            // No es_premium_inapp purchase in a non-empty list clears a stored in-app unlock.
            if (!premiumInApp && settings.hasPremiumPurchase()) {
                saveInApp(null);
            }

            for (String key : PremiumFeatures.KEYS) {
                // A key with a stored sku that is not in vals is reset to "" and reported as off.
                if (!vals.contains(key) && !TextUtils.isEmpty(settings.getFeatureSku(key))) {
                    settings.setFeatureSku(key, "");
                    listener.onFeatureStateChanged(key, false);
                }
            }
        } else {
            // Clear in-app products
            if (settings.hasPremiumPurchase()) {
                saveInApp(null);
            }

            // Reports each stored feature key as off without changing its stored sku.
            for (String key : settings.getFeatureKeys()) {
                listener.onFeatureStateChanged(key, false);
            }
        }
    }

    /**
     * Runs only for users who are not premium and not flagged to skip the check, and only when
     * billing is ready. Any entry in the asynchronous "subs" history marks the user subscribed.
     */
    final void launchSubscriptionCheck() {
        AppSettings settings = AppSettings.getInstance();

        if (settings.isPremium()) {
            return;
        }

        if (settings.shouldSkipSubscriptionCheck()) {
            return;
        }

        if (!isBillingReady()) {
            return;
        }

        billingClient.queryPurchaseHistoryAsync("subs", new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchases) {
                onSubsResponse(responseCode, purchases);
            }
        });
    }

    private static void onSubsResponse(int responseCode, List purchases) {
        if (responseCode == 0 && purchases != null && purchases.size() > 0) {
            // At least one subs exist.
            AppSettings.getInstance().setSubscribed(true);
        }
    }

    /**
     * Response 1 (user cancelled) is only logged. Any other non-zero code, or a null list, shows
     * the disconnect toast and is logged.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {

        if (responseCode == 1) {
            StatisticsManager.getInstance().logEvent("prpyfl", String.valueOf(responseCode));
            return;
        }

        if (responseCode != 0 || purchases == null) {
            ToastHelper.show(FileExplorerApplication.getInstance(), R.string.iap_service_disconnected, 0);
            StatisticsManager.getInstance().logEvent("prpyfl", String.valueOf(responseCode));
            return;
        }

        // Captured before the loop so the listener receives the previous and new sku when a
        // subscription changes; it is reported only when a previous sku existed.
        String vipOld = AppSettings.getInstance().getPremiumSku();
        for (Purchase purchase : purchases) {
            // Important messages!!! if receipt verification failed, don't grant the purchase to user.
            if (!verifyPurchase(purchase, true)) {
                savePremium(null);
                continue;
            }
            String sku = purchase.getSku();
            String orderId = purchase.getOrderId();

            try {
                JSONObject jo = new JSONObject();
                jo.put("action", "ppsps");
                // Trace route comes from init. Any exception while building or logging this event
                // is ignored and granting continues.
                traceRoute.toJson(jo);
                jo.put("orderid", orderId);
                jo.put("sku", sku);
                jo.put("skujson", purchase.getOriginalJson());
                StatisticsManager.getInstance().logEvent("pptrace", jo);
            } catch (Exception ignored) {
            }

            // Prefix order matters: subscriptions first, then es_premium_inapp, then single
            // features.
            if (sku.startsWith("es_premiun")) {
                AppSettings.getInstance().setSubscribed(true);
                savePremium(sku);
                if (!TextUtils.isEmpty(vipOld)) {
                    listener.onPurchaseEvent(vipOld, sku);
                }
                if (purchaseMode == 2) {
                    PremiumLauncher.showUnlockDialog();
                }
            } else if (sku.startsWith("es_premium_inapp")) {
                saveInApp(sku);
            } else if (sku.startsWith("es_premium_")) {

                String key = extractSku(sku);
                if (key != null && PremiumFeatures.KEYS.contains(key)) {
                    AppSettings.getInstance().setFeatureSku(key, sku);
                    listener.onFeatureStateChanged(key, true);
                }
            }
        }
    }

    /**
     * When forced or due, records the current time first, then sends the receipt. The server
     * status is only logged through logPurchaseResult, and the method returns true in every case.
     */
    private boolean verifyPurchase(Purchase p, boolean force) {
        if (force || isVerificationDue()) {
            AppSettings.getInstance().setLastVerifyTime(System.currentTimeMillis());
            ReceiptVerifier.verifyReceipt(p.getSignature(), p.getOriginalJson(), force, (r) -> {
                logPurchaseResult(p, r);
            });
        }
        return true;
    }

    private static void logPurchaseResult(Purchase ret, int r) {
        try {
            JSONObject json = new JSONObject();
            json.put("st", r);
            json.put("sign", ret.getSignature());
            json.put("json", ret.getOriginalJson());
            json.put("order", ret.getOrderId());
            StatisticsManager.getInstance().logEvent("ppck", json);
        } catch (Exception e) {
        }
    }

    /**
     * Due when the stored time is in the future, for example after a clock change, or more than
     * 86,400,000 ms old. A check made 25 hours ago is due; one made 23 hours ago is not.
     */
    private boolean isVerificationDue() {
        long lastVerification = AppSettings.getInstance().getLastVerifyTime();
        long current = System.currentTimeMillis();
        return lastVerification > current || (current - lastVerification > 24 * 60 * 60 * 1000); // 1day
    }

    /**
     * A null or empty sku means premium is off, and the listener receives false.
     */
    private void savePremium(String sku) {
        AppSettings.getInstance().setPremiumSku(sku);
        listener.onPremiumChanged(!TextUtils.isEmpty(sku));
    }

    private void saveInApp(String sku) {
        AppSettings.getInstance().setInAppSku(sku);
        listener.onPremiumChanged(!TextUtils.isEmpty(sku));
    }

    /**
     * Returns the third underscore-separated part when there are more than three parts.
     * "es_premium_abc_1" splits into 4 parts and gives "abc"; "es_premium_abc" has 3 parts and
     * gives null.
     */
    private String extractSku(String sku) {
        String[] arr = sku.split("_");
        if (arr.length > 3) {
            return arr[2];
        }
        return null;
    }

    /**
     * Both hooks default to no-ops, so callers override only the ones they need.
     */
    abstract class ConnectionCallback {
        void onConnected() {

        }

        void onFailed() {

        }
    }
}
