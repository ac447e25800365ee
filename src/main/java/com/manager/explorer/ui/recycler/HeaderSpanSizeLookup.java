/*
 * Lets a header at position 0 span a full row of a GridLayoutManager, while every other position
 * takes one span. Spanning stays off until setHeaderSpanEnabled(true) is called. Because the
 * manager is held weakly, a collected manager makes get() return null; the resulting exception is
 * caught and the header falls back to one span.
 */
package com.manager.explorer.ui.recycler;

import android.support.v7.widget.GridLayoutManager;

import java.lang.ref.WeakReference;

/**
 * 实现header的指定SpanCount占用
 */

public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

	/** GridLayoutManager，利用WeakReference进行一下包装 */
	private WeakReference<GridLayoutManager> managerRef;

	/** 是否让header占用指定的SpanCount，默认不占用 */
	private boolean headerSpanEnabled = false;

	public HeaderSpanSizeLookup(GridLayoutManager manager) {
		this.managerRef = new WeakReference<>(manager);
	}

	@Override
	public int getSpanSize(int position) {
		if (!headerSpanEnabled) {
			return 1;
		}

		if (position == 0) {
			// 如果是Header，则占用指定SpanCount
			try {
				return managerRef.get().getSpanCount();
			} catch (Exception e) {
				e.printStackTrace();
				return 1;
			}
		} else {
			// 其他类型数据，占用1个SpanCount
			return 1;
		}
	}

	/**
	 * 设置header是否占用指定的SpanCount
	 */
	public void setHeaderSpanEnabled(boolean headerSpanEnabled) {
		this.headerSpanEnabled = headerSpanEnabled;
	}
}
