/*
 * Turns the app's stored language code into a java.util.Locale and writes it into a resource
 * Configuration, remembering the chosen code and whether it is right-to-left. refreshResources
 * unwraps the application's ThemeResources to the base Resources, asks setLocale to fill in the
 * configuration, and pushes it back only when a locale was applied. setLocale records the code in
 * the static currentLanguage and then calls updateRtlState, which the isRtl queries read. The
 * static state is shared by all callers and changes only through setLocale.
 */
package com.manager.explorer.pop.esclasses;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.DeviceInfo;
import com.manager.explorer.pop.FileExplorerApplication;

import java.util.Locale;

public class LocaleHelper {
    /**
     * Fixed list of string resource ids that isSpecialString reports as special.
     */
    private static int[] specialStringIds = {R.string.set_wifi, R.string.wifi_configure_ap_text,
            R.string.lan_network_notify, R.string.ftp_server_start_wifi,
            R.string.ftp_server_no_connection, R.string.net_msg_wifi_off,
            R.string.app_update_setttings_title_summary};
    /**
     * Last code applied by setLocale; it stays null until setLocale handles a code other than
     * "-1".
     */
    public static String currentLanguage = null;
    /**
     * -1 until setLocale first applies a code, then 1 for a right-to-left code and 0 otherwise;
     * isRtl treats -1 as not RTL.
     */
    private static int rtlState = -1;// unknown

    public static void refreshResources() {
        // Updates go to the base Resources, not the theme wrapper, so the wrapper has to be
        // unwrapped first.
        Resources r = FileExplorerApplication.getInstance().getResources();
        if (r instanceof ThemeResources) {
            r = ((ThemeResources) r).getBaseResources();
        }
        Configuration config = r.getConfiguration();
        if (setLocale(config)) {
            r.updateConfiguration(config, r.getDisplayMetrics());
        }
    }

    /**
     * @param config
     * @return true if a locale was applied
     */
    public static boolean setLocale(Configuration config) {
        // This local shadows the static field; the static copy is assigned only after a locale has
        // been chosen.
        String currentLanguage = AppSettings.getInstance().getLanguage();
        // "-1" means follow the system: the method returns false and leaves the config,
        // currentLanguage and rtlState unchanged.
        if (currentLanguage.equals("-1")) {// system default
            return false;
        }

        Locale locale = null;
        if ("en".equals(currentLanguage)) {
            locale = Locale.ENGLISH;
        } else if ("cn".equals(currentLanguage)) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if ("bg".equals(currentLanguage)) {
            locale = new Locale("bg");
        } else if ("ca".equals(currentLanguage)) {
            locale = new Locale("ca");
        } else if ("cs".equals(currentLanguage)) {
            locale = new Locale("cs");
        } else if ("de".equals(currentLanguage)) {
            locale = Locale.GERMANY;
        } else if ("es".equals(currentLanguage)) {
            locale = new Locale("es");
        } else if ("el".equals(currentLanguage)) {
            locale = new Locale("el");
        } else if ("fi".equals(currentLanguage)) {
            locale = new Locale("fi");
        } else if ("fr".equals(currentLanguage)) {
            locale = Locale.FRENCH;
        } else if ("hu".equals(currentLanguage)) {
            locale = new Locale("hu");
        } else if ("in".equals(currentLanguage)) {
            locale = new Locale("in");
        } else if ("it".equals(currentLanguage)) {
            locale = Locale.ITALIAN;
        } else if ("ko".equals(currentLanguage)) {
            locale = Locale.KOREAN;
        } else if ("lt".equals(currentLanguage)) {
            locale = new Locale("lt");
        } else if ("nl".equals(currentLanguage)) {
            locale = new Locale("nl");
        } else if ("ro".equals(currentLanguage)) {
            locale = new Locale("ro");
        } else if ("fa".equals(currentLanguage)) {
            locale = new Locale("fa");
        } else if ("ru".equals(currentLanguage)) {
            locale = new Locale("ru");
        } else if ("pl".equals(currentLanguage)) {
            locale = new Locale("pl");
        } else if ("pt".equals(currentLanguage)) {
            // "pt" maps to Portuguese with country "br", while "pt_pt" gives plain Portuguese with
            // no country.
            locale = new Locale("pt", "br");
        } else if ("pt_pt".equals(currentLanguage)) {
            locale = new Locale("pt");
        } else if ("ar".equals(currentLanguage)) {
            locale = new Locale("ar");
        } else if ("sk".equals(currentLanguage)) {
            locale = new Locale("sk");
        } else if ("sv".equals(currentLanguage)) {
            locale = new Locale("sv");
        } else if ("th".equals(currentLanguage)) {
            locale = new Locale("th");
        } else if ("tr".equals(currentLanguage)) {
            locale = new Locale("tr");
        } else if ("ta".equals(currentLanguage)) {
            locale = new Locale("ta");
        } else if ("ug".equals(currentLanguage)) {
            locale = new Locale("ug");
        } else if ("uk".equals(currentLanguage)) {
            locale = new Locale("uk");
        } else if ("vi".equals(currentLanguage)) {
            locale = new Locale("vi");
        } else if ("bn".equals(currentLanguage)) {
            locale = new Locale("bn");
        } else if ("iw".equals(currentLanguage)) {
            locale = new Locale("iw");
        } else if ("tw".equals(currentLanguage)) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if ("ja".equals(currentLanguage)) {
            locale = Locale.JAPANESE;
        } else if ("kn".equals(currentLanguage)) {
            locale = new Locale("kn");
        } else if ("az".equals(currentLanguage)) {
            locale = new Locale("az");
        } else {
            // An unrecognised code falls back to the default locale, but the method still returns
            // true and records that code.
            locale = Locale.getDefault();
        }

        // API 17 and above use Configuration.setLocale; older versions assign the public locale
        // field.
        if (Build.VERSION.SDK_INT >= 17) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        // The static field must be updated before updateRtlState, which reads it; for example "fa"
        // gives rtlState 1.
        LocaleHelper.currentLanguage = currentLanguage;
        updateRtlState();
        return true;
    }

    private static void updateRtlState() {
        // Only the codes "ar", "iw", "fa" and "ug" count as right-to-left.
        if (currentLanguage != null && (currentLanguage.equals("ar") || currentLanguage.equals("iw")
                || currentLanguage.equals("fa") || currentLanguage.equals("ug"))) {
            rtlState = 1;
        } else {
            rtlState = 0;
        }
    }

    public static boolean isSpecialString(int resId) {
        // Linear scan over the fixed id list; an id not in the list returns false.
        for (int i = 0, len = specialStringIds.length; i < len; i++) {
            if (resId == specialStringIds[i]) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRtl() {
        return rtlState == 1;
    }

    public static boolean isRtlSupported() {
        // True only on API 17 or newer and when the applied language is right-to-left.
        return DeviceInfo.getSdkInt() >= 17 && isRtl();
    }

    public static String getLanguage2() {
        // Falls back to the default locale's language when no code has been recorded or the
        // recorded code is empty.
        return TextUtils.isEmpty(currentLanguage) ? Locale.getDefault().getLanguage() : currentLanguage;
    }
}
