package com.manager.explorer.pop.app.openscreenad;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Slows down a ViewPager's page change, so an automatic move to the next poster glides instead of
 * jumping. The pager's own scroller is replaced with one of a fixed, longer duration.
 */
public class PagerHelper {
    /** Duration of one page change, in ms. */
    private static final int SCROLL_DURATION = 800;

    private final Context context;

    public PagerHelper(Context context) {
        this.context = context;
    }

    public void attachTo(ViewPager pager) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(pager, new FixedSpeedScroller(context));
        } catch (Exception e) {
            // The pager keeps its own scroller and still works, only faster.
            e.printStackTrace();
        }
    }

    static class FixedSpeedScroller extends Scroller {
        FixedSpeedScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
        }
    }
}
