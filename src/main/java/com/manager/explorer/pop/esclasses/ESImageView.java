package com.manager.explorer.pop.esclasses;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view that draws badges over its picture: an overlay in the middle, a mark in the
 * bottom-left corner and one in the top-right corner, each sized as a part of the view.
 */
public class ESImageView extends AppCompatImageView {
    private Drawable overlayImage;
    private float overlayScale;
    private Drawable leftCornerImage;
    private Drawable topCornerImage;
    private float topCornerScale = 0.3f;

    public ESImageView(Context context) {
        super(context);
    }

    public ESImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ESImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Draws the drawable centred over the picture at the given part of the view's size.
     */
    public void setOverlayImage(Drawable drawable, float scale) {
        overlayImage = drawable;
        overlayScale = scale;
    }

    public void setLeftCornerImage(Drawable drawable) {
        leftCornerImage = drawable;
    }

    public void setTopCornerImage(Drawable drawable) {
        topCornerImage = drawable;
    }

    /**
     * Shows the drawable in the top-right corner at the given part of the view's size.
     */
    public void showTopCornerImage(Drawable drawable, float scale) {
        topCornerImage = drawable;
        topCornerScale = scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (overlayImage != null) {
            int size = (int) (Math.min(w, h) * overlayScale);
            int left = (w - size) / 2;
            int top = (h - size) / 2;
            overlayImage.setBounds(left, top, left + size, top + size);
            overlayImage.draw(canvas);
        }
        if (leftCornerImage != null) {
            int size = Math.min(w, h) / 3;
            leftCornerImage.setBounds(0, h - size, size, h);
            leftCornerImage.draw(canvas);
        }
        if (topCornerImage != null) {
            int size = (int) (Math.min(w, h) * topCornerScale);
            topCornerImage.setBounds(w - size, 0, w, size);
            topCornerImage.draw(canvas);
        }
    }

    /**
     * Shows the picture half see-through, as for an option that can't be picked.
     */
    public void setTranslucent(boolean translucent) {
        setAlpha(translucent ? 0.5f : 1f);
    }
}
