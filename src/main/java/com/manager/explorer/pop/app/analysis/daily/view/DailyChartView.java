/*
 * Custom view drawing a pie of percentage segments, a highlighted selected segment, a center image
 * and the selected percentage as text. Geometry (outer and inner rectangles, center, radius) is
 * computed lazily on the first draw from the view's width. draw relies on a fixed order:
 * background circle first, then inner rectangle, then segments, image and value text. setData
 * stores the percentages and selection, and onMeasure always produces a square whose side is
 * capped at twice the default size and at maxSize when one is set.
 */
package com.manager.explorer.pop.app.analysis.daily.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.velvatra.exfile.explorer.exmanager.R;

import java.text.DecimalFormat;

public class DailyChartView extends View {
    /**
     * These strings go through Color.parseColor, so they must keep its #RRGGBB or #AARRGGBB form.
     */
    private String textColor = "#ffffff";
    private String shadowColor = "#1affffff";
    private String unselectedColor = "#33ffffff";
    private String selectedColor = "#332274e6";
    private String ringColor = "#ffffff";

    /**
     * Each *Res field is a resource id, not a size; dpToPx turns the dimension ids into pixel
     * sizes.
     */
    private int sizeRes = R.dimen.dp_184;
    private int circleStrokeWidthRes = R.dimen.dp_1;
    private int ringStrokeWidthRes = R.dimen.dp_1;
    private int gradientStrokeRes = R.dimen.dp_1;
    /**
     * Concatenated as text in front of the RGB hex, not added as a number, so 33 becomes the alpha
     * byte 0x33. For example, "#" + 33 + "ffe14c" gives "#33ffe14c".
     */
    private int gradientAlpha = 33;
    private int innerMarginRes = R.dimen.dp_6;
    private int valueTextSizeRes = R.dimen.daily_chart_value_text_size;
    private int unitTextSizeRes = R.dimen.daily_chart_unit_text_size;
    private int centerImageRes = R.drawable.img_top_round120;

    private RectF outerRect;
    private RectF innerRect;
    private RectF bitmapRect;

    private PaintFlagsDrawFilter drawFilter;
    private Bitmap centerBitmap;

    private Paint circlePaint;
    private Paint borderPaint;
    private Paint fillPaint;
    private TextPaint valueTextPaint;
    private TextPaint unitTextPaint;
    private Paint ringPaint;
    private Paint selectedRingPaint;

    /**
     * At most one decimal and no trailing zero: 3.46 formats as "3.5" and 5.0 as "5".
     */
    private DecimalFormat percentFormat = new DecimalFormat("#.#");

    /**
     * Start and end RGB hex pairs without "#" or alpha, chosen by segment index.
     */
    private String[][] gradientColors;

    private PointF center;
    private int diameter;
    private int radius;
    private int innerRadius;

    private float[] percentages;
    /**
     * Defaults to 0. setSelectedIndex ignores any index at or past the array length.
     */
    private int selectedIndex;
    /**
     * 0 means no cap is applied in onMeasure.
     */
    private int maxSize;

    public DailyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStrokeWidth(dpToPx(circleStrokeWidthRes));
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(parseColor(shadowColor));
        circlePaint.setStrokeCap(Paint.Cap.ROUND);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStrokeWidth(dpToPx(ringStrokeWidthRes));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(parseColor(ringColor));
        borderPaint.setStrokeCap(Paint.Cap.ROUND);

        valueTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        valueTextPaint.setColor(parseColor(textColor));
        valueTextPaint.setTextSize(dpToPx(valueTextSizeRes));

        unitTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        unitTextPaint.setColor(parseColor(textColor));
        unitTextPaint.setTextSize(dpToPx(unitTextSizeRes));

