package com.velvatra.explorer;

/**
 * The store listing's licence key and the remove-ads product id. The licence key is not part of
 * this source; it stays a placeholder.
 */
public class KeyPurchaseUtils {
    private static final String LICENSE_KEY = "LICENSE_KEY_PLACEHOLDER";
    private static final String ID_REMOVE_ADS = "remove_ads";

    public static String getLicenseKey() {
        return LICENSE_KEY;
    }

    public static String getIdRemoveAds() {
        return ID_REMOVE_ADS;
    }
}
