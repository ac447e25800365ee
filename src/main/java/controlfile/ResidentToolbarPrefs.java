/*
 * Stores two booleans in AppSettings2: whether the user has interacted with the resident toolbar
 * setting, and whether it is enabled, which reads false until written. Within this class the
 * clicked flag is only ever set to true and has no getter.
 */
package controlfile;

import com.manager.explorer.pop.AppSettings2;

/**
 * 常驻工具栏SharedPreferences封装
 * 统一管理用户是否点击过常驻工具栏和是否启用的偏好设置
 */
public class ResidentToolbarPrefs {

    private static final String KEY_TOOLBAR_CLICKED = "key_resident_toolbar_clicked";
    private static final String KEY_TOOLBAR_ENABLED = "key_resident_toolbar_enabled";

    public static void markClicked() {
        AppSettings2.getInstance().putBoolean(KEY_TOOLBAR_CLICKED, true);
    }

    public static boolean isEnabled() {
        return AppSettings2.getInstance().getBoolean(KEY_TOOLBAR_ENABLED, false);
    }

    public static void setEnabled(boolean enabled) {
        AppSettings2.getInstance().putBoolean(KEY_TOOLBAR_ENABLED, enabled);
    }
}
