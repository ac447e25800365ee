/*
 * Draws two rounded rectangles inside the padding: a full-width track, then a bar whose width is
 * the used share of the total, capped at the full width. setProgress and setProgressColor store
 * their values and invalidate so that onDraw repaints. The corner radius is half the height, which
 * makes both ends round.
 */
package com.manager.explorer.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin bar of a storage tile: the used part of the volume in the progress colour over a light
 * track.
 */
public class HomeSdcardProgressView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private long used;
    private long total;

    public HomeSdcardProgressView(Context context) {
        this(context, null);
    }

    public HomeSdcardProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0x33000000);
        progressPaint.setColor(0xFF1E88E5);
    }

    /**
     * Used of total; a total of 0 or less draws an empty bar.
     */
    public void setProgress(long used, long total) {
        this.used = used;
        this.total = total;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The box inside the padding; both the track and the bar are drawn only within it.
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = height / 2;
        rect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // Nothing is drawn over the track when there is no total or nothing used, which also keeps
        // the division below away from zero.
        if (total > 0 && used > 0) {
            // The division is done in double for large byte counts: 30 GB used of 64 GB gives
            // 0.46875. Any amount used above the total fills the whole track.
            float ratio = Math.min(1f, (float) ((double) used / total));
            // Reuses the same rect for the filled part, aligned to the left edge of the track.
            rect.set(left, top, left + width * ratio, top + height);
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
    }
}
