/*
 * Builds one scrollable premium purchase page with a feature banner, a row of purchasable skus,
 * pay and restore buttons, and a feature list placed below the first screen. The plusMode flag
 * picks the sku list and trial flag, both read once from the billing state at construction, and
 * also the feature icons and banner posters. onMeasure sizes the banner to fill the first screen
 * and stretches the content so the feature list is reached by scrolling. draw paints a gradient
 * header behind the content and a band pinned to the top. Sku selections come back from
 * PremiumSkusView through onSkuSelected to label the pay button, and a pay click hands the
 * selected sku to the activity.
 */
package com.manager.explorer.pop.app.premium.newui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.app.premium.PremiumRestoreDialog;
import com.manager.explorer.pop.app.premium.PremiumSkuProduct;
import com.manager.explorer.pop.app.premium.PremiumSkuProduct.PremiumSku;
import com.manager.explorer.pop.utils.DeviceUtil;

import controlfile.CmsResult;
import controlfile.PremiumManager;

import java.util.ArrayList;
import java.util.List;

public class PremiumPageView extends NestedScrollView implements View.OnClickListener, PremiumSkusView.SkuSelectionListener {

    /**
     * Negative so the arrow bounces upward. It is converted from 10dp to pixels once, when the
     * class loads, and its absolute value also serves as the scroll threshold for hiding the
     * arrow.
     */
    private static final int bounceDistance = -DeviceUtil.dpToPx(10.0F);
    private PremiumBannerView banner;
    private TextView moreFeaturesLabel;
    private ImageView moreArrow;
    private PremiumSkusView skusView;
    private RecyclerView featuresList;
    private ViewGroup container;
    private PremiumPayButton payButton;
    private TextView restoreButton;
    private TextView promotionTips;
    private ObjectAnimator arrowAnimator;
    private boolean animateArrow;
    private ViewGroup purchasesContainer;
    /**
     * Header shape in content coordinates. It is rebuilt in onSizeChanged and drawn first in draw.
     */
    private Path clipPath = new Path();
    /**
     * Holds the header gradient set in onSizeChanged. The curved header and the pinned top band
     * share it, so their colors match.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Top padding of the content container, captured after inflation. It feeds the banner height,
     * the header depth and the pinned band.
     */
    private int contentPaddingTop;
    /**
     * Product ids of the skus shown on this page, filled in initViews. The list stays empty when
     * the billing state holds no sku product. The pager adapter reads it to query sku details.
     */
    public List<String> skuIds = new ArrayList<>();
    private boolean plusMode;
    private NewPremiumActivity activity;
    /**
     * Set by the pager adapter the first time this page is selected, so sku details are queried
     * only once.
     */
    public boolean loaded = false;
    private Rect overlayRect = new Rect();

    public PremiumPageView(Context context, boolean plusMode, NewPremiumActivity activity) {
        super(context);
        this.plusMode = plusMode;
        this.activity = activity;
        initViews();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // hide the "more features" arrow for good once the user has scrolled
        if (t > Math.abs(bounceDistance)) {
            if (moreArrow.getVisibility() == View.VISIBLE) {
                animateArrow = false;
                moreArrow.setVisibility(View.GONE);
                AppSettings2.getInstance().setShowMoreArrow(false);
            }
        }
    }

