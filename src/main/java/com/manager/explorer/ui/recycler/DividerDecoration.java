package com.manager.explorer.ui.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.DensityUtil;

/**
 * Draws a full-width divider below every attached item, and optionally one above the first item.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

	private Drawable defaultDivider;
	private Drawable divider;

	/** Default item divider height */
	private int defaultHeight = 1;

	private int dividerHeight;

	/**
	 * True indicate draw divider on top of first item of recyclerview
	 * otherwise don't draw divider on top of first item. The default value is
	 * false.
	 */
	private boolean showTopDivider = false;

	private Context context;

	public DividerDecoration(Context context) {
		this.context = context;
		defaultDivider = new ColorDrawable(context.getResources().getColor(R.color.divider_default));
		this.divider = defaultDivider;
		this.dividerHeight = defaultHeight;
	}

	/**
	 * onDraw paints before the items, so the dividers sit in the gaps reserved by getItemOffsets.
	 */
	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

		final int left = parent.getPaddingLeft();
		final int right = parent.getWidth() - parent.getPaddingRight();

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			if (showTopDivider && i == 0) {
				// Draw divider on top of first item.
				divider.setBounds(left, child.getTop() - dividerHeight, right, child.getTop());
				divider.draw(c);
			}

			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			final int top = child.getBottom() + params.bottomMargin;
			final int bottom = top + dividerHeight;
			divider.setBounds(left, top, right, bottom);
			divider.draw(c);

		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Every item reserves dividerHeight below it. Adapter position 0 also reserves the same
		// above it when the top divider is on.
		final int position = parent.getChildAdapterPosition(view);
		if (showTopDivider && position == 0) {
			// Set top offset as dividerHeight to draw divider on top of first
			// item.
			outRect.set(0, dividerHeight, 0, dividerHeight);
		} else {
			outRect.set(0, 0, 0, dividerHeight);
		}
	}

	/**
	 * Replaces the default drawable; the height is unaffected.
	 */
	public void setDividerColor(int color) {
		divider = new ColorDrawable(color);
	}

	/**
	 * The argument is in dp and converted through DensityUtil.dpToPx; negative values are ignored.
	 * The default height of 1 is used as raw pixels.
	 */
	public void setDividerHeight(int height) {
		if (height >= 0) {
			dividerHeight = DensityUtil.dpToPx(context, height);
		}
	}

	public void setShowTopDivider(boolean showTopDivider) {
		this.showTopDivider = showTopDivider;
	}
}
