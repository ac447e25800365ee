/*
 * Shows one page's skus as a centered horizontal row of cards and tracks which card is selected.
 * setSkus rebuilds the cards and posts a click on a default card. Every tap goes through onClick
 * to selectView, which highlights and scales the chosen card and reports it to the listener.
 * onMeasure shrinks cards that would not fit, and onLayout shifts the row back on screen when it
 * overflows to the left. The skus list mirrors the cards, so measure and layout do nothing while
 * it is empty.
 */
package com.manager.explorer.pop.app.premium.newui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.support.v7.view.ContextThemeWrapper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.app.openscreenad.PremiumSplashActivity;
import com.manager.explorer.pop.app.premium.PremiumSkuProduct.PremiumSku;
import com.manager.explorer.pop.utils.DeviceUtil;

import controlfile.PremiumManager;

import java.util.ArrayList;
import java.util.List;

public class PremiumSkusView extends LinearLayout implements View.OnClickListener {

    /**
     * Receives every selection, including the automatic default. It may be null, in which case
     * selections are only stored.
     */
    private SkuSelectionListener listener;
    /**
     * Stays null until a card is first selected, and is not cleared when the skus are replaced.
     */
    private PremiumSku selectedSku;
    private List<PremiumSku> skus = new ArrayList<>();
    /**
     * Each gap between two cards counts as twice this value when card widths are computed.
     */
    private final int spacing = DeviceUtil.dpToPx(4.0F);
    private boolean trialEnabled;

