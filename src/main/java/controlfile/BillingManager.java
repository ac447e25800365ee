package controlfile;

import android.text.TextUtils;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.statistics.TraceRoute;
import com.manager.explorer.ui.view.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BillingManager implements com.android.billingclient.api.h {

    private PremiumListener listener;
    private TraceRoute traceRoute;

    int purchaseMode = 0;

    com.android.billingclient.api.b billingClient = com.android.billingclient.api.b.a(FileExplorerApplication.getInstance())
            .a(this).a();

    public BillingManager(PremiumListener listener) {
        connect(true, (Runnable) null);

        this.listener = listener;
    }

    private void ensureConnected(boolean force, final ConnectionCallback callback) {

        if (!force && billingClient.a()) {
            callback.onConnected();
            return;
        }

        billingClient.a(new com.android.billingclient.api.d() {
            @Override
            public void a(int responseCode) {
                if (responseCode == 0) {
                    callback.onConnected();
                } else {
                    callback.onFailed();

                    if (responseCode == 3 && purchaseMode > 0) {
                        ToastHelper.show(FileExplorerApplication.getInstance(), R.string.iap_service_disconnected, 0);
                    }
                }
            }

            @Override
            public void a() {

            }
        });
    }

    private boolean isBillingReady() {
        if (billingClient == null) {
            return false;
        }

        return billingClient.a("subscriptions") == 0;
    }

    public void init(LaunchParams params) {
        purchaseMode = params.getMode();
        traceRoute = params.getTraceRoute();

        ensureConnected(false, new ConnectionCallback() {
            @Override
            void onConnected() {
                if (params.getPayload() != null) {
                    boolean subscription = params.getProductId().startsWith("es_premiun");
                    billingClient.a(params.getActivity(), com.android.billingclient.api.e.i().a(params.getProductId())
                            .a(subscription ? "subs" : "inapp").a());
                } else {
                    restorePurchases();
                    launchSubscriptionCheck();
                }
            }
        });
    }

    public void disconnect() {
        if (billingClient != null && billingClient.a()) {
            billingClient.b();
            billingClient = null;
        }
    }

    public void connect(boolean force, Runnable runnable) {
        ensureConnected(force, new ConnectionCallback() {
            @Override
            void onConnected() {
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

        queryActiveSubscriptions();
        queryInAppProducts();
    }

    private void queryActiveSubscriptions() {
        com.android.billingclient.api.f.a result = billingClient.b("subs");

        if (result.a() != 0) {
            return;
        }

        List<com.android.billingclient.api.f> list = result.b();

        if (list != null && !list.isEmpty()) {
            for (com.android.billingclient.api.f purchase : list) {
                // Important messages!!! if receipt verification failed, don't grant the purchase to user.

                boolean verifyResult = verifyPurchase(purchase, false);
                if (!verifyResult) {
                    savePremium(null);
                    continue;
                }

                String sku = purchase.b();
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

    private void queryInAppProducts() {
        com.android.billingclient.api.f.a result = billingClient.b("inapp");

        if (result.a() != 0) {
            return;
        }

        List<com.android.billingclient.api.f> list = result.b();
        AppSettings settings = AppSettings.getInstance();
        if (list != null && !list.isEmpty()) {
            List<String> vals = new ArrayList<>();
            boolean premiumInApp = false;
            for (com.android.billingclient.api.f purchase : list) {
                String sku = purchase.b();
                if (!verifyPurchase(purchase, false)) {
                    continue;
                }

                if (sku.startsWith("es_premium_inapp")) {
                    premiumInApp = true;
                    if (!settings.isInAppPremium()) {
                        saveInApp(sku);
                    }
                } else if (sku.startsWith("es_premium_")) {
                    String key = extractSku(sku);
                    if (PremiumFeatures.KEYS.contains(key)) {
                        vals.add(key);
                        if (TextUtils.isEmpty(settings.getFeatureSku(key))) {
                            settings.setFeatureSku(key, sku);
                            // We don't show unlock dialog here
                            listener.onFeatureChanged(key, true);
                        }
                    }
                }
            }

            if (!premiumInApp && settings.isInAppPremium()) {
                saveInApp(null);
            }

            for (String key : PremiumFeatures.KEYS) {
                if (!vals.contains(key) && !TextUtils.isEmpty(settings.getFeatureSku(key))) {
                    settings.setFeatureSku(key, "");
                    listener.onFeatureChanged(key, false);
                }
            }
        } else {
            // Clear in-app products
            if (settings.isInAppPremium()) {
                saveInApp(null);
            }

            for (String key : settings.getFeatureKeys()) {
                listener.onFeatureChanged(key, false);
            }
        }
    }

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

        billingClient.a("subs", (responseCode, purchases) -> onSubsResponse(responseCode, purchases));
    }

    private static void onSubsResponse(int responseCode, List purchases) {
        if (responseCode == 0 && purchases != null && purchases.size() > 0) {
            // At least one subs exist.
            AppSettings.getInstance().setSubscribed(true);
        }
    }

    @Override
    public void a(int responseCode, List<com.android.billingclient.api.f> purchases) {

        if (responseCode == 1) {
            StatisticsManager.getInstance().logEvent("prpyfl", String.valueOf(responseCode));
            return;
        }

        if (responseCode != 0 || purchases == null) {
            ToastHelper.showShort(R.string.iap_service_disconnected);
            StatisticsManager.getInstance().logEvent("prpyfl", String.valueOf(responseCode));
            return;
        }

        String vipOld = AppSettings.getInstance().getPremiumSku();
        for (com.android.billingclient.api.f purchase : purchases) {
            // Important messages!!! if receipt verification failed, don't grant the purchase to user.
            if (!verifyPurchase(purchase, true)) {
                savePremium(null);
                continue;
            }
            String sku = purchase.b();
            String orderId = purchase.a();

            try {
                JSONObject jo = new JSONObject();
                jo.put("action", "ppsps");
                traceRoute.toJson(jo);
                jo.put("orderid", orderId);
                jo.put("sku", sku);
                jo.put("skujson", purchase.d());
                StatisticsManager.getInstance().logJsonEvent("pptrace", jo);
            } catch (Exception ignored) {
            }

            if (sku.startsWith("es_premiun")) {
                AppSettings.getInstance().setSubscribed(true);
                savePremium(sku);
                if (!TextUtils.isEmpty(vipOld)) {
                    listener.onSubscriptionChanged(vipOld, sku);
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
                    listener.onFeatureChanged(key, true);
                }
            }
        }
    }

    private boolean verifyPurchase(com.android.billingclient.api.f p, boolean force) {
        if (force || isVerificationDue()) {
            AppSettings.getInstance().setLastVerifyTime(System.currentTimeMillis());
            ReceiptVerifier.verifyReceipt(p.e(), p.d(), force, (r) -> {
                logPurchaseResult(p, r);
            });
        }
        return true;
    }

    private static void logPurchaseResult(com.android.billingclient.api.f ret, int r) {
        try {
            JSONObject json = new JSONObject();
            json.put("st", r);
            json.put("sign", ret.e());
            json.put("json", ret.d());
            json.put("order", ret.a());
            StatisticsManager.getInstance().logJsonEvent("ppck", json);
        } catch (Exception e) {
        }
    }

    private boolean isVerificationDue() {
        long lastVerification = AppSettings.getInstance().getLastVerifyTime();
        long current = System.currentTimeMillis();
        return lastVerification > current || (current - lastVerification > 24 * 60 * 60 * 1000); // 1day
    }

    private void savePremium(String sku) {
        AppSettings.getInstance().setPremiumSku(sku);
        listener.onPremiumChanged(!TextUtils.isEmpty(sku));
    }

    private void saveInApp(String sku) {
        AppSettings.getInstance().setInAppSku(sku);
        listener.onPremiumChanged(!TextUtils.isEmpty(sku));
    }

    private String extractSku(String sku) {
        String[] arr = sku.split("_");
        if (arr.length > 3) {
            return arr[2];
        }
        return null;
    }

    abstract class ConnectionCallback {
        void onConnected() {

        }

        void onFailed() {

        }
    }
}
