/*
 * Hosts the two premium pages in a ViewPager, plus a custom two-tab bar that the activity places
 * in its action bar. The billing state decides whether the plus page comes first, which sets both
 * the adapter's plus position and the tab layout. Tab taps switch pages and restyle the tabs, and
 * page changes are forwarded to the adapter. The first page is announced by a posted call, because
 * ViewPager reports no selection for its initial page.
 */
package com.manager.explorer.pop.app.premium.newui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.app.premium.PremiumManager;
import com.manager.explorer.pop.app.premium.PremiumSkuProduct;

import controlfile.CmsResult;

public class PremiumTabFragment extends Fragment implements View.OnClickListener {

    private TextView tabFirst;
    private TextView tabSecond;
    private View indicatorFirst;
    private View indicatorSecond;
    private ViewPager pager;
    private PremiumPagerAdapter pagerAdapter;
    private NewPremiumActivity activity;
    private View tabBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // pages are switched through the tabs only, not by swiping
        pager = new ViewPager(container.getContext()) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return false;
            }
        };
        return pager;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Defaults to plus first when the billing state is not a sku product.
        boolean plusFirstTab = true;
        CmsResult billingState = PremiumManager.getInstance().getBillingState();
        if (billingState instanceof PremiumSkuProduct) {
            PremiumSkuProduct skuProduct = (PremiumSkuProduct) billingState;
            plusFirstTab = skuProduct.plusFirst;
        }
        int plusPageIndex = plusFirstTab ? 0 : 1;
        pagerAdapter = new PremiumPagerAdapter(activity, plusPageIndex);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pagerAdapter.pageSelected(position);
            }
        });
        int layout = plusFirstTab ? R.layout.premium_tab_layout_first_plus : R.layout.premium_tab_layout;
        // Inflated without a parent; attachToActionBar puts it on screen.
        tabBar = LayoutInflater.from(activity).inflate(layout, null);
        indicatorFirst = tabBar.findViewById(R.id.indicator1);
        indicatorSecond = tabBar.findViewById(R.id.indicator2);
        tabFirst = tabBar.findViewById(R.id.tab1);
        tabSecond = tabBar.findViewById(R.id.tab2);
        tabFirst.setOnClickListener(this);
        tabSecond.setOnClickListener(this);
        // Highlights the first tab, matching the pager's initial item 0.
        updateTabs(true);
        // Posted so the pager has a chance to create its pages first. pageSelected skips any
        // position that has no page yet.
        pager.post(this::showFirstPage);
    }

    private void showFirstPage() {
        pagerAdapter.pageSelected(0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a NewPremiumActivity; any other host fails here with a
        // ClassCastException.
        activity = ((NewPremiumActivity) context);
    }

    /**
     * Uses tabBar, so this works only after onViewCreated has run.
     */
    public void attachToActionBar(ActionBar actionBar) {
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(tabBar, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onClick(View v) {
        // Any view other than the first tab counts as the second tab, page 1.
        boolean select = false;
        if (v == tabFirst) {
            select = true;
        }
        updateTabs(select);
        pager.setCurrentItem(select ? 0 : 1, true);
    }

    private void updateTabs(boolean first) {
        tabFirst.setSelected(first);
        tabSecond.setSelected(!first);
        tabFirst.setTypeface(first ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        tabSecond.setTypeface(!first ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // Only the selected tab shows its indicator.
        indicatorFirst.setVisibility(first ? View.VISIBLE : View.GONE);
        indicatorSecond.setVisibility(first ? View.GONE : View.VISIBLE);
    }
}
