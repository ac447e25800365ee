package com.manager.dlna.core;

import android.os.Handler;
import android.os.Looper;

import com.manager.explorer.pop.FileExplorerApplication;

import controlfile.DlnaDevice;
import controlfile.DlnaDeviceListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The renderers found on the LAN in this run of the app, by id, and the listeners told when one is
 * found or changes. Listeners are called on the main thread.
 */
public class DeviceRegistry {
    private static DeviceRegistry instance;

    private final Map<String, DlnaDevice> devices = new LinkedHashMap<String, DlnaDevice>();
    private final List<DlnaDeviceListener> listeners = new ArrayList<DlnaDeviceListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Object app = FileExplorerApplication.getInstance();

    public static synchronized DeviceRegistry getInstance() {
        if (instance == null || instance.app != FileExplorerApplication.getInstance()) {
            instance = new DeviceRegistry();
        }
        return instance;
    }

    public synchronized void addDeviceListener(DlnaDeviceListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeDeviceListener(DlnaDeviceListener listener) {
        listeners.remove(listener);
    }

    /**
     * Keeps the device. A device already known under its id keeps its old object (with its state),
     * which is returned; listeners hear of a new one.
     */
    public DlnaDevice addDevice(DlnaDevice device) {
        DlnaDevice known;
        synchronized (this) {
            known = devices.get(device.getId());
            if (known == null) {
                devices.put(device.getId(), device);
            }
        }
        if (known != null) {
            return known;
        }
        for (final DlnaDeviceListener l : copyListeners()) {
            final DlnaDevice found = device;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    l.onDeviceFound(found);
                }
            });
        }
        return device;
    }

    public synchronized void removeDevice(DlnaDevice device) {
        devices.remove(device.getId());
    }

    public synchronized List<DlnaDevice> getDevices() {
        return new ArrayList<DlnaDevice>(devices.values());
    }

    /**
     * Tells the listeners the device's state changed.
     */
    public void notifyDeviceChanged(final DlnaDevice device) {
        for (final DlnaDeviceListener l : copyListeners()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    l.onDeviceChanged(device);
                }
            });
        }
    }

    private synchronized List<DlnaDeviceListener> copyListeners() {
        return new ArrayList<DlnaDeviceListener>(listeners);
    }
}
