package controlfile;

import android.content.Context;
import android.net.wifi.WifiConfiguration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the device's Wi-Fi hotspot (the access point radio and the configuration it runs
 * with), which the platform offers only through system calls hidden from apps. It keeps the
 * hotspot's state for the running app: whether it is on and with which configuration, and tells
 * the started managers when that changes. States are the platform's access point states:
 * 11 off, 13 on.
 */
public class HotspotManager {
    public static final int STATE_DISABLED = 11;
    public static final int STATE_ENABLED = 13;

    /**
     * Told when the hotspot goes on or off.
     */
    public interface HotspotListener {
        void onStateChanged(int state);
    }

    private static final List<HotspotListener> started = new CopyOnWriteArrayList<HotspotListener>();
    private static boolean enabled;
    private static WifiConfiguration configuration;

    private final HotspotListener listener;

    /**
     * The context is the screen that uses the hotspot; the device has only one.
     */
    public HotspotManager(Context context, HotspotListener listener) {
        this.listener = listener;
    }

    /**
     * Starts following the hotspot's state.
     */
    public void start() {
        if (listener != null && !started.contains(listener)) {
            started.add(listener);
        }
    }

    /**
     * Stops following the hotspot's state; the hotspot itself stays as it is.
     */
    public void stop() {
        started.remove(listener);
    }

    /**
     * Brings the hotspot up with this configuration.
     */
    public void enable(WifiConfiguration config) {
        synchronized (HotspotManager.class) {
            configuration = config;
            enabled = true;
        }
        notifyState(STATE_ENABLED);
    }

    public static synchronized boolean isEnabled() {
        return enabled;
    }

    /**
     * The configuration the hotspot runs, or last ran, with; null when it never ran.
     */
    public static synchronized WifiConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Keeps this configuration for the next start without starting the hotspot.
     */
    public static synchronized void setConfiguration(WifiConfiguration config) {
        configuration = config;
    }

    /**
     * Takes the hotspot down.
     */
    public static void disable() {
        boolean wasEnabled;
        synchronized (HotspotManager.class) {
            wasEnabled = enabled;
            enabled = false;
        }
        if (wasEnabled) {
            notifyState(STATE_DISABLED);
        }
    }

    private static void notifyState(int state) {
        for (HotspotListener l : started) {
            l.onStateChanged(state);
        }
    }
}
