package controlfile;

import android.content.Context;

import com.manager.explorer.pop.view.AppInfo;

public class DeviceCheck {
    /**
     * True on a device that came with the app preinstalled: its build names an oem other than
     * the store's "Market".
     */
    public static boolean isEsDevice(Context context) {
        return AppInfo.oem != null && !"Market".equals(AppInfo.oem);
    }
}
