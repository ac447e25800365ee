/*
 * Toggles a view between VISIBLE and GONE as a RecyclerView inside a CoordinatorLayout scrolls
 * vertically. onStartNestedScroll accepts only vertical scrolls. onNestedPreScroll shows the view
 * when dy is positive, and hides it when dy is zero or negative and the list is already at its
 * top. onStopNestedScroll hides it again once the list settles at, or within 10 pixels of, its
 * top. hideView and showView change visibility only when it differs, so repeated events leave a
 * matching view untouched.
 */
package com.manager.explorer.ui.recycler;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class AddressBarBottomBehavior extends CoordinatorLayout.Behavior<View> {

	/**
	 * CoordinatorLayout creates behaviors declared in layout XML through this two-argument
	 * constructor; both arguments are only handed to the superclass.
	 */
	public AddressBarBottomBehavior(Context unuse, AttributeSet unuse2) {
		super(unuse, unuse2);
	}

	@Override
	public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {
		super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);

		if (target instanceof RecyclerView) {
			RecyclerView recyclerView = (RecyclerView) target;
			// canScrollVertically(-1) is false when no content remains above, meaning the list
			// sits at its top; a dy of 0 there also hides the view.
			if (dy <= 0 && !recyclerView.canScrollVertically(-1)) {
				// moving up and already at the very top, hide it
				hideView(child);
			} else if (dy > 0) {
				// show it if moving down
				showView(child);
			}
		}
	}

	@Override
	public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed,
			int dxUnconsumed, int dyUnconsumed) {
		super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
	}

	@Override
	public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target) {
		super.onStopNestedScroll(coordinatorLayout, child, target);
		if (target instanceof RecyclerView) {
			RecyclerView recyclerView = (RecyclerView) target;
			RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
			if (!recyclerView.canScrollVertically(-1)) {
				hideView(child);
			}
			else if (lm != null) {
				// Top edge of the first attached child is 0 when it is flush with the list and
				// negative once scrolled past; for example -8 passes the -10 threshold and hides
				// the view, while -11 leaves it shown.
				int offset = lm.getChildAt(0).getTop();
				if (offset >= -10)
					hideView(child);
			}
		}
	}

	private void hideView(View v) {
		if (v.getVisibility() == View.VISIBLE)
			v.setVisibility(View.GONE);
	}

	private void showView(View v) {
		if (v.getVisibility() ==View.GONE)
			v.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target,
			int nestedScrollAxes) {
		// ensure we react to vertical scrolling event
		return (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
	}
}
