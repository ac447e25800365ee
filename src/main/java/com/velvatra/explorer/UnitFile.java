package com.velvatra.explorer;

import android.app.Activity;
import android.content.Context;

import com.ads.core.AdCenter;
import com.manager.explorer.util.StringUtils;

/**
 * Ad hooks of the app's buttons: a tap on a placement loads and shows its interstitial, unless
 * the user bought the removal of ads.
 */
public class UnitFile {
    /**
     * Key of the remove-ads purchase.
     */
    private static final String KEY_REMOVE_ADS = "a";

    /**
     * Key of the stored more-apps list (JSON {"apps":[...]}) in the preferences named after the
     * package, where the remote settings keep their values.
     */
    private static final String KEY_MORE_APP = "more_app";

    /**
     * True once the purchase of the key is recorded on this device. Premium takes the ads away
     * too, so it counts as the remove-ads purchase.
     */
    public static boolean isBuy(Context context, String key) {
        return KEY_REMOVE_ADS.equals(key)
                && (PreferencesUtils.isPurchaseRemoveAds(context) || StringUtils.isAdFree());
    }

    /** The stored more-apps JSON, or "-1" when none is stored. */
    public static String getDataMoreApp(Context context) {
        return context.getSharedPreferences(context.getPackageName(), 0).getString(KEY_MORE_APP, "-1");
    }

    /** Stores the more-apps JSON as the remote settings deliver it. */
    public static void setDataMoreApp(Context context, String json) {
        context.getSharedPreferences(context.getPackageName(), 0).edit().putString(KEY_MORE_APP, json).apply();
    }

    public static void loadAndRunads(Activity activity, String placement) {
        if (activity == null || activity.isFinishing() || isBuy(activity, KEY_REMOVE_ADS)) {
            return;
        }
        AdCenter.loadAds(activity, placement);
        AdCenter.showAds(activity, placement);
    }
}
