/*
 * Draws a faint ring with a white 90° arc over it. startScanAnimation drives the arc's start angle
 * from an endless linear animator, and onDraw reads that angle. finishScan widens the sweep to
 * 360°. Calling startScanAnimation again clears the finished state. Detaching from the window
 * cancels the animator.
 */
package com.manager.explorer.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The cleaner's scan dial: a faint ring with an arc that turns while the scan runs and closes
 * into a full ring when it is done.
 */
public class ScanProgressView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private ValueAnimator animator;
    /**
     * Canvas angles run clockwise from 3 o'clock, so -90 puts the arc's start at 12 o'clock.
     */
    private float startAngle = -90;
    private boolean finished;

    public ScanProgressView(Context context) {
        this(context, null);
    }

    public ScanProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both paints share this stroke width; at density 3 it is 18 px.
        float stroke = 6 * context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(0x55FFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xFFFFFFFF);
    }

    public void startScanAnimation() {
        finished = false;
        // Cancels any earlier animator, so two never turn the arc at once.
        stopScanAnimation();
        animator = ValueAnimator.ofFloat(0f, 360f);
        // One full turn every 1200 ms, repeated until stopScanAnimation or detach.
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // An animated value of 0 puts the start at -90 (the top); a value of 90 puts it at
                // 0 (3 o'clock).
                startAngle = (Float) animation.getAnimatedValue() - 90;
                invalidate();
            }
        });
        animator.start();
    }

    public void stopScanAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // startAngle is not reset, so the arc stays drawn where it stopped.
        invalidate();
    }

    /**
     * Closes the arc into a full ring.
     */
    public void finishScan() {
        // Any running animator keeps going; a 360° sweep looks the same at every start angle.
        finished = true;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScanAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by half the stroke so the stroke stays inside the padding: an 18 px stroke is
        // inset 9 px on each side.
        float half = ringPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawOval(bounds, ringPaint);
        canvas.drawArc(bounds, startAngle, finished ? 360 : 90, false, arcPaint);
    }
}
