package com.manager.explorer.ui.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A background painted as a top-to-bottom gradient that changes colour as the user swipes through
 * pages: each page has its own pair of colours, and the play time (0 to DURATION ms over the whole
 * swipe range) blends the pair of one page into the next.
 */
public class ColorAnimationView extends View {
    /**
     * The play time that stands for the last page.
     */
    public static final long DURATION = 3000;

    /**
     * The colours of one page: startColor at the top, endColor at the bottom.
     */
    public static class ColorPair {
        public int startColor;
        public int endColor;
    }

    private final Paint paint = new Paint();
    private final ArgbEvaluator evaluator = new ArgbEvaluator();
    private ColorPair[] colorPairs;
    private long playTime;

    public ColorAnimationView(Context context) {
        super(context);
    }

    public ColorAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColorPairs(ColorPair[] pairs) {
        this.colorPairs = pairs;
        invalidate();
    }

    /**
     * Moves the blend to this point of the swipe range; values outside 0..DURATION are clamped.
     */
    public void setCurrentPlayTime(long time) {
        playTime = Math.max(0, Math.min(DURATION, time));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (colorPairs == null || colorPairs.length == 0) {
            return;
        }
        int top;
        int bottom;
        if (colorPairs.length == 1) {
            top = colorPairs[0].startColor;
            bottom = colorPairs[0].endColor;
        } else {
            // Example: three pages and play time 2250 give position 1.5, half way from page 1 to 2.
            float position = (float) playTime / DURATION * (colorPairs.length - 1);
            int index = Math.min((int) position, colorPairs.length - 2);
            float fraction = position - index;
            top = (Integer) evaluator.evaluate(fraction, colorPairs[index].startColor, colorPairs[index + 1].startColor);
            bottom = (Integer) evaluator.evaluate(fraction, colorPairs[index].endColor, colorPairs[index + 1].endColor);
        }
        paint.setShader(new LinearGradient(0, 0, 0, getHeight(), top, bottom, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
