package com.velvatra.explorer;

import android.content.Context;

/**
 * Records that a purchase went through the billing library, kept in the ads preferences.
 */
public class AdsPeriod {
    private static final String PREFS = "ads_prefs";
    private static final String KEY_BILLING = "billing";

    public static void setBilling(Context context, boolean billing) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_BILLING, billing).apply();
    }
}
