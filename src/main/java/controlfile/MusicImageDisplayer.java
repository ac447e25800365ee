/*
 * Turns each loaded cover into a rounded drawable that the ImageDisplayer base puts on the view.
 */
package controlfile;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

/**
 * Shows a song's cover with rounded corners.
 */
public class MusicImageDisplayer extends ImageDisplayer {
    @Override
    protected Drawable createDrawable(Resources res, Bitmap bitmap) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(res, bitmap);
        // The radius is an eighth of the shorter side; for example, a 400 by 240 bitmap gets 240 /
        // 8 = 30 pixels.
        drawable.setCornerRadius(Math.min(bitmap.getWidth(), bitmap.getHeight()) / 8f);
        return drawable;
    }
}
