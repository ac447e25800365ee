package com.manager.fs.impl.adb;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for an Android device reached over network adb ("adb connect host:port", the adb
 * daemon's sync service). No device speaks adb to these machines, so a device is a local folder
 * standing for its storage, attached under the address it answers on; an address with nothing
 * attached answers as no device would. Paths asked of a device are its own ("/sdcard/a.txt").
 */
public class AdbDevice {
    private static final Map<String, AdbDevice> devices = new HashMap<String, AdbDevice>();

    private final File root;

    private AdbDevice(File root) {
        this.root = root;
    }

    /** Whether the adb transport is there at all (it is, as this stand-in). */
    public static boolean hasTransport() {
        return true;
    }

    /** Makes a device answer at host:port with the files of the folder. */
    public static synchronized void attach(String host, int port, File folder) {
        devices.put(host + ":" + port, new AdbDevice(folder));
    }

    public static synchronized void detach(String host, int port) {
        devices.remove(host + ":" + port);
    }

    /** The device at host:port; fails as a refused connection does when none answers there. */
    public static synchronized AdbDevice connect(String host, int port) throws IOException {
        AdbDevice device = devices.get(host + ":" + port);
        if (device == null) {
            throw new IOException("failed to connect to " + host + ":" + port);
        }
        return device;
    }

    /** The local file that stands for the device's path. */
    public File file(String devicePath) {
        return new File(root, devicePath);
    }
}
