package controlfile;

import java.util.Locale;

/**
 * Picks the icon of a network device from the name it announces.
 */
public class DeviceNameUtils {

    /**
     * The drawable name for the device, or null when its kind cannot be told from the name.
     */
    public static String getIconName(String deviceName) {
        if (deviceName == null) {
            return null;
        }
        String name = deviceName.toLowerCase(Locale.US);
        if (name.contains("tv")) {
            return "format_tv";
        } else if (name.contains("pc") || name.contains("desktop") || name.contains("laptop")
                || name.contains("windows") || name.contains("mac")) {
            return "device_pc";
        } else if (name.contains("pad") || name.contains("tab")) {
            return "device_pad";
        } else if (name.contains("phone") || name.contains("android")) {
            return "device_phone";
        }
        return null;
    }
}
