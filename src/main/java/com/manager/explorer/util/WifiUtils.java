package com.manager.explorer.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.manager.explorer.pop.FileExplorerApplication;

import java.util.List;

/**
 * The device's Wi-Fi connection: whether it is on a network, which saved network that is, and
 * leaving it and going back to it (sending files runs over the app's own connection).
 */
public class WifiUtils {

    private static WifiManager manager() {
        return (WifiManager) FileExplorerApplication.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isConnected() {
        return NetworkUtil.isWifiConnected();
    }

    /**
     * The saved network the device is on, or null when it is on none the app can see.
     */
    public static WifiConfiguration getCurrentConfig() {
        WifiManager wm = manager();
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        if (info == null || info.getNetworkId() == -1) {
            return null;
        }
        List<WifiConfiguration> configs;
        try {
            configs = wm.getConfiguredNetworks();
        } catch (SecurityException e) {
            return null;
        }
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (config.networkId == info.getNetworkId()) {
                    return config;
                }
            }
        }
        return null;
    }

    public static void disconnect() {
        WifiManager wm = manager();
        if (wm != null) {
            wm.disconnect();
        }
    }

    /**
     * Joins the network of this configuration (saving it first when it is not saved yet); with
     * exclusive set, the other saved networks are not tried meanwhile.
     */
    public static void connect(WifiConfiguration config, boolean exclusive) {
        WifiManager wm = manager();
        if (wm == null || config == null) {
            return;
        }
        int id = config.networkId;
        if (id == -1) {
            id = wm.addNetwork(config);
        }
        if (id != -1) {
            wm.enableNetwork(id, exclusive);
            wm.reconnect();
        }
    }
}