        // Adds anti-aliasing and bitmap filtering to the canvas, which is set just before the
        // center bitmap is drawn.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(dpToPx(gradientStrokeRes));
        ringPaint.setColor(parseColor(unselectedColor));
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);

        selectedRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedRingPaint.setStyle(Paint.Style.STROKE);
        selectedRingPaint.setStrokeWidth(dpToPx(gradientStrokeRes));
        selectedRingPaint.setColor(parseColor(selectedColor));
        selectedRingPaint.setAntiAlias(true);
        selectedRingPaint.setStrokeCap(Paint.Cap.ROUND);

        gradientColors = new String[][]{
                {"ffe14c", "ffaa33"},
                {"4cffc3", "33bbff"},
                {"ff724c", "ff3333"},
                {"91f261", "00cc22"},
                {"f261ea", "ad00cc"},
                {"ffffff", "e5e5e5"}
        };
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        canvas.drawColor(0);
        drawBackgroundCircle(canvas);
        // computeInnerRect reads outerRect, so it must follow drawBackgroundCircle. The later
        // steps all read center and innerRect set by these two.
        computeInnerRect(canvas);
        drawSegments(canvas);
        drawCenterImage(canvas);
        drawSelectedValue(canvas);
    }

    /**
     * Geometry is fixed on the first draw and not recomputed if the width later changes. Example:
     * width 300 gives diameter 298, radius 149, a rectangle from 1 to 298 on both axes, and center
     * 149.5.
     */
    private void drawBackgroundCircle(Canvas canvas) {
        if (outerRect == null) {
            diameter = getWidth() - 2;
            radius = diameter / 2;

            outerRect = new RectF();
            outerRect.left = 1;
            outerRect.top = 1;
            outerRect.right = diameter;
            outerRect.bottom = diameter;

            center = new PointF(outerRect.centerX(), outerRect.centerY());
        }

        canvas.drawCircle(center.x, center.y, radius, circlePaint);
    }

    /**
     * The inner rectangle is the outer one shrunk by the dp_6 margin on every side. Unselected
     * segments are drawn inside it, so the selected segment, drawn in the outer rectangle, stands
     * out by that margin.
     */
    private void computeInnerRect(Canvas canvas) {
        if (innerRect == null) {
            int margin = dpToPx(innerMarginRes);
            innerRect = new RectF();
            innerRect.left = outerRect.left + margin;
            innerRect.top = outerRect.top + margin;
            innerRect.right = outerRect.right - margin;
            innerRect.bottom = outerRect.bottom - margin;

            innerRadius = (int) (innerRect.right - innerRect.left) / 2;
        }
    }

    private void drawSegments(Canvas canvas) {
        if (percentages == null) {
            return;
        }

        // Canvas angles start at 3 o'clock. Rotating by -90 degrees about the center makes angle 0
        // point up, so segments run clockwise from 12 o'clock. save and restore keep the rotation
        // off the image and text drawn afterwards.
        canvas.save();
        canvas.rotate(-90, center.x, center.y);

        float startAngle = 0;
        for (int i = 0; i < percentages.length; i++) {
            float percentage = percentages[i];
            // Percentages are on a 0 to 100 scale, so 25 gives a 90-degree sweep. A zero or
            // negative value draws nothing and does not advance startAngle.
            float sweepAngle = percentage * 360 / 100;
            if (sweepAngle > 0) {
                // segments beyond the palette reuse its last color pair
                int colorIndex = i >= gradientColors.length ? gradientColors.length - 1 : i;
                String[] colors = gradientColors[colorIndex];

                RectF rect;
                String sc;
                String ec;
                // The selected segment gets opaque gradient colors and the outer rectangle. Every
                // other segment gets the 0x33-alpha colors and the inner rectangle.
                if (i == selectedIndex) {
                    sc = "#" + colors[0];
                    ec = "#" + colors[1];
                    rect = outerRect;
                } else {
                    sc = "#" + gradientAlpha + colors[0];
                    ec = "#" + gradientAlpha + colors[1];
                    rect = innerRect;
                }

                // The gradient spans the whole circle around the center, so each segment shows
                // only the slice of it under its own angles.
                SweepGradient gradient = new SweepGradient(center.x, center.y, parseColor(sc), parseColor(ec));
                fillPaint.setShader(gradient);
                // Paint order: the selected segment's outline is drawn under its fill, while
                // unselected outlines are drawn over the fill.
                if (i == selectedIndex) {
                    canvas.drawArc(rect, startAngle, sweepAngle, true, selectedRingPaint);
                }
                canvas.drawArc(rect, startAngle, sweepAngle, true, fillPaint);
                if (i != selectedIndex) {
                    canvas.drawArc(rect, startAngle, sweepAngle, true, ringPaint);
                }
                startAngle = startAngle + sweepAngle;
            }
        }

        canvas.restore();
    }

    /**
     * The bitmap is decoded once and reused until it is recycled. Its placement uses half the
     * bitmap width on both axes, so it is centered as a square on the chart center.
     */
    private void drawCenterImage(Canvas canvas) {
        Bitmap bm = centerBitmap;
        if (bm == null || bm.isRecycled()) {
            bm = BitmapFactory.decodeResource(getResources(), centerImageRes);
            int half = bm.getWidth() / 2;
            bitmapRect = new RectF();
            bitmapRect.left = center.x - half;
            bitmapRect.top = center.y - half;
            bitmapRect.right = center.x + half;
            bitmapRect.bottom = center.y + half;
            centerBitmap = bm;
        }

        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(centerBitmap, bitmapRect.left, bitmapRect.top, null);
    }

    /**
     * A percentage under 0.1 shows as "0.1", and one over 10 is rounded to a whole number (57.6
     * shows "58"). Anything in between uses one decimal (3.46 shows "3.5").
     */
    private void drawSelectedValue(Canvas canvas) {
        float percent0 = getSelectedPercentage();
        String percent;
        if (percent0 < 0.1f) {
            percent = String.valueOf(0.1f);
        } else if (percent0 > 10) {
            percent = String.valueOf(Math.round(percent0));
        } else {
            percent = percentFormat.format(percent0);
        }
        float valueTextHeight = valueTextPaint.descent() - valueTextPaint.ascent();
        float percentLength = valueTextPaint.measureText(percent);
        String percentSign = "%";
        float percentSignLength = unitTextPaint.measureText(percentSign);
        // Shifts the baseline so the text's ascent-to-descent box is vertically centered on the
        // chart center. startX is half the combined width of the number and "%", so the pair is
        // centered horizontally, with "%" drawn in the unit paint right after the number.
        float y = valueTextHeight / 2 - valueTextPaint.descent();
        float startX = (percentSignLength + percentLength) / 2;
        canvas.drawText(percent, center.x - startX, center.y + y, valueTextPaint);
        canvas.drawText(percentSign, center.x - startX + percentLength, center.y + y, unitTextPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored and the side is taken from the width. An UNSPECIFIED width
        // uses the default size; the width is then capped at twice the default and, if maxSize is
        // non-zero, at maxSize. Example: default 184 px, offered 500 px and maxSize 0 give a 368
        // px square.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int defaultValue = dpToPx(sizeRes);
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            widthSize = defaultValue;
        }

        if (widthSize > 2 * defaultValue) {
            widthSize = 2 * defaultValue;
        }

        if (maxSize != 0 && widthSize > maxSize) {
            widthSize = maxSize;
        }

        setMeasuredDimension(widthSize, widthSize);
    }

    private int parseColor(String value) {
        return Color.parseColor(value);
    }

    private int dpToPx(int dp) {
        return getResources().getDimensionPixelSize(dp);
    }

    /**
     * setPercentageArray does not invalidate. The redraw comes from setSelectedIndex, which
     * returns before invalidating when the index is not below the array length.
     */
    public void setData(float[] percentages, int selectedIndex) {
        setPercentageArray(percentages);
        setSelectedIndex(selectedIndex);
    }

    public void setPercentageArray(float[] percentages) {
        this.percentages = percentages;
    }

    public void setSelectedIndex(int index) {
        if (percentages == null || index >= percentages.length) {
            return;
        }
        selectedIndex = index;
        invalidate();
    }

    private float getSelectedPercentage() {
        if (percentages == null || selectedIndex >= percentages.length) {
            return 0;
        }
        return percentages[selectedIndex];
    }

    public void setMaxSizeRes(int dimen) {
        setMaxSize(dpToPx(dimen));
    }

    /**
     * A non-zero size also becomes the layout width and height, so the parent lays the view out at
     * that square size. 0 only clears the cap in onMeasure and leaves the layout params unchanged.
     */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        if (this.maxSize != 0) {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(this.maxSize, this.maxSize);
            } else {
                params.width = params.height = this.maxSize;
            }
            setLayoutParams(params);
        }
    }
}
