package com.manager.explorer.pop.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.esclasses.LocaleHelper;

import java.util.Locale;

public class FeatureChecker {

    /**
     * True when the app shows Chinese, by the in-app language or else the system's.
     */
    public static boolean isChinese() {
        String language = LocaleHelper.getLanguage2();
        return "zh".equals(language) || "cn".equals(language) || "tw".equals(language);
    }

    /**
     * The language the app shows.
     */
    public static String getLanguage() {
        return LocaleHelper.getLanguage2();
    }

    /**
     * The country of the mobile network, else of the system locale, in upper case ("US").
     */
    public static String getCountryCode() {
        TelephonyManager tm = (TelephonyManager) FileExplorerApplication.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getNetworkCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country == null ? "" : country.toUpperCase(Locale.US);
    }

    /**
     * The app runs in the remote-configured limited mode.
     */
    public static boolean isRestricted() {
        return FileExplorerApplication.getInstance().limitedMode;
    }

    /**
     * The global version: everything but the Chinese one.
     */
    public static boolean isGlobalVersion() {
        return !isChinese();
    }

    /**
     * The Chinese net disk (PCS) is offered to users of the Chinese version.
     */
    public static boolean isPcsAvailable() {
        return isChinese();
    }

    /**
     * The net disks of the cloud page, on unless the remote config turned them off.
     */
    public static boolean isCloudEnabled() {
        return AppSettings2.getInstance().getBoolean("cloud_enabled", true);
    }

    /**
     * The YouTube and Facebook links are of no use where those sites are not reached.
     */
    public static boolean shouldHideSocialLinks() {
        return isChinese();
    }
}
