package com.manager.explorer.ui.guesture;

import android.content.Context;
import android.gesture.Gesture;
import android.graphics.Bitmap;

import com.manager.explorer.ui.adapter.GestureActionAdapter;
import com.velvatra.exfile.explorer.exmanager.R;

/**
 * Shows a saved gesture: its picture and the name of the action it runs.
 */
public class GestureRenderer {

    /**
     * "Open folder: /sdcard/Download" for a folder action, the page's name for a page action.
     */
    public static String getDisplayName(Context context, String action) {
        if (action.startsWith("open_folder")) {
            return context.getString(R.string.gesture_action_open_folder, action.substring("open_folder".length()));
        }
        GestureActionAdapter.ActionItem item = GestureActionAdapter.findAction(action);
        return item != null ? context.getString(item.titleRes) : action;
    }

    /**
     * The gesture's strokes drawn in color on a transparent width x height picture, inset by
     * margin; null without a gesture.
     */
    public static Bitmap toBitmap(Gesture gesture, int width, int height, int margin, int color) {
        return gesture == null ? null : gesture.toBitmap(width, height, margin, color);
    }
}
