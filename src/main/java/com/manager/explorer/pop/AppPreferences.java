package com.manager.explorer.pop;

/**
 * The transfer page's own state, kept with the rest of the app state (AppSettings2): whether the
 * send service was started, and when each transfer category was last opened.
 */
public class AppPreferences {
    private static final String KEY_SEND_SERVICE_STARTED = "send_service_started";
    private static final String KEY_LAST_VIEW_TIME = "transfer_last_view_time_";
    private static AppPreferences instance;

    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    public boolean isSendServiceStarted() {
        return AppSettings2.getInstance().getBoolean(KEY_SEND_SERVICE_STARTED, false);
    }

    public void setSendServiceStarted(boolean started) {
        AppSettings2.getInstance().putBoolean(KEY_SEND_SERVICE_STARTED, started);
    }

    /**
     * When the category of this type was last opened, or -1 when it never was.
     */
    public long getLastViewTime(int type) {
        return AppSettings2.getInstance().getLong(KEY_LAST_VIEW_TIME + type, -1);
    }

    public void setLastViewTime(int type, long time) {
        AppSettings2.getInstance().putLong(KEY_LAST_VIEW_TIME + type, time);
    }
}
