package com.manager.explorer.pop;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * App state that is not a user setting: flags, counters and remotely configured values, kept in
 * the "app_state" preferences.
 */
public class AppSettings2 {
    private static AppSettings2 instance;
    private final Context context;
    private final SharedPreferences prefs;

    private AppSettings2(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("app_state", Context.MODE_PRIVATE);
    }

    /**
     * The state of the running application.
     */
    public static synchronized AppSettings2 getInstance() {
        if (instance == null || instance.context != FileExplorerApplication.getInstance()) {
            instance = new AppSettings2(FileExplorerApplication.getInstance());
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * The saved set, or null when none was saved.
     */
    public Set<String> getStringSet(String key) {
        Set<String> set = prefs.getStringSet(key, null);
        return set == null ? null : new HashSet<String>(set);
    }

    /**
     * Saves the set; null removes it, so getStringSet gives null again.
     */
    public void putStringSet(String key, Set<String> value) {
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putStringSet(key, new HashSet<String>(value)).apply();
        }
    }

    // ---- the tip above the new-files log, per source (floating window, notification bar) ----

    public boolean isFloatTipClosed() {
        return prefs.getBoolean("log_float_tip_closed", false);
    }

    public void setFloatTipClosed() {
        prefs.edit().putBoolean("log_float_tip_closed", true).apply();
    }

    public int getFloatTipShowCount() {
        return prefs.getInt("log_float_tip_count", 0);
    }

    public void increaseFloatTipShowCount() {
        prefs.edit().putInt("log_float_tip_count", getFloatTipShowCount() + 1).apply();
    }

    public boolean isNotificationTipClosed() {
        return prefs.getBoolean("log_notification_tip_closed", false);
    }

    public void setNotificationTipClosed() {
        prefs.edit().putBoolean("log_notification_tip_closed", true).apply();
    }

    public int getNotificationTipShowCount() {
        return prefs.getInt("log_notification_tip_count", 0);
    }

    public void increaseNotificationTipShowCount() {
        prefs.edit().putInt("log_notification_tip_count", getNotificationTipShowCount() + 1).apply();
    }

    /**
     * The new-files log shows its entries as a plain list, without the filter reminders.
     */
    public boolean isListMode() {
        return prefs.getBoolean("log_list_mode", false);
    }

    /**
     * The app runs with a single window, without the filter reminders of the new-files log.
     */
    public boolean isSingleMode() {
        return prefs.getBoolean("single_mode", false);
    }

    // ---- automatic backup, per kind: whether it is on and when it last ran ----

    /**
     * The address last given in the password prompt to send the password to; null before any.
     */
    public String getLastEmail() {
        return prefs.getString("last_email", null);
    }

    public void setLastEmail(String email) {
        prefs.edit().putString("last_email", email).apply();
    }

    public boolean isImageBackupEnabled() {
        return prefs.getBoolean("backup_pictures_enabled", false);
    }

    public void setBackupPicturesEnabled(boolean enabled) {
        prefs.edit().putBoolean("backup_pictures_enabled", enabled).apply();
    }

    public boolean isVideoBackupEnabled() {
        return prefs.getBoolean("backup_videos_enabled", false);
    }

    public void setBackupVideosEnabled(boolean enabled) {
        prefs.edit().putBoolean("backup_videos_enabled", enabled).apply();
    }

    public boolean isAudioBackupEnabled() {
        return prefs.getBoolean("backup_music_enabled", false);
    }

    public void setBackupMusicEnabled(boolean enabled) {
        prefs.edit().putBoolean("backup_music_enabled", enabled).apply();
    }

    public boolean isDocumentBackupEnabled() {
        return prefs.getBoolean("backup_documents_enabled", false);
    }

    public void setBackupDocumentsEnabled(boolean enabled) {
        prefs.edit().putBoolean("backup_documents_enabled", enabled).apply();
    }

    public long getImageBackupTime() {
        return prefs.getLong("backup_pictures_time", 0L);
    }

    public void setImageBackupTime(long time) {
        prefs.edit().putLong("backup_pictures_time", time).apply();
    }

    public long getVideoBackupTime() {
        return prefs.getLong("backup_videos_time", 0L);
    }

    public void setVideoBackupTime(long time) {
        prefs.edit().putLong("backup_videos_time", time).apply();
    }

    public long getAudioBackupTime() {
        return prefs.getLong("backup_music_time", 0L);
    }

    public void setAudioBackupTime(long time) {
        prefs.edit().putLong("backup_music_time", time).apply();
    }

    public long getDocumentBackupTime() {
        return prefs.getLong("backup_documents_time", 0L);
    }

    public void setDocumentBackupTime(long time) {
        prefs.edit().putLong("backup_documents_time", time).apply();
    }

    /**
     * The state of the backup of one kind (from), kept across runs.
     */
    public void setBackupState(int from, int state) {
        prefs.edit().putInt("backup_state_" + from, state).apply();
    }

    /**
     * The kept state of the backup of one kind; -1 when none was kept.
     */
    public int getBackupState(int from) {
        return prefs.getInt("backup_state_" + from, -1);
    }

    // ---- new-file notices ----

    public boolean isNewFileFloatOpened() {
        return prefs.getBoolean("new_file_float_opened", false);
    }

    public void setNewFileFloatOpened(boolean opened) {
        prefs.edit().putBoolean("new_file_float_opened", opened).apply();
    }

    public boolean isNewFileNotificationOpened() {
        return prefs.getBoolean("new_file_notification_opened", false);
    }

    public void setNewFileNotificationOpened(boolean opened) {
        prefs.edit().putBoolean("new_file_notification_opened", opened).apply();
    }

    /**
     * True once the user changed the new-file setting himself.
     */
    public boolean isNewFileSettingChanged() {
        return prefs.getBoolean("new_file_setting_changed", false);
    }

    public void markNewFileSettingChanged() {
        prefs.edit().putBoolean("new_file_setting_changed", true).apply();
    }

    public void markNotificationSettingChanged() {
        prefs.edit().putBoolean("new_file_notification_setting_changed", true).apply();
    }

    /**
     * The remote config shows the gift offer; new-file notifications stay off meanwhile.
     */
    public boolean isShowGift() {
        return prefs.getBoolean("show_gift", false);
    }

    /**
     * When the new-file window was last shown.
     */
    public long getLastFloatShowTime() {
        return prefs.getLong("last_float_show_time", 0L);
    }

    public void setLastFloatShowTime(long time) {
        prefs.edit().putLong("last_float_show_time", time).apply();
    }

    /**
     * The user turned the minimum time between two new-file notices off.
     */
    public boolean isIntervalDisabled() {
        return prefs.getBoolean("new_file_interval_disabled", false);
    }

    /**
     * The id of the notification shown last, def when none is kept.
     */
    public int getLastNotificationId(int def) {
        return prefs.getInt("last_notification_id", def);
    }

    public void setLastNotificationId(int id) {
        prefs.edit().putInt("last_notification_id", id).apply();
    }

    // ---- junk cleaner ----

    /**
     * Records when the junk cleaner last finished a scan.
     */
    public void markScanFinished() {
        prefs.edit().putLong("clean_last_scan_time", System.currentTimeMillis()).apply();
    }

    public void setLastScanResult(String result) {
        prefs.edit().putString("clean_last_scan_result", result).apply();
    }

    /**
     * Adds to the bytes the cleaner has freed in all.
     */
    public void addCleanedSize(long size) {
        prefs.edit().putLong("clean_total_cleaned", prefs.getLong("clean_total_cleaned", 0) + size).apply();
    }

    public void setLastCleanedSize(long size) {
        prefs.edit().putLong("clean_last_cleaned", size).apply();
    }

    // ---- guides and what was shown ----

    public boolean shouldShowGuide() {
        return !prefs.getBoolean("home_guide_shown", false);
    }

    public void markGuideShown() {
        prefs.edit().putBoolean("home_guide_shown", true).apply();
    }

    public void setShowHoriGuide(boolean show) {
        prefs.edit().putBoolean("show_hori_guide", show).apply();
    }

    public void setShowHoriGuideHint(boolean show) {
        prefs.edit().putBoolean("show_hori_guide_hint", show).apply();
    }

    public void setShowLocalAutoBackupGuide(boolean show) {
        prefs.edit().putBoolean("show_local_auto_backup_guide", show).apply();
    }

    /**
     * Whether local pages may show the auto-backup banner: until it was shown once.
     */
    public boolean isAutoBackupBannerEnabled() {
        return prefs.getBoolean("show_local_auto_backup_guide", true);
    }

    /**
     * The auto-backup steps guide shows once, on the first backup screen opened.
     */
    public boolean shouldShowAutoBackupGuide() {
        return !prefs.getBoolean("auto_backup_guide_shown", false);
    }

    public void setAutoBackupGuideShown() {
        prefs.edit().putBoolean("auto_backup_guide_shown", true).apply();
    }

    /**
     * The premium page's "more" arrow bounces until the user has seen more.
     */
    public boolean shouldShowMoreArrow() {
        return prefs.getBoolean("show_more_arrow", true);
    }

    public void setShowMoreArrow(boolean show) {
        prefs.edit().putBoolean("show_more_arrow", show).apply();
    }

    /**
     * The version whose "what's new" was shown last.
     */
    public void setWhatsNewVersion(String version) {
        prefs.edit().putString("whats_new_version", version).apply();
    }

    public void setWhatsNewVersionCode(int code) {
        prefs.edit().putInt("whats_new_version_code", code).apply();
    }

    public void setAnalysisClickTime(long time) {
        prefs.edit().putLong("analysis_click_time", time).apply();
    }

    /**
     * The kind of open-screen ad as the remote config sets it (1: an ad network's), 0 when
     * unset.
     */
    public int getSplashAdType() {
        return prefs.getInt("splash_ad_type", 0);
    }

    public boolean isPermissionRequestPending() {
        return prefs.getBoolean("permission_request_pending", false);
    }

    public void setPermissionRequestPending(boolean pending) {
        prefs.edit().putBoolean("permission_request_pending", pending).apply();
    }

    /**
     * Minimum time between two open-screen ads, as the remote config sets it; 0 when unset.
     */
    public long getOpenScreenAdInterval() {
        return prefs.getLong("open_screen_ad_interval", 0L);
    }
}
