package com.manager.explorer.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager for an InfinitePagerAdapter: it starts in the middle of the repeated pages, so the
 * user can swipe either way, and scrollToNext moves one page on.
 */
public class InfiniteViewPager extends ViewPager {

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof InfinitePagerAdapter) {
            int real = ((InfinitePagerAdapter) adapter).getRealCount();
            if (real > 1) {
                // The middle copy of page 0.
                setCurrentItem(real * (InfinitePagerAdapter.REPEAT / 2), false);
            }
        }
    }

    /** Smoothly shows the next page; does nothing without pages. */
    public void scrollToNext() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        int next = getCurrentItem() + 1;
        setCurrentItem(next < adapter.getCount() ? next : 0, true);
    }
}
