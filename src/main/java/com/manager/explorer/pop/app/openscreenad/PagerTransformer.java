package com.manager.explorer.pop.app.openscreenad;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Poster carousel look: the centred page is full size, its neighbours are shrunk and dimmed.
 */
public class PagerTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.9f;
    private static final float MIN_ALPHA = 0.6f;

    @Override
    public void transformPage(View page, float position) {
        // position is 0 for the centred page, -1/1 for a neighbour one page away.
        float distance = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * distance);
    }
}
