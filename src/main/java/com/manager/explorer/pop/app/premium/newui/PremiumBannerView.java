/*
 * Shows a self-scrolling carousel of BannerItem posters in an InfiniteViewPager that is narrower
 * than the screen, so neighbouring pages peek in at the sides. Sizes derive from screen width: the
 * page width sets the poster height, which sets the indicator's top margin and the line below
 * which this view takes touches. A delayed task advances the pager every 3 seconds; touching the
 * pager pauses it and detaching stops it. Colours for the text and indicator come from styled
 * attributes.
 */
package com.manager.explorer.pop.app.premium.newui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.StyleableAttrs;
import com.manager.explorer.pop.app.openscreenad.PagerHelper;
import com.manager.explorer.pop.app.openscreenad.PagerTransformer;
import com.manager.explorer.pop.utils.DeviceUtil;
import com.manager.explorer.widget.CircleIndicatorView;
import com.manager.explorer.widget.InfinitePagerAdapter;
import com.manager.explorer.widget.InfiniteViewPager;

import controlfile.NewFlagSpan;

import java.util.ArrayList;
import java.util.List;

public class PremiumBannerView extends FrameLayout {
    private InfiniteViewPager pager;
    private CircleIndicatorView indicator;
    private int titleColor;
    private int descColor;
    private int messageColor;
    private boolean intercepting = false;
    /**
     * With a 1080 px screen and 3 px per dp, 1080 - 2*114 = 852, so the indicator margin is
     * (int)(852*0.563) + 12 = 479 + 12 = 491 and interceptY is 491 + 15 = 506.
     */
    private final int pageWidth = Resources.getSystem().getDisplayMetrics().widthPixels - DeviceUtil.dpToPx(38) * 2;
    private final int indicatorTopMargin = (int) (pageWidth * 0.563f) + DeviceUtil.dpToPx(4);
    private int interceptY = indicatorTopMargin + DeviceUtil.dpToPx(5);
    private List<BannerItem> items = new ArrayList<>();
    private InfinitePagerAdapter adapter;

    /**
     * Reposts itself through startAutoScroll after each step, so it loops until removed from the
     * view's queue.
     */
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            pager.scrollToNext();
            startAutoScroll();
        }
    };

    /**
     * The shorter constructors default highlighted to true and isNew to false.
     */
    public static class BannerItem {
        public int imageRes;
        public int titleRes;
        public int descRes;
        public boolean highlighted;
        public boolean isNew;

        public BannerItem(int i, int t, int d, boolean newItem, boolean h) {
            imageRes = i;
            titleRes = t;
            descRes = d;
            isNew = newItem;
            highlighted = h;
        }

        public BannerItem(int i, int t, int d, boolean newItem) {
            this(i, t, d, newItem, true);
        }

        public BannerItem(int i, int t, int d) {
            this(i, t, d, false, true);
        }
    }

    public PremiumBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public PremiumBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.premium_banner_view, this);
        pager = findViewById(R.id.pager);
        indicator = findViewById(R.id.indicator);
        // Clipping is off so the side pages can draw outside the narrowed pager bounds.
        setClipChildren(false);
        setClipToPadding(false);
        adapter = new InfinitePagerAdapter(new PosterAdapter());
        pager.setOffscreenPageLimit(2);
        pager.setPageMargin(DeviceUtil.dpToPx(12));
        pager.setPageTransformer(true, new PagerTransformer());
        pager.setAdapter(adapter);
        // Returns false so the pager still handles the swipe; the listener only pauses scrolling
        // on down and restarts it on up or cancel.
        pager.setOnTouchListener((v, event) -> onPagerTouch(v, event));
        // Items is still empty here; setData sets the real count later.
        indicator.setViewPager(pager, adapter.getRealCount());
        PagerHelper pagerHelper = new PagerHelper(getContext());
        pagerHelper.attachTo(pager);
        // Attribute indices: 0 title, 4 description, 1 message, 2 and 3 current and normal
        // indicator colours; each defaults to white.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableAttrs.AttrIds.PremiumBannerView);
        titleColor = typedArray.getColor(0, Color.WHITE);
        descColor = typedArray.getColor(4, Color.WHITE);
        messageColor = typedArray.getColor(1, Color.WHITE);
        int indicatorCurrentColor = typedArray.getColor(2, Color.WHITE);
        int indicatorNormalColor = typedArray.getColor(3, Color.WHITE);
        indicator.setIndicatorColors(indicatorCurrentColor, indicatorNormalColor);
        typedArray.recycle();
        startAutoScroll();
    }

    private boolean onPagerTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            removeCallbacks(autoScrollTask);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            startAutoScroll();
        }
        return false;
    }

    public int getIndicatorTopMargin() {
        return indicatorTopMargin;
    }

    /**
     * Refills the same list the inner adapter reads, updates the indicator count and sets the
     * adapter again so existing pages are rebuilt.
     */
    public void setData(List<BannerItem> data) {
        items.clear();
        items.addAll(data);
        indicator.setViewPager(pager, items.size());
        pager.setAdapter(adapter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoScroll();
    }

    /**
     * Removing first keeps no more than one scroll task pending.
     */
    public void startAutoScroll() {
        stopAutoScroll();
        postDelayed(autoScrollTask, 3000);
    }

    public void stopAutoScroll() {
        removeCallbacks(autoScrollTask);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Decided on the down event and kept for the whole gesture: a touch starting at or
            // below interceptY goes to this view, not the pager.
            intercepting = ev.getY() >= interceptY;
        }
        if (intercepting) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The pager is always measured to exactly pageWidth, with the parent's height spec
        // unchanged.
        int widthSpec = MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY);
        pager.measure(widthSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ((ViewGroup.MarginLayoutParams) indicator.getLayoutParams()).topMargin = indicatorTopMargin;
        super.onLayout(changed, left, top, right, bottom);
    }

    class PosterAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_premium_splash_poster, container, false);
            TextView title = itemView.findViewById(R.id.title_tv);
            TextView desc1 = itemView.findViewById(R.id.des_title);
            TextView desc2 = itemView.findViewById(R.id.des_msg);
            ImageView image = itemView.findViewById(R.id.poster_img);
            // position indexes items directly, so it must stay below getCount, which is
            // items.size().
            BannerItem item = items.get(position);
            title.setText(item.titleRes);
            title.setTextColor(titleColor);
            image.setImageResource(item.imageRes);
            desc1.setTextColor(descColor);
            CharSequence desc = getResources().getString(item.titleRes);
            // Three spaces are appended and the last one is drawn as the NEW flag image.
            if (item.isNew) {//xxx *NEW*
                SpannableString span = new SpannableString(desc + "   ");
                span.setSpan(new NewFlagSpan(getContext(), R.drawable.flag_new), span.length() - 1, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                desc = span;
            }
            desc1.setText(desc);
            // Small screens drop the second description line entirely.
            if (DeviceUtil.isSmallScreen()) {
                desc2.setVisibility(View.GONE);
            } else {
                desc2.setText(item.descRes);
                desc2.setTextColor(messageColor);
            }
            container.addView(itemView);
            return itemView;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
