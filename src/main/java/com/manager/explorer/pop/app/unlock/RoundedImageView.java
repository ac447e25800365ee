/*
 * Shows a bitmap clipped to a rectangle whose corners can each be rounded or left square.
 * setRoundedBitmap wraps the bitmap in a RoundedDrawable and gives it to the ImageView. The
 * drawable rescales its shader whenever its bounds change. draw then paints the rounded rectangle
 * and squares off each corner whose flag bit is clear. The paint, shader and view rectangle are
 * shared by onBoundsChange and draw, so draw depends on the bounds having been set first.
 */
package com.manager.explorer.pop.app.unlock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * cornerRadius is in pixels and is used for both axes of every rounded corner; cornerFlags
     * uses the bit layout described in draw.
     */
    public void setRoundedBitmap(Bitmap bitmap, int cornerRadius, int cornerFlags) {
        setImageDrawable(new RoundedDrawable(bitmap, cornerRadius, cornerFlags));
    }

    public static class RoundedDrawable extends Drawable {
        protected final float cornerRadius;
        private int cornerFlags;
        /**
         * Starts empty, so draw paints nothing until onBoundsChange has sized it. Its origin is
         * always 0,0, so drawing ignores bounds.left and bounds.top.
         */
        protected final RectF viewRect = new RectF();
        protected final BitmapShader bitmapShader;
        protected final RectF bitmapRect;
        protected final Paint paint;

        public RoundedDrawable(Bitmap bitmap, int cornerRadiusPx, int cornerFlags) {
            this.cornerRadius = cornerRadiusPx;
            this.cornerFlags = cornerFlags;
            // CLAMP repeats edge pixels if the painted area extends past the mapped bitmap, though
            // the FILL matrix normally maps the bitmap exactly onto the view.
            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(bitmapShader);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            viewRect.set(0, 0, bounds.width(), bounds.height());

            // FILL stretches each axis on its own and does not keep the aspect ratio: a 100x50
            // bitmap in 200x200 bounds is scaled by 2 in x and by 4 in y.
            Matrix shaderMatrix = new Matrix();
            shaderMatrix.setRectToRect(bitmapRect, viewRect, Matrix.ScaleToFit.FILL);
            bitmapShader.setLocalMatrix(shaderMatrix);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(viewRect, cornerRadius, cornerRadius, paint);

            // Corners whose bit is cleared in cornerFlags are painted square again
            // (1 = top left, 2 = top right, 4 = bottom left, 8 = bottom right).
            int flags = ~cornerFlags;
            // Each square patch is cornerRadius on a side, which exactly covers the rounded arc.
            // Example: cornerFlags 5 keeps the top left and bottom left corners rounded; its
            // complement has bits 2 and 8 set, so both right corners are squared.
            if ((flags & 1) != 0) {
                canvas.drawRect(0, 0, cornerRadius, cornerRadius, paint);
            }
            if ((flags & 2) != 0) {
                canvas.drawRect(viewRect.right - cornerRadius, 0, viewRect.right, cornerRadius, paint);
            }
            if ((flags & 4) != 0) {
                canvas.drawRect(0, viewRect.bottom - cornerRadius, cornerRadius, viewRect.bottom, paint);
            }
            if ((flags & 8) != 0) {
                canvas.drawRect(viewRect.right - cornerRadius, viewRect.bottom - cornerRadius, viewRect.right, viewRect.bottom, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

}
