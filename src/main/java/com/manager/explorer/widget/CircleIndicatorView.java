/*
 * Draws one dot per real page of a ViewPager and follows the pager's selection. setViewPager
 * stores the dot count, moves the listener to the new pager and picks the current dot; each
 * onPageSelected then folds the pager position onto that count. onMeasure sizes the view from the
 * count and the density-scaled radius and spacing, onDraw lays the dots out centred, and
 * setIndicatorColors only repaints.
 */
package com.manager.explorer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per real page of a pager, with the dot of the current page in its own colour.
 */
public class CircleIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private int count;
    private int current;
    private int currentColor = Color.WHITE;
    private int normalColor = 0x80FFFFFF;
    private ViewPager pager;

    /**
     * Kept in a field so setViewPager can remove this same instance from a pager it leaves.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setCurrent(position);
        }
    };

    public CircleIndicatorView(Context context) {
        this(context, null);
    }

    public CircleIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 10 * density;
    }

    /** realCount is the number of dots; pager positions are folded onto it. */
    public void setViewPager(ViewPager viewPager, int realCount) {
        // Without this the old pager would keep moving the dots after a switch.
        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
        }
        pager = viewPager;
        count = realCount;
        pager.addOnPageChangeListener(pageListener);
        setCurrent(pager.getCurrentItem());
        // The count sets the measured width, so a new layout pass is needed, not just a redraw.
        requestLayout();
    }

    public void setIndicatorColors(int currentColor, int normalColor) {
        this.currentColor = currentColor;
        this.normalColor = normalColor;
        invalidate();
    }

    private void setCurrent(int position) {
        // Folds a repeated-page position onto a dot: with 3 real pages, position 1501 gives 1501 %
        // 3 = 1. A count of 0 keeps current at 0 instead of dividing by zero.
        current = count == 0 ? 0 : position % count;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot gets one spacing cell: 4 dots at density 2 need 4 × 20 = 80 px plus padding,
        // and the height is one diameter, 12 px.
        int width = (int) (count * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One page needs no indicator, though onMeasure still reserves its cell.
        if (count <= 1) {
            return;
        }
        // Centres the row with each dot in the middle of its cell: width 100, 4 dots, spacing 20
        // gives (100 − 80) / 2 + 10 = 20, so dots at 20, 40, 60 and 80.
        float startX = (getWidth() - count * spacing) / 2f + spacing / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? currentColor : normalColor);
            canvas.drawCircle(startX + i * spacing, cy, radius, paint);
        }
    }
}
