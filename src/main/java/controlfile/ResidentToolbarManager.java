/*
 * A lazily created singleton that applies the resident toolbar setting through
 * SdcardNotificationManager and keeps the stored preference in step. syncFromPreferences migrates
 * the old default SharedPreferences value once, only while AppSettings2 has no enabled flag.
 * setResidentToolbar records a user choice, marks the toolbar as clicked, and applies the choice
 * on the non-immediate path. showNotification posts a new ResidentToolbar on each call.
 */
package controlfile;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.FileExplorerApplication;

public class ResidentToolbarManager {
    private static ResidentToolbarManager instance;

    private ResidentToolbarManager() {}

    public static ResidentToolbarManager getInstance() {
        if (instance == null) {
            synchronized (ResidentToolbarManager.class) {
                if (instance == null) {
                    instance = new ResidentToolbarManager();
                }
            }
        }
        return instance;
    }

    public void syncFromPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                FileExplorerApplication.getInstance());
        // Once the migration writes the AppSettings2 key, later calls find it present and do
        // nothing.
        if (prefs.contains("show_sdcard_notification") &&
                !AppSettings2.getInstance().contains("key_resident_toolbar_enabled")) {
            boolean enabled = prefs.getBoolean("show_sdcard_notification", false);
            if (enabled) {
                // Only an enabled legacy value counts as having interacted; a disabled one leaves
                // the clicked flag unset.
                ResidentToolbarPrefs.markClicked();
            }
            ResidentToolbarPrefs.setEnabled(enabled);
        }
    }

    public void setResidentToolbar(boolean enable) {
        ResidentToolbarPrefs.markClicked();
        ResidentToolbarPrefs.setEnabled(enable);
        applyToolbarState(enable, false);
    }

    /**
     * immediate chooses between two call pairs: non-immediate uses onEntered for enable and
     * onSettingChanged for disable, and immediate uses onLeft and clear.
     */
    public void applyToolbarState(boolean enable, boolean immediate) {
        if (!immediate) {
            if (enable) {
                SdcardNotificationManager.getInstance().onEntered();
            } else {
                SdcardNotificationManager.getInstance().onSettingChanged();
            }
        } else {
            if (enable) {
                SdcardNotificationManager.getInstance().onLeft();
            } else {
                SdcardNotificationManager.getInstance().clear();
            }
        }
    }

    public void showNotification() {
        new ResidentToolbar(FileExplorerApplication.getInstance()).show();
    }
}
