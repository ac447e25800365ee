package com.velvatra.explorer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.TextView;

import com.manager.explorer.pop.utils.AppInstallChecker;

/**
 * Finds the app's resources by name at run time, for the ad and remove-ads screens.
 */
public class ToolsAll {

    /** Id of the view named name, or 0 when there is none. */
    public static int findViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /** Id of the launcher-size picture (mipmap) named name, or 0 when there is none. */
    public static int getIdFromMimap(Context context, String name) {
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }

    /** Id of the colour named name, or 0 when there is none. */
    public static int getIdColor(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    /** Id of the layout named name, or 0 when there is none. */
    public static int getIdLayout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    /** Sets the popups' plain text face on the view. */
    public static void setFontForTextView(Activity activity, TextView textView) {
        if (textView != null) {
            textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        }
    }

    /** Sets the popups' button face (medium weight) on the button. */
    public static void setFontForButon(Activity activity, Button button) {
        if (button != null) {
            button.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        }
    }

    /** Opens the store page of the package (in the browser when no store app is there). */
    public static void launchToMaketAppPro(Activity activity, String packageName) {
        AppInstallChecker.openMarket(activity, packageName, activity.getPackageName());
    }

    /** True when the package is installed on this device. */
    public static boolean checkInstalled(String packageName, Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
