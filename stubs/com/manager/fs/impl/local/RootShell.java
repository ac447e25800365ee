package com.manager.fs.impl.local;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the device's root shell ("su"). A root shell is part of a rooted device, which
 * this machine is not. The stand-in answers the way su does once the user has answered its
 * prompt, which setGranted stands for (no root until then), keeps the mount table that "mount"
 * shows (read from /proc/mounts where there is one) and applies remounts to that table only.
 */
public class RootShell {
    private static boolean granted = false;
    private static List<String[]> mounts;

    /**
     * The user's answer to the root prompt.
     */
    public static synchronized void setGranted(boolean value) {
        granted = value;
    }

    /**
     * Asks for root; true when it is granted.
     */
    public static synchronized boolean requestRoot() {
        return granted;
    }

    /**
     * The mounted file systems as {device, mount point, options}.
     */
    public static synchronized List<String[]> getMounts() {
        if (mounts == null) {
            mounts = new ArrayList<String[]>();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader("/proc/mounts"));
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.split(" ");
                    if (parts.length >= 4) {
                        mounts.add(new String[]{parts[0], parts[1], parts[3]});
                    }
                }
            } catch (IOException e) {
                // no mount table to read: nothing is mounted as far as the shell can tell
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        List<String[]> copy = new ArrayList<String[]>();
        for (String[] mount : mounts) {
            copy.add(mount.clone());
        }
        return copy;
    }

    /**
     * "mount -o remount,mode device mountPoint" run as root; mode is "ro" or "rw".
     */
    public static synchronized void remount(String device, String mountPoint, String mode) throws IOException {
        if (!granted) {
            throw new IOException("mount: permission denied (are you root?)");
        }
        getMounts();
        for (String[] mount : mounts) {
            if (mount[0].equals(device) && mount[1].equals(mountPoint)) {
                String options = mount[2];
                int comma = options.indexOf(',');
                mount[2] = mode + (comma < 0 ? "" : options.substring(comma));
                return;
            }
        }
        throw new IOException("mount: " + mountPoint + " not mounted");
    }
}
