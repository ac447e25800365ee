/*
 * Shows toasts from text or a string resource, always made with the application context of the
 * context given, so no activity is held.
 */
package com.manager.explorer.ui.view;

import android.content.Context;
import android.widget.Toast;

import com.manager.explorer.pop.FileExplorerApplication;

public class ToastHelper {
    public static void show(Context context, CharSequence text, int duration) {
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }

    /**
     * A short toast from the application.
     */
    public static void show(int textRes) {
        // The application instance stands in as context, so it must already exist when this is
        // called.
        show(FileExplorerApplication.getInstance(), textRes, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int textRes, int duration) {
        Toast.makeText(context.getApplicationContext(), textRes, duration).show();
    }
}
