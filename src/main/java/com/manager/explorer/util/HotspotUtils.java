package com.manager.explorer.util;

import android.net.wifi.WifiConfiguration;

import controlfile.HotspotManager;

/**
 * The system hotspot as the transfer screens see it: whether it runs, with which configuration,
 * closing it, and putting back the configuration it had.
 */
public class HotspotUtils {

    public static boolean isWifiApEnabled() {
        return HotspotManager.isEnabled();
    }

    /**
     * The configuration the hotspot runs with, or null when it has none.
     */
    public static WifiConfiguration getWifiApConfiguration() {
        return HotspotManager.getConfiguration();
    }

    public static void closeWifiAp() {
        HotspotManager.disable();
    }

    /**
     * Sets this configuration back as the hotspot's, without starting it.
     */
    public static void restoreConfig(WifiConfiguration config) {
        HotspotManager.setConfiguration(config);
    }
}
