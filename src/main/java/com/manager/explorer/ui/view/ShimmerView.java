/*
 * Sweeps a light band across the view. startShimmer runs progress from 0 to 1 every 1500 ms, and
 * onDraw places the band from progress. A progress of -1 means nothing is drawn. Detaching cancels
 * the animator but keeps it, so reattaching starts it again; stopShimmer drops it for good.
 */
package com.manager.explorer.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A light band that sweeps across the view again and again, drawn over a button to draw the eye.
 */
public class ShimmerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /**
     * -1 marks that no sweep is running, and onDraw draws nothing for it.
     */
    private float progress = -1f;

    public ShimmerView(Context context) {
        this(context, null);
    }

    public ShimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startShimmer() {
        // Cancels any earlier animator before a new one is made.
        stopShimmer();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopShimmer() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Going back to -1 clears the band on the next draw rather than leaving it where it
        // stopped.
        progress = -1f;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A cancelled animator reports not started, so the sweep restarts from the left edge.
        if (animator != null && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // Unlike stopShimmer, the animator is kept, so onAttachedToWindow can resume it.
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // With zero size, the band width would be 0 and there is nothing to draw.
        if (progress < 0 || w == 0 || h == 0) {
            return;
        }
        // A band a third of the width wide, moving from left of the view to past its right edge.
        float band = w / 3f;
        // With w = 300 the band is 100 wide: progress 0 gives left -100 (just off the left edge),
        // 0.5 gives 100, and 1 gives 300 (just past the right edge).
        float left = -band + progress * (w + band);
        // A new gradient is made each frame, spanning exactly the band, transparent at both ends
        // with a translucent white middle.
        paint.setShader(new LinearGradient(left, 0, left + band, 0,
                new int[]{0x00FFFFFF, 0x66FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(left, 0, left + band, h, paint);
    }
}
