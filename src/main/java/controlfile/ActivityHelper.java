/*
 * Colours a screen's bars with the current theme's action bar colour, so they match the theme.
 */
package controlfile;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.manager.explorer.ui.theme.ThemeManager;
import com.velvatra.exfile.explorer.exmanager.R;

public class ActivityHelper {
    /**
     * Gives the action bar and the status bar the theme's action bar colour.
     */
    public static void applyStyle(Activity activity) {
        // The colour is taken from ThemeManager's current theme, not read straight from resources.
        int color = ThemeManager.getInstance().getColor2(R.color.c_es_actionbar_bg);
        // Only AppCompat screens get the action bar tinted; a plain Activity gets the status bar
        // alone.
        if (activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar != null) {
                bar.setBackgroundDrawable(new ColorDrawable(color));
            }
        }
        // setStatusBarColor exists only from API 21, so older systems keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
