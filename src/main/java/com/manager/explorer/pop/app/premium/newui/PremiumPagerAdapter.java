/*
 * Creates the two premium pages for the ViewPager, themes the one at plusPageIndex as the plus
 * page, and keeps each created page by position. The hosting fragment calls pageSelected, which
 * starts the selected page's banner, triggers its one-time sku query and stops the other page's
 * banner.
 */
package com.manager.explorer.pop.app.premium.newui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.view.ContextThemeWrapper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.velvatra.exfile.explorer.exmanager.R;

public class PremiumPagerAdapter extends PagerAdapter {

    private final NewPremiumActivity activity;
    private final int plusPageIndex;
    /**
     * Filled by instantiateItem. A position with no created page returns null and is skipped in
     * pageSelected.
     */
    private SparseArray<PremiumPageView> pages = new SparseArray<>();

    PremiumPagerAdapter(NewPremiumActivity activity, int plusPageIndex) {
        this.activity = activity;
        this.plusPageIndex = plusPageIndex;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    public void pageSelected(int position) {
        PremiumPageView cpp = pages.get(position);
        if (cpp != null) {
            cpp.startBanner();
            // load the sku details only the first time a page is shown
            if (!cpp.loaded) {
                cpp.loaded = true;
                activity.querySkus(cpp.skuIds);
            }
        }
        // With two pages, the other position is 1 for position 0 and 0 for anything else.
        cpp = pages.get(position != 0 ? 0 : 1);
        if (cpp != null) {
            cpp.stopBanner();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = activity;
        boolean plusPage = position == plusPageIndex;
        Context themeWrapper = new ContextThemeWrapper(context, plusPage ? R.style.PremiumPlusPage : R.style.PremiumPage);

        PremiumPageView cpp = new PremiumPageView(themeWrapper, plusPage, activity);
        // -1 for both width and height means MATCH_PARENT.
        container.addView(cpp, -1, -1);
        pages.put(position, cpp);
        return cpp;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key object returned by instantiateItem.
        return view == object;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
