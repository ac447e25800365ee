package com.manager.explorer.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.FileExplorerApplication;

public class StringUtils {

    /**
     * True once the user owns premium, which removes the ads.
     */
    public static boolean isAdFree() {
        return AppSettings.getInstance().isPremium();
    }

    /**
     * True on a television, where items are reached with the D-pad.
     */
    public static boolean isTvDevice() {
        UiModeManager ui = (UiModeManager) FileExplorerApplication.getInstance().getSystemService(Context.UI_MODE_SERVICE);
        return ui != null && ui.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
