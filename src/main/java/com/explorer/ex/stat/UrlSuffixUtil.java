package com.explorer.ex.stat;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import java.util.Locale;

/**
 * The query parameters the app adds to the links of its own pages (message box pages, surveys)
 * so the server can tell which build, language and device asks: "vc=..&vn=..&lang=..&...".
 */
public class UrlSuffixUtil {

    public static String getUrlSuffix(Context context) {
        int versionCode = 0;
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
            versionName = pi.versionName == null ? "" : pi.versionName;
        } catch (Exception e) {
            // unknown version: the defaults go out
        }
        Locale locale = Locale.getDefault();
        return "vc=" + versionCode
                + "&vn=" + Uri.encode(versionName)
                + "&lang=" + Uri.encode(locale.getLanguage())
                + "&country=" + Uri.encode(locale.getCountry())
                + "&sdk=" + Build.VERSION.SDK_INT
                + "&model=" + Uri.encode(Build.MODEL == null ? "" : Build.MODEL);
    }
}
