/*
 * Turns an installed package's launcher icon into a Bitmap, returning null when it can't. On API
 * 26 and later drawIconBitmap also handles adaptive icons by flattening their layers, while older
 * versions only accept icons that are already bitmaps.
 */
package com.manager.explorer.util;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;

public class AppIconUtils {
    public static Bitmap getAppIcon(PackageManager pm, String packageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return drawIconBitmap(pm, packageName);
        }
        // Any failure, including an unknown package or an icon that isn't a BitmapDrawable (a
        // ClassCastException), yields null.
        try {
            return ((BitmapDrawable) pm.getApplicationIcon(packageName)).getBitmap();
        } catch (Exception e) {
            // Ignore
        }
        return null;
    }

    private static Bitmap drawIconBitmap(PackageManager pm, String packageName) {
        try {
            Drawable appIcon = pm.getApplicationIcon(packageName);
            if (appIcon instanceof BitmapDrawable) {
                return ((BitmapDrawable) appIcon).getBitmap();
            } else if (appIcon instanceof AdaptiveIconDrawable) {
                // The background goes at index 0 so the foreground is drawn on top of it.
                Drawable[] drawables = new Drawable[2];
                drawables[0] = ((AdaptiveIconDrawable) appIcon).getBackground();
                drawables[1] = ((AdaptiveIconDrawable) appIcon).getForeground();
                LayerDrawable layerDrawable = new LayerDrawable(drawables);
                // The bitmap takes the layered drawable's intrinsic size, and the bounds are set
                // to fill the canvas before drawing.
                Bitmap bitmap = Bitmap.createBitmap(layerDrawable.getIntrinsicWidth(),
                        layerDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                layerDrawable.draw(canvas);
                return bitmap;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore
        }
        // Reached for icon types other than the two handled above and for unknown packages.
        return null;
    }
}
