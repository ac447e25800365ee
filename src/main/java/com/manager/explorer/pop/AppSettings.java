package com.manager.explorer.pop;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;
import com.manager.fs.FileSystem;

import controlfile.AccountProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The user's settings, kept in the "settings" preferences.
 */
public class AppSettings {
    private static AppSettings instance;
    private final Context context;
    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * The settings of the running application.
     */
    public static synchronized AppSettings getInstance() {
        if (instance == null || instance.context != FileExplorerApplication.getInstance()) {
            instance = new AppSettings(FileExplorerApplication.getInstance());
        }
        return instance;
    }

    /**
     * Clears the new-files log: files added before now are no longer listed in it.
     */
    public void clearLogRecords() {
        prefs.edit().putLong("log_clear_time", System.currentTimeMillis()).apply();
    }

    /**
     * When the new-files log was last cleared; 0 if never.
     */
    public long getLogClearTime() {
        return prefs.getLong("log_clear_time", 0L);
    }

    public int getSortType() {
        return prefs.getInt("sort_type", 0);
    }

    public void setSortType(int type) {
        prefs.edit().putInt("sort_type", type).apply();
    }

    /**
     * A pinned place with a setting of its own was opened from the history: the setting (key)
     * takes the place's value. position is the row it was opened from.
     */
    public void onPinnedEntryClick(String key, String value, int position) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean isShowHiddenFiles() {
        return prefs.getBoolean("show_hidden_files", false);
    }

    /**
     * Gesture control (drawing a saved gesture runs its action), switched in the gesture screen.
     */
    public boolean isGestureEnabled() {
        return prefs.getBoolean("gesture_enabled", false);
    }

    public void setGestureEnabled(boolean enabled) {
        prefs.edit().putBoolean("gesture_enabled", enabled).apply();
    }

    /**
     * The extensions the user added to the documents ("book://"), lower case, without the dot,
     * in the order added.
     */
    public void loadDocumentExtensions(java.util.List<String> list) {
        for (String ext : prefs.getString("document_extensions", "").split(",")) {
            if (ext.length() > 0) {
                list.add(ext);
            }
        }
    }

    public void addDocumentExtension(String ext) {
        java.util.List<String> list = new java.util.ArrayList<String>();
        loadDocumentExtensions(list);
        ext = ext.toLowerCase(Locale.US);
        if (!list.contains(ext)) {
            list.add(ext);
            saveDocumentExtensions(list);
        }
    }

    public void removeDocumentExtension(String ext) {
        java.util.List<String> list = new java.util.ArrayList<String>();
        loadDocumentExtensions(list);
        list.remove(ext);
        saveDocumentExtensions(list);
    }

    public void clearDocumentExtensions() {
        prefs.edit().remove("document_extensions").apply();
    }

    private void saveDocumentExtensions(java.util.List<String> list) {
        prefs.edit().putString("document_extensions", TextUtils.join(",", list)).apply();
    }

    /**
     * The language code chosen in settings; "-1" follows the system.
     */
    public String getLanguage() {
        return prefs.getString("language", "-1");
    }

    public DateFormat getDateFormat() {
        return new SimpleDateFormat(prefs.getString("date_format", "yyyy-MM-dd HH:mm"), Locale.getDefault());
    }

    public String getSavedThemePackage() {
        return prefs.getString("theme_package", null);
    }