    public PremiumSkusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turning off clipping lets a selected card scale up past its own bounds and this view's.
        setClipChildren(false);
        setClipToPadding(false);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        setDividerDrawable(getResources().getDrawable(R.drawable.divider_premium_sku_item));
    }

    /**
     * Copies the given list into skus, which measure and layout read. An empty list leaves no
     * cards and keeps any earlier selection.
     */
    public void setSkus(List<PremiumSku> skus, boolean trialEnabled) {
        this.trialEnabled = trialEnabled;
        this.skus.clear();
        this.skus.addAll(skus);
        removeAllViews();
        if (skus.isEmpty()) {
            return;
        }
        // The fallback default is the second card when there are at least two, and the first card
        // otherwise.
        int defSelectIndex = skus.size() > 1 ? 1 : 0;
        Context context = getContext();
        // Cards are inflated with a themed context; without one, they get the PremiumPlusPage
        // style.
        if (!(context instanceof ContextThemeWrapper)) {
            context = new ContextThemeWrapper(context, R.style.PremiumPlusPage);
        }
        int backSelectIndex = -1;
        int saleFlagSelectIndex = -1;
        int size = skus.size();
        for (int i = 0; i < size; i++) {
            PremiumSku sku = skus.get(i);
            // Later skus overwrite earlier ones, so the last sale-flagged sku and the last
            // default-marked sku win.
            if (sku.saleFlag) {
                saleFlagSelectIndex = i;
            }
            if (sku.defaultSelected) {
                backSelectIndex = i;
            }
            addSkuView(context, sku);
        }
        // prefer the sku marked as default, then the one carrying a sale flag
        if (backSelectIndex != -1) {
            defSelectIndex = backSelectIndex;
        } else if (saleFlagSelectIndex != -1) {
            defSelectIndex = saleFlagSelectIndex;
        }
        // Worked example: three skus with sale flags on 0 and 2 and no default pick index 2; with
        // no flags at all, they pick index 1. The index is copied to a final local for the lambda.
        int finalDefSelectIndex = defSelectIndex;
        // Posted so the click runs on a later message, after the caller's remaining setup such as
        // setListener.
        post(() -> clickChild(finalDefSelectIndex));
    }

    private void clickChild(int index) {
        // Uses performClick so the default selection follows the same path as a real tap.
        getChildAt(index).performClick();
    }

    public void setListener(SkuSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (skus.isEmpty()) {
            return;
        }
        // Worked example: three skus with 12px spacing leave 2 gaps of 24px, 48px in total. A
        // 1000px row then gives cards of (1000 - 48) / 3 = 317px.
        final int spaceWidth = (skus.size() - 1) * 2 * spacing;
        int itemWidth = (getMeasuredWidth() - spaceWidth) / skus.size();
        int childCount = getChildCount();
        // shrink items that don't fit, keeping their aspect ratio
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            int width = view.getMeasuredWidth();
            // In that row, a 400x500 card is scaled by 317/400 to 317x396. Cards that already fit
            // keep their measured size.
            if (width > itemWidth) {
                float ratio = itemWidth * 1.0f / width * 1.0f;
                int height = (int) (ratio * view.getMeasuredHeight());
                int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                view.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), heightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (skus.isEmpty()) {
            return;
        }
        View view = getChildAt(0);
        int left = view.getLeft();
        // move all children right when the first one starts off-screen
        if (left < 0) {
            int offset = Math.abs(left);
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                int cl = child.getLeft();
                int ct = child.getTop();
                int cr = child.getRight();
                int cb = child.getBottom();
                child.layout(cl + offset, ct, cr + offset, cb);
            }
        }
    }

    public PremiumSku getSelectedSku() {
        return selectedSku;
    }

    @SuppressLint({"SetTextI18n"})
    private void addSkuView(Context context, PremiumSku sku) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching, so the card can be filled in before addView.
        View view = inflater.inflate(R.layout.premium_sku_item, this, false);
        TextView year = view.findViewById(R.id.tv_month);
        // One-time purchases show their own title, or the default label when the title is empty.
        // Subscriptions show their month count.
        if (PremiumManager.isInAppPremium(sku.skuId)) {
            if (TextUtils.isEmpty(sku.title)) {
                year.setText(R.string.one_time_purchase);
            } else {
                year.setText(sku.title);
            }
        } else {
            year.setText(getResources().getString(R.string.months, sku.months));
        }
        TextView price = view.findViewById(R.id.tv_price);
        price.setText(PremiumSplashActivity.formatPrice(sku.price, 26, true));
        TextView unitPrice = view.findViewById(R.id.tv_unit_price);
        if (PremiumManager.isInAppPremium(sku.skuId)) {
            // INVISIBLE rather than GONE keeps this line's space in the card.
            unitPrice.setVisibility(INVISIBLE);
        } else if ("1".equals(sku.months)) {
            if (!trialEnabled) {
                unitPrice.setText(R.string.free_try);
            } else {
                unitPrice.setVisibility(INVISIBLE);
            }
        } else {
            // Other subscriptions show the monthly price followed by the localized month unit.
            String sb = sku.monthlyPrice + "/" + getResources().getString(R.string.time_month);
            unitPrice.setText(sb);
        }
        TextView tvSale = view.findViewById(R.id.tv_sale);
        // Adds strike-through to the flags already on the paint rather than replacing them.
        tvSale.getPaint().setFlags(tvSale.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tvSale.setText(sku.originalPrice);
        tvSale.setVisibility(TextUtils.isEmpty(sku.originalPrice) ? GONE : VISIBLE);
        TextView tvSaleFlag = view.findViewById(R.id.tv_sale_flag);
        tvSaleFlag.setVisibility(sku.saleFlag ? VISIBLE : GONE);
        // Custom flag text wins. Without it, a 12-month sku gets the 50%-off label and any other
        // sku the literal SALE.
        if (TextUtils.isEmpty(sku.saleFlagText)) {
            if ("12".equals(sku.months)) {
                tvSaleFlag.setText(R.string.flag_sale_50_off);
            } else {
                tvSaleFlag.setText("SALE");
            }
        } else {
            tvSaleFlag.setText(sku.saleFlagText);
        }
        view.setOnClickListener(this);
        // The tag marks this view as a card for onClick and carries the sku that selectView reads
        // back.
        view.setTag(sku);
        addView(view);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Only tagged cards react; any other view sent to this listener is ignored.
        if (tag instanceof PremiumSku) {
            selectView(v);
        }
    }

    private void selectView(View view) {
        selectedSku = (PremiumSku) view.getTag();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            boolean currentSelected = child == view;
            child.setSelected(currentSelected);
            // Scaling pivots at the bottom centre, so a selected card grows upward and sideways
            // from its base.
            child.setPivotX(child.getWidth() >> 1);
            child.setPivotY(child.getHeight());
            // Cancelling first stops a scale left running by an earlier tap. Unselected cards
            // animate back to 1.
            child.animate().cancel();
            child.animate().scaleX(currentSelected ? 1.05f : 1f)
                    .scaleY(currentSelected ? 1.05f : 1f)
                    .start();
        }
        if (listener != null) {
            listener.onSkuSelected(selectedSku);
        }
    }

    /**
     * Package-private, and implemented by PremiumPageView to relabel its pay button.
     */
    interface SkuSelectionListener {
        void onSkuSelected(PremiumSku sku);
    }
}