    private void initViews() {
        // Read before inflating. arrowAnimator exists only when this is true; the attach callback
        // checks this flag, and the detach callback the animator.
        animateArrow = AppSettings2.getInstance().shouldShowMoreArrow();
        // Lets the inflated content stretch to at least the viewport height.
        setFillViewport(true);

        inflate(getContext(), R.layout.no_premium_page, this);

        banner = findViewById(R.id.premium_banner);
        moreFeaturesLabel = findViewById(R.id.tv_more_premium_features);
        moreArrow = findViewById(R.id.iv_more_arrow);
        skusView = findViewById(R.id.premium_skus);
        featuresList = findViewById(R.id.rv_features);
        container = findViewById(R.id.container);
        payButton = findViewById(R.id.action_pay);
        restoreButton = findViewById(R.id.tv_restore);
        promotionTips = findViewById(R.id.tv_promotion_tips);

        moreArrow.setVisibility(animateArrow ? View.VISIBLE : View.GONE);
        if (animateArrow) {
            arrowAnimator = ObjectAnimator.ofFloat(moreArrow, "translationY", 0f);
        }
        restoreButton.setOnClickListener(this);
        restoreButton.getPaint().setUnderlineText(true);
        payButton.setOnClickListener(this);
        payButton.setPlusMode(plusMode);
        List<PremiumBannerView.BannerItem> items = new ArrayList<>();
        // Auto backup is first in the feature list in both modes. Its icon and extra flags depend
        // on plusMode.
        items.add(new PremiumBannerView.BannerItem(plusMode ? R.drawable.icon_premium_autobackup : R.drawable.icon_premium_autobackup_invalide, R.string.title_autoback, R.string.msg_autoback, true, plusMode));

        items.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_smb2, R.string.title_smb,

                R.string.msg_smb));

        items.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_hidefile, R.string.title_systemhidefile,

                R.string.msg_systemhidefile));

        items.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_noad, R.string.title_noad,

                R.string.msg_noad));

        items.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_theme, R.string.title_freetheme, R.string.msg_freetheme));

        items.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_editor, R.string.title_noteeditor, R.string.msg_noteeditor));

        featuresList.setAdapter(new PremiumFeaturesAdapter(items));
        featuresList.setNestedScrollingEnabled(false);
        // Any other type of billing state leaves the sku row empty, skuIds empty and the promotion
        // text as inflated.
        CmsResult billingState = com.manager.explorer.pop.app.premium.PremiumManager.getInstance().getBillingState();
        if (billingState instanceof PremiumSkuProduct) {
            PremiumSkuProduct skuProduct = (PremiumSkuProduct) billingState;
            List<PremiumSku> skus = plusMode ? skuProduct.plusSkus : skuProduct.proSkus;
            skusView.setSkus(skus, plusMode ? skuProduct.plusFreeTrial : skuProduct.proFreeTrial);
            skuIds.clear();
            for (PremiumSkuProduct.PremiumSku sku : skus) skuIds.add(sku.skuId);
            // Set after setSkus, which only posts its default click. The listener is therefore in
            // place when that click runs, and the pay button gets its first label.
            skusView.setListener(this);
            // Shows the free trial text when this mode's trial flag is set, and clears it
            // otherwise.
            promotionTips.setText((plusMode ? skuProduct.plusFreeTrial : skuProduct.proFreeTrial) ? getResources().getString(R.string.free_try) : "");
        }

        List<PremiumBannerView.BannerItem> bannerItems = new ArrayList<>();
        // The auto backup poster appears only on the plus page; the other five posters appear on
        // both pages.
        if (plusMode)
            bannerItems.add(new PremiumBannerView.BannerItem(R.drawable.poster_autobackup, R.string.title_autoback, R.string.msg_autoback, true));
        bannerItems.add(new PremiumBannerView.BannerItem(R.drawable.poster_smb, R.string.title_smb, R.string.msg_smb));
        bannerItems.add(new PremiumBannerView.BannerItem(R.drawable.poster_hidesysfile, R.string.title_systemhidefile, R.string.msg_systemhidefile));
        bannerItems.add(new PremiumBannerView.BannerItem(R.drawable.poster_noad, R.string.title_noad, R.string.msg_noad));
        bannerItems.add(new PremiumBannerView.BannerItem(R.drawable.poster_theme, R.string.title_freetheme, R.string.msg_freetheme));
        bannerItems.add(new PremiumBannerView.BannerItem(R.drawable.poster_editor, R.string.title_noteeditor, R.string.msg_noteeditor));

        banner.setData(bannerItems);

        purchasesContainer = findViewById(R.id.cl_purchases_container);
        paint.setStyle(Paint.Style.FILL);
        contentPaddingTop = container.getPaddingTop();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Guarded by the flag rather than the animator. Both are set together in initViews, but
        // onScrollChanged can later turn the flag false, and after that a re-attach no longer
        // restarts the bounce.
        if (animateArrow) {
            // Ending first drops any earlier run, so the cycle restarts cleanly. The values then
            // run 0 → -10dp → 0 every 1200ms and repeat until detach.
            arrowAnimator.end();
            arrowAnimator.setFloatValues(0, bounceDistance, 0);
            arrowAnimator.setRepeatCount(ValueAnimator.INFINITE);
            arrowAnimator.setDuration(1200);
            arrowAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Null-checked because the animator exists only when the arrow was enabled at
        // construction.
        if (arrowAnimator != null) {
            arrowAnimator.end();
        }
        // Banner auto scroll stops too, so nothing keeps ticking after the page leaves the window.
        banner.stopAutoScroll();
    }

    public void startBanner() {
        banner.startAutoScroll();
    }

    public void stopBanner() {
        banner.stopAutoScroll();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Calling super first gives this view its viewport size, which becomes containerHeight and
        // the width for the exact child specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int containerHeight = getMeasuredHeight();
        int containerWidth = getMeasuredWidth();
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int containerWidthSpec = MeasureSpec.makeMeasureSpec(containerWidth, MeasureSpec.EXACTLY);
        // Measures the purchases area on its own, for its natural height, only while it has never
        // been measured. Later passes reuse the previous height.
        if (purchasesContainer.getMeasuredHeight() == 0) {
            purchasesContainer.measure(widthSpec, widthSpec);
        }
        int purchasesHeight = purchasesContainer.getMeasuredHeight();
        int purchasesHeightSpec = MeasureSpec.makeMeasureSpec(purchasesHeight, MeasureSpec.EXACTLY);
        // the banner takes the room left above the purchases area on the first screen
        int bannerHeight = Math.max(0, containerHeight - contentPaddingTop - purchasesHeight + moreFeaturesLabel.getMeasuredHeight());
        if (featuresList.getMeasuredHeight() == 0) {
            featuresList.measure(widthSpec, widthSpec);
        }
        // Content height is the viewport plus the feature list and label heights, so the scroll
        // range equals those two. For example, 1800 + 900 + 60 = 2760.
        int containerHeightSpec = MeasureSpec.makeMeasureSpec(containerHeight + featuresList.getMeasuredHeight() + moreFeaturesLabel.getMeasuredHeight(), MeasureSpec.EXACTLY);
        container.measure(containerWidthSpec, containerHeightSpec);

        // These three measures run after the container's and overwrite the sizes it gave these
        // children. The list gets this view's width spec with an open height, the banner the
        // computed height, and the purchases area its natural height.
        featuresList.measure(widthMeasureSpec, widthSpec);
        banner.measure(containerWidthSpec, MeasureSpec.makeMeasureSpec(bannerHeight, MeasureSpec.EXACTLY));
        purchasesContainer.measure(containerWidthSpec, purchasesHeightSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // gradient header with a curved bottom edge
        int clippedHeight = (int) (0.7f * banner.getIndicatorTopMargin()) + contentPaddingTop;
        clipPath.reset();
        clipPath.moveTo(0, 0);
        clipPath.lineTo(w, 0);
        clipPath.lineTo(w, clippedHeight);
        int bump = (int) (1.2f * clippedHeight);
        // Draws a quadratic curve from the right edge back to the left, with its control point at
        // the centre and 1.2 times deeper. With 410, the control point sits at 492 and the curve's
        // lowest point, midway across, at 451.
        clipPath.quadTo(w >> 1, bump, 0, clippedHeight);
        clipPath.close();
        // The gradient runs diagonally from (0, bump) to (bump, 0) and clamps beyond that, so the
        // pinned band reuses the same colors.
        paint.setShader(new LinearGradient(0, bump, bump, 0, 0xFF252933, 0xFF474C59, Shader.TileMode.CLAMP));
        // A band as tall as the container's top padding, drawn over the children in draw.
        overlayRect.set(0, 0, w, contentPaddingTop);
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawn before the children, so the header lies under them and scrolls with the content.
        canvas.drawPath(clipPath, paint);
        super.draw(canvas);
        canvas.save();
        // Undoing the scroll offset keeps the band fixed at the top of the viewport while content
        // scrolls beneath it.
        canvas.translate(0f, getScrollY());
        canvas.drawRect(overlayRect, paint);
        canvas.restore();
    }

    @Override
    public void onClick(View v) {
        if (v == payButton) {
            PremiumSkuProduct.PremiumSku sku = skusView.getSelectedSku();
            // Null until the sku row's posted default click runs, and for good when no skus were
            // shown. In those cases the tap does nothing.
            if (sku != null) {
                activity.purchase(sku, false);
            }
        } else if (v == restoreButton) {
            // Passes showRestoreDialog as the license check's callback. The dialog and the tracked
            // event come from that callback, not from this click directly.
            PremiumManager.getInstance().checkLicense(true, this::showRestoreDialog);
        }
    }

    private void showRestoreDialog() {
        PremiumRestoreDialog restoreDialog = new PremiumRestoreDialog(getContext());
        restoreDialog.show();
        NewPremiumActivity.trackEvent("rc1");
    }

    @Override
    public void onSkuSelected(PremiumSku sku) {
        // The label comes from the selected sku, so it changes with every selection, including the
        // automatic default.
        payButton.setText(sku.getButtonText());
    }
}