    public void setThemePackage(String pkg) {
        prefs.edit().putString("theme_package", pkg).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    // ---- premium: what the store confirmed (BillingManager) ----

    /**
     * True while a premium subscription or a premium purchase is confirmed.
     */
    public boolean isPremium() {
        return hasPremiumSubscription() || hasPremiumPurchase();
    }

    /**
     * The product of the confirmed premium subscription, or null.
     */
    public String getPremiumSku() {
        return prefs.getString("premium_sku", null);
    }

    public void setPremiumSku(String sku) {
        prefs.edit().putString("premium_sku", sku).apply();
    }

    public boolean hasPremiumSubscription() {
        return !TextUtils.isEmpty(getPremiumSku());
    }

    /**
     * The product of the confirmed one-time premium purchase, or null.
     */
    public void setInAppSku(String sku) {
        prefs.edit().putString("premium_inapp_sku", sku).apply();
    }

    public boolean hasPremiumPurchase() {
        return !TextUtils.isEmpty(prefs.getString("premium_inapp_sku", null));
    }

    /**
     * Set once the store has shown this user subscribed at some time.
     */
    public void setSubscribed(boolean subscribed) {
        prefs.edit().putBoolean("premium_subscribed", subscribed).apply();
    }

    /**
     * The store's subscription history needs asking only until it showed a subscription.
     */
    public boolean shouldSkipSubscriptionCheck() {
        return prefs.getBoolean("premium_subscribed", false);
    }

    /**
     * A free trial is offered only to a user who never subscribed.
     */
    public boolean isTrialAvailable() {
        return !prefs.getBoolean("premium_subscribed", false);
    }

    /**
     * The product that unlocked one premium feature, "" or null when none did.
     */
    public String getFeatureSku(String feature) {
        return prefs.getString("feature_sku_" + feature, null);
    }

    public void setFeatureSku(String feature, String sku) {
        Set<String> keys = new HashSet<String>(prefs.getStringSet("feature_keys", new HashSet<String>()));
        if (TextUtils.isEmpty(sku)) {
            keys.remove(feature);
        } else {
            keys.add(feature);
        }
        prefs.edit().putString("feature_sku_" + feature, sku).putStringSet("feature_keys", keys).apply();
    }

    /**
     * The features a product is stored for.
     */
    public Set<String> getFeatureKeys() {
        return new HashSet<String>(prefs.getStringSet("feature_keys", new HashSet<String>()));
    }

    public long getLastVerifyTime() {
        return prefs.getLong("last_verify_time", 0L);
    }

    public void setLastVerifyTime(long time) {
        prefs.edit().putLong("last_verify_time", time).apply();
    }

    // ---- net disk account ----

    /**
     * Saves the signed-in account: its name and its password or token.
     */
    public void saveLogin(String username, String password) {
        prefs.edit().putString("pcs_account", username).putString("pcs_token", password).apply();
    }

    /**
     * The signed-in net disk account, or null.
     */
    public String getAccount() {
        return prefs.getString("pcs_account", null);
    }

    /**
     * The token saved with the signed-in account, or null.
     */
    public String getPcsRefreshToken() {
        return prefs.getString("pcs_token", null);
    }

    public void markAccountLogin() {
        prefs.edit().putBoolean("pcs_logged_in", true).apply();
    }

    public boolean hasLoggedIn() {
        return prefs.getBoolean("pcs_logged_in", false);
    }

    /**
     * Records a direct registration (an account made without a user name).
     */
    public void markTempLogin() {
        prefs.edit().putBoolean("pcs_registered", true).apply();
    }

    public boolean hasRegistered() {
        return prefs.getBoolean("pcs_registered", false);
    }

    /**
     * When the first account was set up on this device, or null before that.
     */
    public String getAccountInfo() {
        return prefs.getString("pcs_account_info", null);
    }

    public void initAccountInfo() {
        prefs.edit().putString("pcs_account_info", String.valueOf(System.currentTimeMillis())).apply();
    }

    /**
     * The account a sign-in is waiting for; null when none is.
     */
    public void setPendingAccount(String account) {
        prefs.edit().putString("pcs_pending_account", account).apply();
    }

    public void setLastLoginTime(long time) {
        prefs.edit().putLong("pcs_last_login_time", time).apply();
    }

    /**
     * Adds a net disk to the saved ones, with the account code it was authorized with.
     */
    public void addNetDisk(String path, String account) {
        Set<String> disks = new HashSet<String>(prefs.getStringSet("net_disks", new HashSet<String>()));
        disks.add(path);
        prefs.edit().putStringSet("net_disks", disks).apply();
    }

    /**
     * The paths of the saved net disks ("type://account:fake@type/").
     */
    public Set<String> getNetDisks() {
        return new HashSet<String>(prefs.getStringSet("net_disks", new HashSet<String>()));
    }

    /**
     * The net-disk account picked for backups (the account's root path), or null.
     */
    public String getDefaultAccount() {
        return prefs.getString("backup_default_account", null);
    }

    /**
     * The name of the net-disk account in use, or null.
     */
    public String getCurrentNetdiskAccount() {
        return prefs.getString("current_netdisk_account", null);
    }

    /**
     * The account or token of the net disk at path.
     */
    public void saveNetDiskAccount(String path, String account) {
        prefs.edit().putString("net_disk_account_" + path, account).apply();
    }

    /**
     * Uploads to the net disks go through their web API instead of the platform sign-in.
     */
    public boolean isRestUploadEnabled() {
        return prefs.getBoolean("rest_upload", false);
    }

    /**
     * The folder backups go to, or null when none is set.
     */
    public FileItem getBackupRoot(Context context) {
        String path = prefs.getString("backup_root", null);
        return path == null ? null : FileSystem.getFileItem(path);
    }

    /**
     * Picks where backups go (see AccountProvider), by its name or its root path; the backup
     * root becomes that place's root (none when nothing matches).
     */
    public void saveAccount(String account) {
        String root = null;
        for (FileItem place : AccountProvider.getAccounts(null)) {
            if (place.getPath().equals(account) || TextUtils.equals(account, place.getName())) {
                root = place.getPath();
                break;
            }
        }
        prefs.edit().putString("backup_default_account", account).putString("backup_root", root).apply();
    }

    // ---- SMB hosts (SmbFsRouter): 1 a server, 2 a device, and the device's kind ----

    public int getSmbHostType(String host) {
        return prefs.getInt("smb_host_type_" + host, 0);
    }

    public void setSmbHostType(String host, int type) {
        prefs.edit().putInt("smb_host_type_" + host, type).apply();
    }

    public int getSmbDeviceType(String host) {
        return prefs.getInt("smb_device_type_" + host, 0);
    }

    public void setSmbDeviceType(String host, int type) {
        prefs.edit().putInt("smb_device_type_" + host, type).apply();
    }

    /**
     * SMB devices open only after the smb lock is unlocked.
     */
    public boolean isSmbUnlockRequired() {
        return prefs.getBoolean("smb_unlock_required", false);
    }

    // ---- features behind a lock ----

    /**
     * Hiding media folders from the gallery (.nomedia).
     */
    public boolean isNomediaEnabled() {
        return prefs.getBoolean("nomedia", false);
    }

    public void setNoMediaOn(boolean on) {
        prefs.edit().putBoolean("nomedia", on).apply();
    }

    /**
     * The .nomedia switch waits for its unlock to finish.
     */
    public boolean isNoMediaPending() {
        return prefs.getBoolean("nomedia_pending", false);
    }

    public void setNoMediaDeferred(boolean deferred) {
        prefs.edit().putBoolean("nomedia_pending", deferred).apply();
    }

    /**
     * Watching storage for new files as they come.
     */
    public void setRealtimeMonitorOn(boolean on) {
        prefs.edit().putBoolean("realtime_monitor", on).apply();
    }

    public boolean isRealTimeMonitorEnabled() {
        return prefs.getBoolean("realtime_monitor", false);
    }

    public boolean isRealtimeMonitorPending() {
        return prefs.getBoolean("realtime_monitor_pending", false);
    }

    public void setRealtimeMonitorDeferred(boolean deferred) {
        prefs.edit().putBoolean("realtime_monitor_pending", deferred).apply();
    }

    // ---- display and behaviour ----

    public boolean isShowPreview() {
        return prefs.getBoolean("show_preview", true);
    }

    public boolean isShowToolbarName() {
        return prefs.getBoolean("toolbar_setting_show_name", true);
    }

    /**
     * The clipboard hint in the drawer.
     */
    public boolean isHintEnabled() {
        return prefs.getBoolean("show_hint", true);
    }

    /**
     * A page showing the home folder reloads itself when an account signs in.
     */
    public boolean isAutoRefreshEnabled() {
        return prefs.getBoolean("auto_refresh", true);
    }

    /**
     * Whether the folders an uninstalled app left behind are offered for removal.
     */
    public boolean isUninstallCleanEnabled() {
        return prefs.getBoolean("uninstall_clean", true);
    }

    /**
     * A copy starts before the sizes of its folders are counted.
     */
    public boolean isAsyncSizeCount() {
        return prefs.getBoolean("async_size_count", true);
    }

    /**
     * Root access is turned on in the settings.
     */
    public boolean isRoot() {
        return prefs.getBoolean("root", false);
    }

    public void setRootEnabled(boolean enabled) {
        prefs.edit().putBoolean("root", enabled).apply();
    }

    /**
     * The mount points and their modes as the root settings last saved them.
     */
    public void setMounts(String mounts) {
        prefs.edit().putString("mounts", mounts).apply();
    }

    /**
     * Whether the places list shows how full each storage is.
     */
    public boolean isShowStorageUsage() {
        return prefs.getBoolean("show_storage_usage", true);
    }

    /**
     * Whether the app chosen to open a file type is remembered for that type.
     */
    public boolean isRememberAssociation() {
        return prefs.getBoolean("remember_association", false);
    }

    public void setRememberAssociation(boolean remember) {
        prefs.edit().putBoolean("remember_association", remember).apply();
    }

    public boolean isSortByFileType() {
        return prefs.getBoolean("sort_by_file_type", true);
    }

    public boolean isShowFileNumber() {
        return prefs.getBoolean("show_file_number", true);
    }

    /**
     * Whether deleting asks first.
     */
    public boolean isConfirmDelete() {
        return prefs.getBoolean("confirm_delete", true);
    }

    public boolean isDiskAnalyzerVisited() {
        return prefs.getBoolean("disk_analyzer_visited", false);
    }

    public void setDiskAnalyzerVisited(boolean visited) {
        prefs.edit().putBoolean("disk_analyzer_visited", visited).apply();
    }

    /**
     * The user allowed new-file notifications where they are restricted.
     */
    public boolean isNotifyAllowed() {
        return prefs.getBoolean("notify_allowed", false);
    }

    /**
     * The user allowed the new-file guide where it is limited.
     */
    public boolean isGuideAllowed() {
        return prefs.getBoolean("guide_allowed", false);
    }

    /**
     * Since when a library category counts a file as new, or -1 when unset.
     */
    public long getCategoryTime(int categoryId) {
        return prefs.getLong("category_time_" + categoryId, -1L);
    }

    public void setCategoryTime(int categoryId, long time) {
        prefs.edit().putLong("category_time_" + categoryId, time).apply();
    }

    /**
     * Whether the library counts take hidden files in: the same as the file lists.
     */
    public boolean getQueryFilter() {
        return isShowHiddenFiles();
    }

    /**
     * The folder downloads are saved to.
     */
    public String getDownloadPath() {
        return prefs.getString("download_path",
                PathUtils.getStorageRoots().get(0) + "/" + android.os.Environment.DIRECTORY_DOWNLOADS);
    }

    public void setLastUpdateCheckTime(long time) {
        prefs.edit().putLong("last_update_check", time).apply();
    }

    /**
     * The folder the explorer opens first: the one the user set for this build's oem, else the
     * primary storage.
     */
    public String getHomePath(String oem) {
        return prefs.getString("home_path_" + oem, PathUtils.getStorageRoots().get(0));
    }

    public static String getStoredVersion(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("stored_version", null);
    }

    public static void saveVersion(Context context, String version) {
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("stored_version", version).apply();
    }

    /**
     * Whether the user put the app on the check list (AppSelectDialog); kept as package -> label.
     */
    public static boolean isInCheckList(Context context, String packageName) {
        return context.getSharedPreferences("app_check_list", Context.MODE_PRIVATE).contains(packageName);
    }

    public static void addToCheckList(Context context, String packageName, String label) {
        context.getSharedPreferences("app_check_list", Context.MODE_PRIVATE).edit().putString(packageName, label).apply();
    }
}
