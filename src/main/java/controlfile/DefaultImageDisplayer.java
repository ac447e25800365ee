/*
 * Hands the decoded bitmap back in a plain drawable, unchanged, for ImageDisplayer to show.
 */
package controlfile;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Shows a file's picture as it is.
 */
public class DefaultImageDisplayer extends ImageDisplayer {
    @Override
    protected Drawable createDrawable(Resources res, Bitmap bitmap) {
        // The resources give the drawable the screen's density.
        return new BitmapDrawable(res, bitmap);
    }
}
