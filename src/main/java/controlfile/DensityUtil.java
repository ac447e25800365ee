package controlfile;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import com.manager.explorer.pop.FileExplorerApplication;

public class DensityUtil {
    /**
     * Where the view sits on screen.
     */
    public static Rect getViewBounds(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * Density-independent pixels in pixels of the context's screen, rounded.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * A tinted copy of the drawable, leaving others that share its state alone.
     */
    public static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable wrapped = DrawableTint.wrap(drawable.mutate());
        DrawableTint.setTint(wrapped, color);
        return wrapped;
    }

    /**
     * The drawable resource drawn into a bitmap of its own size.
     */
    public static Bitmap drawableToBitmap(int drawableId) {
        Drawable drawable = FileExplorerApplication.getInstance().getResources().getDrawable(drawableId);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The picture cut to a square from its middle and scaled to a notification's large icon.
     */
    public static Bitmap toIconBitmap(Bitmap source) {
        Resources res = FileExplorerApplication.getInstance().getResources();
        int size = res.getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        int side = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - side) / 2;
        int y = (source.getHeight() - side) / 2;
        Bitmap square = Bitmap.createBitmap(source, x, y, side, side);
        return Bitmap.createScaledBitmap(square, size, size, true);
    }
}
