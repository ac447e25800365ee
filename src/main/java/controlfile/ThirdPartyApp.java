/*
 * Describes one promoted app loaded from a CMS config, and decides whether its icon can be shown
 * and what a tap does. create fetches the config synchronously, and ConfigLoader fills this
 * object's CmsResponse in place. isReady checks validity, install state, device support, the
 * com.android.vending requirement and whether the icon is already in the image disk cache. open
 * then launches the installed app or sends the user to a download URL or store page, and each
 * user-facing step is logged through StatisticsManager with the package name.
 */
package controlfile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.manager.explorer.pop.DeviceInfo;
import com.manager.explorer.pop.utils.AppInstallChecker;
import com.manager.explorer.statistics.StatisticsManager;
import com.nostra13.universalimageloader.cache.disc.DiskCache;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ThirdPartyApp {
    /**
     * Starts with an empty AppConfig; ConfigLoader parses into this same object, so it must exist
     * before fetchSync.
     */
    private CmsResponse<AppConfig> config = new CmsResponse<AppConfig>(new AppConfig());
    /**
     * Process-wide cache of the com.android.vending check: -1 means not yet checked, 1 installed,
     * 0 missing.
     */
    private static int playStoreInstalled = -1;

    public String getIconUrl() {
        return config.data.icon;
    }

    public static ThirdPartyApp create() {
        ThirdPartyApp app = new ThirdPartyApp();
        // The loader writes the parsed config into app.config during fetchSync; the call's return
        // value is not used.
        new ConfigLoader(app).fetchSync();
        return app;
    }

    /**
     * All checks must pass. When the app is not a function module, an already installed package
     * hides it. An icon missing from the disk cache starts a prefetch and returns false, so a
     * later call can return true once the download is cached. Without a disk cache the result is
     * false.
     */
    public boolean isReady() {
        if (!config.valid || config.data == null) {
            return false;
        }

        if (!config.data.functionModule) {
            if (AppInstallChecker.isInstalled(config.data.pkgName)) {
                return false;
            }
        }

        if (!isDeviceSupported()) {
            return false;
        }

        if (config.data.gpOnly) {
            if (playStoreInstalled == -1) {
                playStoreInstalled = AppInstallChecker.isInstalled("com.android.vending") ? 1 : 0;
            }
            if (playStoreInstalled == 0) {
                return false;
            }
        }

        DiskCache diskCache = ImageLoaderHelper.getImageLoader().getDiskCache();
        if (diskCache != null) {
            File file = diskCache.get(config.data.icon);
            if (file == null || !file.exists()) {
                ImagePrefetcher.prefetch(config.data.icon);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Only one package has limits: it needs SDK 21 or higher and a Build.DEVICE outside the listed
     * names; every other package passes.
     */
    private boolean isDeviceSupported() {
        if ("com.duapps.recorder".equals(config.data.pkgName)) {
            if (DeviceInfo.getSdkInt() < 21) {
                return false;
            }

            String[] device = new String[]{
                    "HWY560-L",
                    "HWY560-U",
                    "hwSCLU-Q",
                    "hwSCC-Q",
                    "hwSCL-Q",
                    "AQ5001"
            };

            for (String blackGuy : device) {
                if (Build.DEVICE.equals(blackGuy)) {
                    return false;
                }
            }
        }
        return true;
    }

    public String getName() {
        return config.data.appName;
    }

    /**
     * Takes the store or download path when the package is missing and launches it otherwise; the
     * click event is logged in both cases.
     */
    public void open(Context context) {
        if (!AppInstallChecker.isInstalled(config.data.pkgName)) {
            downloadApp(context);
        } else {
            launchApp(context);
        }

        report("thirdapp_icon_click");
    }

    private void launchApp(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // getLaunchIntentForPackage returns null for a package without a launcher activity, and
        // nothing is started then.
        Intent intent = packageManager.getLaunchIntentForPackage(config.data.pkgName);
        if (intent == null) {
            return;
        }
        // NEW_TASK is needed to start an activity from a non-activity Context, and CLEAR_TOP with
        // SINGLE_TOP brings an existing instance forward instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        report("thirdapp_icon_start");
    }

    /**
     * A non-empty downloadUrl takes precedence over the store page, which receives the URL-encoded
     * referrer. Exceptions are printed, and the dialog event is logged afterward anyway.
     */
    private void downloadApp(Context context) {
        try {
            String downloadUrl = config.data.downloadUrl;
            if (downloadUrl != null && downloadUrl.length() > 0) {
                AppInstallChecker.openDownloadUrl(context, downloadUrl);
                report("thirdapp_icon_download");
            } else {
                AppInstallChecker.openMarket(context, config.data.pkgName, "pname", URLEncoder.encode(config.data.referrer), null, true, true);
                report("thirdapp_icon_gomarekt");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        report("thirdapp_icon_dialog");
    }

    public void reportShown() {
        report("thirdapp_icon_show");
    }

    void report(String event) {
        StatisticsManager.getInstance().logEvent(event, config.data.pkgName);
    }

    /**
     * With an owner, parsed data goes into owner.config; without one, it goes into a throwaway
     * response whose icon is prefetched to warm the image cache. parseResponse returns null in
     * both cases, so the results travel only through that side effect.
     */
    public static class ConfigLoader extends CmsDataLoader {
        ThirdPartyApp owner;

        public ConfigLoader() {
            super(EncodedKeys.thirdPartyAppKey, false);
        }

        ConfigLoader(ThirdPartyApp owner) {
            this();
            this.owner = owner;
        }

        @Override
        protected CmsResult parseResponse(String content, int responseCode, boolean fromCache) {
            CmsResponse<AppConfig> config;
            if (owner == null) {
                config = new CmsResponse<AppConfig>(new AppConfig());
            } else {
                config = owner.config;
            }

            try {
                config.parse(content);
            } catch (Exception e) {
                // A parse failure is reported and the response is marked invalid, so isReady
                // returns false.
                this.onError(e);
                config.valid = false;
            }

            if (!config.valid || config.data == null) {
                return null;
            }


            if (owner == null) {
                try {
                    String icon = config.data.icon;
                    ImagePrefetcher.prefetch(config.data.icon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    static class AppConfig extends CmsResult {
        String icon;
        String appName;
        String pkgName;
        String downloadUrl;
        String installMessage;
        String referrer;
        boolean gpOnly;
        boolean functionModule;

        /**
         * Every key is required, and every value except installMessage is trimmed. A missing key
         * or wrong type makes getString or getInt throw, and sneakyThrow rethrows that same
         * exception without wrapping it. gpOnly and isFunctionModule count as true only when they
         * equal 1.
         */
        @Override
        public void parseJson(JSONObject json) {
            try {
                super.parseJson(json);
                icon = json.getString("icon").trim();
                appName = json.getString("appName").trim();
                pkgName = json.getString("pkgName").trim();
                downloadUrl = json.getString("downloadUrl").trim();
                gpOnly = (json.getInt("gpOnly") == 1);
                installMessage = json.getString("installMessage");
                referrer = json.getString("referrer").trim();
                functionModule = (json.getInt("isFunctionModule") == 1);
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        // rethrows checked exceptions without declaring them
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is erased at runtime, so the original checked exception is thrown
            // unchanged; the RuntimeException return type only lets callers write throw.
            throw (T) thrown;
        }
    }
}
