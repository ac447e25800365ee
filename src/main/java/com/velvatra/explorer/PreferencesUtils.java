/*
 * Keeps the remove-ads flag as a boolean in the private "ads_prefs" preferences, the same file
 * AdsPeriod writes its billing flag to, under its own key.
 */
package com.velvatra.explorer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the remove-ads product is owned, as last confirmed by the billing library.
 */
public class PreferencesUtils {
    private static final String PREFS = "ads_prefs";
    private static final String KEY_REMOVE_ADS = "purchase_remove_ads";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setPurchaseRemoveAds(Context context, boolean purchased) {
        prefs(context).edit().putBoolean(KEY_REMOVE_ADS, purchased).apply();
    }

    public static boolean isPurchaseRemoveAds(Context context) {
        // False until setPurchaseRemoveAds has stored a value. Written with apply, a value is read
        // back at once in this process.
        return prefs(context).getBoolean(KEY_REMOVE_ADS, false);
    }
}
