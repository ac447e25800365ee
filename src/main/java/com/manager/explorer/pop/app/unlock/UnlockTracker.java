/*
 * Static helpers that turn unlock-related user actions into analytics events. Each one checks its
 * required arguments, builds a JSONObject of fields, and passes it with an event name to
 * StatisticsManager. Any exception from building or logging is printed and swallowed, so callers
 * never see it. Two methods also read the billing state or set a user property. The theme error
 * helpers send events of the same shape and differ only in the condition that gates them.
 */
package com.manager.explorer.pop.app.unlock;

import android.text.TextUtils;

import com.manager.explorer.pop.app.premium.PremiumManager;
import com.manager.explorer.pop.app.premium.PremiumSkuProduct;
import com.manager.explorer.statistics.StatisticsManager;

import controlfile.Analytics;
import controlfile.CmsResult;
import controlfile.NewUserThemeRequest;
import controlfile.SceneAction;

import org.json.JSONObject;

public class UnlockTracker {
    /**
     * Logs "unlocks"; nothing is sent when feature or from is null or empty.
     */
    public static void reportUnlock(String feature, String from, String adType) {
        if (TextUtils.isEmpty(feature)) {
            return;
        }
        if (TextUtils.isEmpty(from)) {
            return;
        }

        try {
            JSONObject args = new JSONObject();
            args.put("feature", feature);
            args.put("from", from);
            // adType is not checked; put in org.json with a null value removes the key instead of
            // storing null.
            args.put("adType", adType);
            StatisticsManager.getInstance().logEvent("unlocks", args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same event name "unlockd" as reportUnlockClick; the two differ in carrying adType
     * versus btnType and an optional sku.
     */
    public static void reportUnlockDetail(String feature, String from, String action, String adType) {
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(feature)) {
            return;
        }

        try {
            JSONObject args = new JSONObject();
            args.put("from", from);
            args.put("feature", feature);
            args.put("action", action);
            args.put("adType", adType);
            StatisticsManager.getInstance().logEvent("unlockd", args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportUnlockClick(String feature, String from, String action, String btnType) {
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(feature)) {
            return;
        }

        try {
            JSONObject args = new JSONObject();
            args.put("from", from);
            args.put("feature", feature);
            args.put("action", action);
            args.put("btnType", btnType);
            // The sku field is added only when the billing state is a PremiumSkuProduct with a
            // non-null product; otherwise the event is sent without it.
            final CmsResult state = PremiumManager.getInstance().getBillingState();
            if (state instanceof PremiumSkuProduct) {
                PremiumSkuProduct skuProduct = (PremiumSkuProduct) state;
                if (skuProduct.product != null) {
                    args.put("sku", skuProduct.product.skuId);
                }
            }
            StatisticsManager.getInstance().logEvent("unlockd", args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportSwitch(String feature, String action, String position) {
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(feature) || TextUtils.isEmpty(position)) {
            return;
        }

        try {
            JSONObject args = new JSONObject();
            args.put("feature", feature);
            // Example: position "leftNavi" with action "click" sets the user property unlock_pos
            // to "navi" and logs "unlockswitch" carrying only feature. "leftNavi" with any other
            // action, or any other position, falls through to "unlockc" with position and action
            // added.
            if ("leftNavi".equals(position)) {
                if ("click".equals(action)) {
                    Analytics.getInstance().setUserProperty("unlock_pos", "navi", true);
                    StatisticsManager.getInstance().logEvent("unlockswitch", args);
                    return;
                }
            }

            args.put("positon", position);
            args.put("action", action);
            StatisticsManager.getInstance().logEvent("unlockc", args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportNotification(String feature, String action, String from) {
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(feature) || TextUtils.isEmpty(from)) {
            return;
        }

        try {
            JSONObject args = new JSONObject();
            args.put("from", from);
            args.put("feature", feature);
            args.put("action", action);
            StatisticsManager.getInstance().logEvent("unlocknf", args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only NewUserThemeRequest instances are reported; null and other SceneAction types are
     * ignored.
     */
    public static void reportThemeError(SceneAction request, int error) {
        if (request == null) {
            return;
        }
        if (!(request instanceof NewUserThemeRequest)) {
            return;
        }

        try {
            JSONObject args = new JSONObject();
            args.put("error", error);
            // The error code is both a field and part of the event name, so error 7 logs
            // "unlock_theme_new_user_error_7".
            StatisticsManager.getInstance().logEvent("unlock_theme_new_user_error_" + error, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportThemeErrorCode(int requestType, int error) {
        // Reports only for request type 1; other types return without logging.
        if (requestType == 1) {
            try {
                JSONObject args = new JSONObject();
                args.put("error", error);
                StatisticsManager.getInstance().logEvent("unlock_theme_new_user_error_" + error, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void reportThemeErrorOnCode108(int requestType, int statusCode, int error) {
        // Needs both request type 1 and status code 108; any other combination logs nothing.
        if (requestType == 1 && statusCode == 108) {
            try {
                JSONObject args = new JSONObject();
                args.put("error", error);
                StatisticsManager.getInstance().logEvent("unlock_theme_new_user_error_" + error, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs the same per-code event as the theme helpers but with no condition; UnlockDialogScene
     * calls it with code 2.
     */
    public static void reportErrorCode(int error) {
        try {
            JSONObject args = new JSONObject();
            args.put("error", error);
            StatisticsManager.getInstance().logEvent("unlock_theme_new_user_error_" + error, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
