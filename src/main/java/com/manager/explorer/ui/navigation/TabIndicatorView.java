/*
 * Draws a two-tab indicator strip. It is a 1dp underline across the full width, in the normal
 * color, with two half-width blocks in the selected color. `setScrollPosition` stores a page index
 * and an offset and then triggers a redraw. `onDraw` places the selected block at halfWidth ×
 * (position + offset).
 */
package com.manager.explorer.ui.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.ui.theme.ThemeManager;

import controlfile.DensityUtil;

public class TabIndicatorView extends View {
    Paint selectedPaint, normalPaint;
    Rect leftRect;
    Rect selectedRect;
    Rect underlineRect;
    /**
     * -1 never matches a real size, so the first draw always measures; a null `selectedRect` also
     * forces it.
     */
    int viewWidth = -1;
    int viewHeight = -1;
    int position = 0;
    float positionOffset = 0;
    int halfWidth;
    public TabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        this.normalPaint = new Paint();
        this.normalPaint.setColor(ThemeManager.getInstance().getColor2(R.color.multi_window_tab_indicator_normal));

        this.selectedPaint = new Paint();
        this.selectedPaint.setColor(ThemeManager.getInstance().getColor2(R.color.multi_window_tab_indicator_selected));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The sizes are measured on the first draw and again whenever the width or height
        // changes.
        if (this.selectedRect == null || this.viewWidth != getWidth() || this.viewHeight != getHeight()) {
            this.viewWidth = getWidth();
            this.viewHeight = getHeight();
            // Each tab takes half the width. With an odd width the half is rounded down, so the
            // last pixel is left uncovered.
            this.halfWidth = viewWidth/2;
            this.selectedRect = new Rect();
            this.selectedRect.left = 0;
            this.selectedRect.top = 0;
            this.selectedRect.bottom = this.viewHeight;
            this.selectedRect.right = this.halfWidth;

            this.leftRect = new Rect();
            leftRect.left = 0;
            leftRect.top = 0;
            leftRect.bottom = this.viewHeight;
            // The left block's right edge is set again on every draw, so 0 here only stands until
            // then.
            leftRect.right = 0;

            int lineHeight = DensityUtil.dpToPx(this.getContext(), 1f);
            this.underlineRect = new Rect(0, viewHeight-lineHeight, viewWidth, viewHeight);
        }
        int pos = position;
        // Example: a width of 400 gives halfWidth 200. Position 1 with offset 0.5 gives a scroll
        // of 300, so the selected block spans 300 to 500.
        int theScroll = (int) (halfWidth * (pos + positionOffset));

        this.selectedRect.left = theScroll;
        this.selectedRect.right = theScroll + halfWidth;
        // The left block spans from 0 to one half-width before the selected block. In the example
        // above its right edge is 100. At position 0 with offset 0 the right edge is -200.
        this.leftRect.right = this.selectedRect.left - this.halfWidth;

        canvas.drawRect(underlineRect, normalPaint);
        canvas.drawRect(selectedRect, selectedPaint);
        canvas.drawRect(leftRect, selectedPaint);

    }

    /**
     * The second argument is multiplied by halfWidth in `onDraw`, so it acts as a fraction of one
     * tab's width and not as a pixel count.
     */
    public void setScrollPosition(int pos, float positionOffsetPixels) {
        try {
            position = pos;
            positionOffset = positionOffsetPixels;
            invalidate();
        } catch (Exception e) {
        }
    }
}
