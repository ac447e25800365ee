package com.manager.explorer.pop.app.analysis.viewholders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The pie of the disk-usage card: one slice per size, in the colour at the same place, out of
 * the last size (the total), with the used share written in the middle.
 */
public class AnalysisResultGeneralPieView extends View {
	private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private List<Integer> colors = new ArrayList<Integer>();
	private List<Long> sizes = new ArrayList<Long>();
	private float usedRatio;

	public AnalysisResultGeneralPieView(Context context) {
		this(context, null);
	}

	public AnalysisResultGeneralPieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * colors[i] paints sizes[i]; the last size is the total the slices are parts of. usedRatio is
	 * the used share in percent.
	 */
	public void setColorAndData(List<Integer> colors, List<Long> sizes, float usedRatio) {
		this.colors = colors;
		this.sizes = sizes;
		this.usedRatio = usedRatio;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int side = Math.min(getWidth(), getHeight());
		bounds.set((getWidth() - side) / 2f, (getHeight() - side) / 2f, (getWidth() + side) / 2f, (getHeight() + side) / 2f);
		if (sizes.size() < 2) {
			return;
		}
		long total = sizes.get(sizes.size() - 1);
		if (total <= 0) {
			return;
		}
		float start = -90f;
		for (int i = 0; i < sizes.size() - 1 && i < colors.size(); i++) {
			float sweep = sizes.get(i) * 360f / total;
			slicePaint.setColor(colors.get(i));
			canvas.drawArc(bounds, start, sweep, true, slicePaint);
			start += sweep;
		}
		canvas.drawText(String.format(Locale.US, "%.0f%%", usedRatio), bounds.centerX(),
				bounds.centerY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
	}
}
