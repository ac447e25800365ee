package com.velvatra.explorer;

import android.app.Activity;
import android.content.Context;

import com.ads.core.AdCenter;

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
     * True once the purchase of the key is recorded on this device.
     */
    public static boolean isBuy(Context context, String key) {
        return KEY_REMOVE_ADS.equals(key) && PreferencesUtils.isPurchaseRemoveAds(context);
    }

    public static void loadAndRunads(Activity activity, String placement) {
        if (activity == null || activity.isFinishing() || isBuy(activity, KEY_REMOVE_ADS)) {
            return;
        }
        AdCenter.loadAds(activity, placement);
        AdCenter.showAds(activity, placement);
    }
}
