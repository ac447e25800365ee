package com.manager.explorer.pop.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.manager.explorer.pop.FileExplorerApplication;

import java.security.MessageDigest;

public class AppInstallChecker {

    /**
     * MD5 of the bytes as 32 lower-case hex digits; "" if the digest is unavailable.
     */
    public static String digest(byte[] data) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : md5) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isInstalled(String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            FileExplorerApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isGooglePlayInstalled() {
        return isInstalled("com.android.vending");
    }

    /**
     * The package an APK file holds, or null when the file does not read as one.
     */
    public static PackageInfo getArchiveInfo(PackageManager pm, String path) {
        try {
            PackageInfo info = pm.getPackageArchiveInfo(path, 0);
            return info != null && info.applicationInfo != null ? info : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The app's name as its launcher shows it, else its package name.
     */
    public static String getAppLabel(PackageManager pm, ApplicationInfo info) {
        CharSequence label = info.loadLabel(pm);
        return label == null ? info.packageName : label.toString();
    }

    /**
     * Opens a download page in the browser.
     */
    public static void openDownloadUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the store page of a package; from names the place of this app that sent the user.
     */
    public static void openMarket(Context context, String packageName, String from) {
        openMarket(context, packageName, from, null, null, true, true);
    }

    /**
     * Opens the store page of a package, with the referrer (else from) and campaign in its link.
     * Without a store app the page opens in the browser when webFallback is set.
     */
    public static void openMarket(Context context, String packageName, String from, String referrer,
                                  String campaign, boolean newTask, boolean webFallback) {
        String query = "id=" + packageName + "&referrer=" + (referrer != null ? referrer : from);
        if (campaign != null) {
            query += "&utm_campaign=" + campaign;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?" + query));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (!webFallback) {
                throw e;
            }
            Intent web = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?" + query));
            if (newTask) {
                web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(web);
        }
    }
}
