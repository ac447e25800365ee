package com.manager.explorer.util;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.FileExplorerApplication;

import java.nio.charset.Charset;

public class StringUtils {
    private static Handler mainHandler;

    /**
     * True once the user owns premium, which removes the ads.
     */
    public static boolean isAdFree() {
        return AppSettings.getInstance().isPremium();
    }

    /**
     * True on a television, where items are reached with the D-pad.
     */
    public static boolean isTvDevice() {
        UiModeManager ui = (UiModeManager) FileExplorerApplication.getInstance().getSystemService(Context.UI_MODE_SERVICE);
        return ui != null && ui.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * True on a device built as a television (it has the leanback feature).
     */
    public static boolean isOnRealAndroidTv() {
        return FileExplorerApplication.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    /**
     * True on a screen without touch that is not a television: a monitor or a desktop.
     */
    public static boolean isMonitor(Context context) {
        return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN) && !isTvDevice();
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The text as Base64 of its UTF-8 bytes, on one line.
     */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * True for an activity that is still shown (not finishing, not destroyed).
     */
    public static boolean isActivityValid(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static void postToMain(Runnable runnable) {
        getMainHandler().post(runnable);
    }

    /**
     * The whole number at the start of the text, spaces around it ignored: "5 " gives 5; 0 when
     * the text starts with no digit.
     */
    public static long parseNumber(String text) {
        String t = text == null ? "" : text.trim();
        int end = 0;
        while (end < t.length() && end < 18 && Character.isDigit(t.charAt(end))) {
            end++;
        }
        return end == 0 ? 0L : Long.parseLong(t.substring(0, end));
    }

    private static long lastClickTime;

    /**
     * True when this is called again within half a second of the last call: a second tap of a
     * double tap, to be ignored.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = android.os.SystemClock.uptimeMillis();
        boolean fast = lastClickTime != 0 && now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    /**
     * True on a screen whose long side is more than 16:9 of its short side.
     */
    public static boolean isWideScreen() {
        android.util.DisplayMetrics dm = FileExplorerApplication.getInstance().getResources().getDisplayMetrics();
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        int shortSide = Math.max(1, Math.min(dm.widthPixels, dm.heightPixels));
        return longSide * 9 > shortSide * 16;
    }
}
