/*
 * Shows a premium upsell page built from the PremiumSplashInfoData parcel in the launching intent,
 * and closes at once if that parcel is absent or expired. A carousel of six feature posters
 * auto-scrolls every 3 s and pauses while touched or while the activity is paused. An optional
 * panel offers up to two SKUs, and the SKU that last gained focus (the first by default) drives
 * the promo text, the buy-button label and the purchase parameters through applySku. The buy
 * button checks the licence first, then either confirms premium already held or launches the
 * purchase. A successful premium change reported through DataChangeListener closes the page.
 */
package com.manager.explorer.pop.app.openscreenad;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.app.premium.PremiumSplashInfoData;
import com.manager.explorer.pop.app.premium.PremiumPrefs;
import com.manager.explorer.pop.app.premium.newui.PremiumBannerView;
import com.manager.explorer.pop.esclasses.BaseActivity;
import com.manager.explorer.pop.utils.DeviceUtil;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.statistics.TraceRoute;
import com.manager.explorer.ui.view.ShimmerView;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.widget.CircleIndicatorView;
import com.manager.explorer.widget.InfinitePagerAdapter;
import com.manager.explorer.widget.InfiniteViewPager;

import controlfile.DataChangeListener;
import controlfile.LaunchParams;
import controlfile.NewFlagSpan;
import controlfile.PremiumLauncher;
import controlfile.PremiumManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PremiumSplashActivity extends BaseActivity implements View.OnClickListener, DataChangeListener {
    /**
     * Read from the "info" extra. onCreate finishes before any view setup when it is null or
     * expired, so the view setup can dereference it.
     */
    private PremiumSplashInfoData splashInfo;
    /**
     * The SKU the buy button purchases. applySku sets it, first to sku1 and then on each focus
     * gain.
     */
    private PremiumSplashInfoData.PremiumSplashSku selectedSku;
    private TraceRoute traceRoute;
    private InfiniteViewPager bannerPager;
    private TextView promoTipsView;
    private TextView buyButton;
    private ShimmerView shimmerView;
    /**
     * True once the SKU panel is inflated. It changes the banner and title margins, the poster
     * title margin and the page_type sent by trackEvent.
     */
    private boolean hasSkuPanel = false;
    /**
     * setupBanners fills it with six posters, and the poster adapter reads its size and items.
     */
    private List<PremiumBannerView.BannerItem> bannerItems = new ArrayList<>();

    private Handler uiHandler = new Handler();
    /**
     * Scrolls one page and reposts itself every 3 s until a touch, onPause or onDestroy removes
     * it.
     */
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            bannerPager.scrollToNext();
            uiHandler.postDelayed(this, 3000L);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a usable parcel the activity closes before setContentView, so none of the view
        // or listener setup below runs.
        if (!createDiskAnalysisShortcut()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_premium_splash);
        bindViews();

        // Launches flagged "is_active_cms" are counted apart from regular shows; the show time is
        // recorded in both cases.
        boolean isAutoSubscribe = getIntent().getBooleanExtra("is_active_cms", false);
        if (isAutoSubscribe) {
            PremiumPrefs.recordCmsShow();
        } else {
            PremiumPrefs.recordShow();
        }
        PremiumPrefs.recordShowTime();
        // Paired with the removal in onDestroy; while registered, onPremiumChanged can close the
        // page.
        PremiumManager.getInstance().addPurchaseListener(this);
        // Shimmer starts from a posted call, after the view has been attached.
        shimmerView.post(this::startShimmer);
    }

    private void startShimmer() {
        shimmerView.startShimmer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first auto-scroll comes 2 s after each resume, and later ones every 3 s.
        uiHandler.postDelayed(autoScrollTask, 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops auto-scroll while the activity is not in front; onResume restarts it.
        uiHandler.removeCallbacks(autoScrollTask);
    }

    protected void onDestroy() {
        super.onDestroy();
        PremiumManager.getInstance().removePurchaseListener(this);
        shimmerView.stopShimmer();
        // Passing null removes every pending callback, the auto-scroll task included.
        uiHandler.removeCallbacksAndMessages(null);
    }

    private boolean createDiskAnalysisShortcut() {
        // Loads the parcel into splashInfo and returns true only when it is non-null and not
        // expired.
        splashInfo = getIntent().getParcelableExtra("info");
        return splashInfo != null && !splashInfo.isExpired();
    }

    private void bindViews() {
        View enterHomeView = findViewById(R.id.enter_home);
        promoTipsView = (TextView) findViewById(R.id.promotions_tips_tv);
        buyButton = (TextView) findViewById(R.id.buy_btn);
        shimmerView = (ShimmerView) findViewById(R.id.shimmer);
        buyButton.setOnClickListener(this);
        enterHomeView.setOnClickListener(this);
        setupBanners();
        // sku1 becomes the default selection before any panel exists, so the single-SKU page also
        // has a button label and a purchase target.
        applySku(splashInfo.sku1);
        // The panel appears when the data asks for it or when there is more than one SKU.
        if (!splashInfo.isExpired() && (splashInfo.showSkuPanel || splashInfo.skuCount() > 1)) {
            hasSkuPanel = true;
            setupSkuViews();
        }
        if (hasSkuPanel) {
            ((RelativeLayout.LayoutParams) findViewById(R.id.title).getLayoutParams()).topMargin = DeviceUtil.dpToPx(35.0f);
        }
        traceRoute = TraceRoute.create("PremiumSplash");
        // Two-SKU pages report both SKU ids with category "vmp2"; single-SKU pages report sku1
        // with "vmp1".
        if (splashInfo.skuCount() > 1) {
            PremiumLauncher.reportPageTrace(traceRoute, null, splashInfo.sku1.pSkuId, splashInfo.sku2.pSkuId);
            trackEvent("show", "vmp2");
        } else {
            PremiumLauncher.reportPageTrace(traceRoute, null, splashInfo.sku1.pSkuId);
            trackEvent("show", "vmp1");
        }
    }

    private void setupBanners() {
        bannerItems.add(
                new PremiumBannerView.BannerItem(R.drawable.poster_autobackup, R.string.title_autoback, R.string.msg_autoback));
        bannerItems.add(new PremiumBannerView.BannerItem(R.drawable.poster_smb, R.string.title_smb, R.string.msg_smb));
        bannerItems.add(new PremiumBannerView.BannerItem(R.drawable.poster_hidesysfile, R.string.title_systemhidefile,
                R.string.msg_systemhidefile));
        bannerItems.add(new PremiumBannerView.BannerItem(R.drawable.poster_noad, R.string.title_noad, R.string.msg_noad));
        bannerItems.add(
                new PremiumBannerView.BannerItem(R.drawable.poster_theme, R.string.title_freetheme, R.string.msg_freetheme));
        bannerItems.add(
                new PremiumBannerView.BannerItem(R.drawable.poster_editor, R.string.title_noteeditor, R.string.msg_noteeditor));
        // Banner 轮播逻辑
        InfinitePagerAdapter pagerAdapter = new InfinitePagerAdapter(new PosterPagerAdapter());
        bannerPager = (InfiniteViewPager) findViewById(R.id.pager);
        // Page width is the screen width minus 38 dp on each side. For example, a 1080 px screen
        // where dpToPx(38f) returns 114 gives 852 px.
        int imgWidth = (Resources.getSystem().getDisplayMetrics().widthPixels - DeviceUtil.dpToPx(38f) * 2);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bannerPager.getLayoutParams();
        lp.width = imgWidth;
        // Keeps two pages on each side of the current one alive.
        bannerPager.setOffscreenPageLimit(2);
        bannerPager.setPageMargin(DeviceUtil.dpToPx(12f));
        bannerPager.setPageTransformer(true, new PagerTransformer());
        bannerPager.setAdapter(pagerAdapter);
        // Touches only pause and resume auto-scroll; onBannerTouch never consumes them.
        bannerPager.setOnTouchListener(this::onBannerTouch);
        CircleIndicatorView indicatorView = (CircleIndicatorView) findViewById(R.id.indicator);
        lp = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
        // Offsets the indicator by 0.563 × page width plus 15 dp and 2 dp. With the 852 px example
        // and dpToPx returning 45 and 6, that is 479 + 45 + 6 = 530 px.
        int indicatorTopMargin = (int) (imgWidth * 0.563f) + DeviceUtil.dpToPx(15f) + DeviceUtil.dpToPx(2f);
        lp.topMargin = indicatorTopMargin;
        // The indicator is sized by the adapter's real count, not by the pager's item count.
        indicatorView.setViewPager(bannerPager, pagerAdapter.getRealCount());
        // the shade view swallows all touches
        View shadeView = findViewById(R.id.shade_view);
        shadeView.setOnTouchListener((v, evt) -> consumeTouch(v, evt));
        lp = (RelativeLayout.LayoutParams) shadeView.getLayoutParams();
        // The shade view starts at the same offset as the indicator.
        lp.topMargin = indicatorTopMargin;
        PagerHelper scroller = new PagerHelper(this);
        scroller.attachTo(bannerPager);
    }

    private boolean onBannerTouch(View v, MotionEvent evt) {
        // Down cancels the pending auto-scroll; up or cancel schedules it again after 2 s.
        if (evt.getAction() == MotionEvent.ACTION_DOWN) {
            uiHandler.removeCallbacks(autoScrollTask);
        } else if (evt.getAction() == MotionEvent.ACTION_UP || evt.getAction() == MotionEvent.ACTION_CANCEL) {
            uiHandler.postDelayed(autoScrollTask, 2000);
        }
        // Returning false leaves the event to the pager, so swiping still works.
        return false;
    }

    private void setupSkuViews() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bannerPager.getLayoutParams();
        // A larger bottom margin on the carousel makes room for the panel.
        lp.bottomMargin = DeviceUtil.dpToPx(138f);
        ViewStub v = (ViewStub) findViewById(R.id.sku_vs);
        // The panel is inflated from its stub only here, so single-SKU pages never create these
        // views.
        View skuPanelView = v.inflate();
        // SKU1
        View skuView1 = skuPanelView.findViewById(R.id.sku_item1);
        if (splashInfo.sku1 != null) {
            TextView hotFlagTv1 = (TextView) findViewById(R.id.hot_flag_tv1);
            TextView periodTv1 = (TextView) findViewById(R.id.period_tv1);
            TextView priceTv1 = (TextView) findViewById(R.id.price_tv1);
            // Selection follows focus: a click only requests focus, and the focus listener scales
            // the card and applies its SKU.
            skuView1.setOnFocusChangeListener(this::onSku1FocusChanged);
            skuView1.setOnClickListener(View::requestFocus);
            hotFlagTv1.setVisibility(splashInfo.sku1.pHot ? View.VISIBLE : View.GONE);
            // An in-app SKU is labelled as a one-time purchase and its per-period label is hidden.
            // Otherwise "y" and "m" choose yearly or monthly text, and any other period hides the
            // label but keeps its space.
            if (PremiumManager.isInAppPremium(splashInfo.sku1.pSkuId)) {
                periodTv1.setText(R.string.one_time_purchase);
                findViewById(R.id.per_tv1).setVisibility(View.GONE);
            } else if (TextUtils.equals("y", splashInfo.sku1.pPeriod)) {
                periodTv1.setText(R.string.yearly);
                if (splashInfo.sku2 != null) {
                    // sku1's hot flag gets the yearly sale text only when a second SKU exists;
                    // pHot still decides its visibility.
                    hotFlagTv1.setText(R.string.sale_flag_of_yearly_sku);
                }
            } else if (TextUtils.equals("m", splashInfo.sku1.pPeriod)) {
                periodTv1.setText(R.string.monthly);
            } else {
                periodTv1.setVisibility(View.INVISIBLE);
            }
            // Price rendered by formatPrice at a base size of 28, bold.
            priceTv1.setText(formatPrice(splashInfo.sku1.pUnitPrice, 28, true));
            // Focus is requested on a posted call, which triggers onSku1FocusChanged and applies
            // sku1 again.
            skuView1.post(skuView1::requestFocus);
        } else {
            skuView1.setVisibility(View.GONE);
        }
        // SKU2
        View skuView2 = skuPanelView.findViewById(R.id.sku_item2);
        if (splashInfo.sku2 != null) {
            TextView hotFlagTv2 = (TextView) findViewById(R.id.hot_flag_tv2);
            TextView periodTv2 = (TextView) findViewById(R.id.period_tv2);
            TextView priceTv2 = (TextView) findViewById(R.id.price_tv2);
            skuView2.setOnFocusChangeListener(this::onSku2FocusChanged);
            skuView2.setOnClickListener(View::requestFocus);
            hotFlagTv2.setVisibility(splashInfo.sku2.pHot ? View.VISIBLE : View.GONE);
            if (PremiumManager.isInAppPremium(splashInfo.sku2.pSkuId)) {
                periodTv2.setText(R.string.one_time_purchase);
                findViewById(R.id.per_tv2).setVisibility(View.GONE);
            } else if (TextUtils.equals("y", splashInfo.sku2.pPeriod)) {
                periodTv2.setText(R.string.yearly);
                // Unlike sku1, a yearly sku2 always gets the yearly sale flag text.
                hotFlagTv2.setText(R.string.sale_flag_of_yearly_sku);
            } else if (TextUtils.equals("m", splashInfo.sku2.pPeriod)) {
                periodTv2.setText(R.string.monthly);
            } else {
                periodTv2.setVisibility(View.INVISIBLE);
            }
            priceTv2.setText(formatPrice(splashInfo.sku2.pUnitPrice, 28, true));
        } else {
            skuView2.setVisibility(View.GONE);
        }
    }

    private void onSku1FocusChanged(View v, boolean gainFocus) {
        if (gainFocus) {
            // Gaining focus scales the card to 1.1 over 300 ms, marks it selected and makes sku1
            // the purchase target. Losing focus reverses the scale and the selection but leaves
            // selectedSku unchanged.
            v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(300).start();
            v.setSelected(true);
            applySku(splashInfo.sku1);
        } else {
            v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).start();
            v.setSelected(false);
        }
    }

    private void onSku2FocusChanged(View v, boolean gainFocus) {
        // Same handling as onSku1FocusChanged, applied to sku2.
        if (gainFocus) {
            v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(300).start();
            v.setSelected(true);
            applySku(splashInfo.sku2);
        } else {
            v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).start();
            v.setSelected(false);
        }
    }

    private void applySku(PremiumSplashInfoData.PremiumSplashSku sku) {
        selectedSku = sku;
        // Empty promotion tips fall back to a fixed string.
        if (TextUtils.isEmpty(sku.pPromotionTips)) {
            promoTipsView.setText(R.string.retain_dialog_msg);
        } else {
            promoTipsView.setText(sku.pPromotionTips);
        }
        // Button label priority: an explicit pButtonText, then a sale/price pair, then a default
        // chosen by whether the SKU is in-app.
        if (!TextUtils.isEmpty(sku.pButtonText)) {
            buyButton.setText(sku.pButtonText);
        } else if (!TextUtils.isEmpty(sku.pSkuSale)) {
            SpannableStringBuilder spannableBtnText = new SpannableStringBuilder();
            // For example, pSkuSale "$9.99" and pSkuPrice "$4.99" build "$9.99   $4.99".
            // Characters 0–5 get the dpToPx(15) size, the c_ebd9bc colour and a strikethrough.
            // From 5 to the end, the three spaces and the price get the dpToPx(17) size in white.
            spannableBtnText.append(sku.pSkuSale).append("   ").append(sku.pSkuPrice);
            AbsoluteSizeSpan sizeSpan1 = new AbsoluteSizeSpan(DeviceUtil.dpToPx(15.0f));
            int length1 = sku.pSkuSale.length();
            ForegroundColorSpan fgColorSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.c_ebd9bc));
            spannableBtnText.setSpan(sizeSpan1, 0, length1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableBtnText.setSpan(fgColorSpan1, 0, length1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableBtnText.setSpan(new StrikethroughSpan(), 0, length1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            AbsoluteSizeSpan sizeSpan2 = new AbsoluteSizeSpan(DeviceUtil.dpToPx(17.0f));
            ForegroundColorSpan fgColorSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.c_ffffff));
            spannableBtnText.setSpan(sizeSpan2, length1, spannableBtnText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableBtnText.setSpan(fgColorSpan2, length1, spannableBtnText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            buyButton.setText(spannableBtnText);
        } else {
            if (PremiumManager.isInAppPremium(sku.pSkuId)) {
                buyButton.setText(R.string.premium_pay);
            } else {
                buyButton.setText(R.string.premium_free_begin_now);
            }
        }
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.buy_btn) {
            // The licence check runs first. Its callback either confirms premium already held and
            // closes, or starts a purchase for selectedSku.
            PremiumManager.getInstance().checkLicense(new Runnable() {
                public void run() {
                    if (PremiumManager.getInstance().isPremium()) {
                        ToastHelper.show(PremiumSplashActivity.this, R.string.premium_sub_success, Toast.LENGTH_SHORT);
                        finish();
                    } else {
                        // Parameters: the selected SKU id as title, mode 11, "inapp" or "subs" by
                        // SKU type, an empty payload and this page's trace route.
                        LaunchParams params = LaunchParams.builder().activity(PremiumSplashActivity.this)
                                .title(selectedSku.pSkuId).mode(11)
                                .subtitle(PremiumManager.isInAppPremium(selectedSku.pSkuId) ? "inapp" : "subs")
                                .payload("").traceRoute(traceRoute)
                                .build();
                        PremiumManager.getInstance().launchPurchase(params);
                        trackEvent("click", "vpb");
                    }
                }
            });
        } else if (id == R.id.enter_home) {
            trackEvent("click", "vhb");
            finish();
        }
    }

    public static SpannableString formatPrice(String price, int textSize, boolean isBold) {
        // Matches the first run of digits with an optional fractional part; a price with no digits
        // returns null.
        Pattern pattern = Pattern.compile("\\d+(\\.\\d+)?");
        Matcher matcher = pattern.matcher(price);
        boolean isFound = matcher.find();
        if (isFound) {
            String priceNumberString = matcher.group();
            if (TextUtils.isEmpty(priceNumberString)) {
                return null;
            }
            int numberStartIndex = price.indexOf(priceNumberString);
            int numberEndIndex = numberStartIndex + priceNumberString.length();
            SpannableString notHoldPrice = new SpannableString(price);
            int numberLength = priceNumberString.length();
            // Size cuts stack: one point when more than one non-number character is present, then
            // 3, 6 or 9 for numbers of 5, 6 or more characters, with the decimal point counted.
            if (price.length() - priceNumberString.length() > 1) {
                textSize -= 1;
            }
            if (numberLength == 5) {
                textSize -= 3;
            } else if (numberLength == 6) {
                textSize -= 6;
            } else if (numberLength > 6) {
                textSize -= 9;
            }
            int currencyLength = price.length() - numberLength;
            RelativeSizeSpan currencySpan = null;
            // When there are 3 or more non-number characters, a 70% span covers currencyLength
            // characters. It starts at 0, or right after the number when the number begins the
            // string.
            if (currencyLength >= 3) {
                int start = 0;
                if (numberStartIndex == 0) {
                    start = numberEndIndex;
                }
                int end = currencyLength + start;
                currencySpan = new RelativeSizeSpan(0.7f);
                notHoldPrice.setSpan(currencySpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Worked example: "US$12.99" at 28 finds "12.99" at 3–8. Three other characters drop
            // the size to 27 and a 5-character number drops it to 24. "US$" gets the 0.7 span, and
            // the number is 24 dip bold.
            AbsoluteSizeSpan pSizeSpan = new AbsoluteSizeSpan(textSize, true);
            notHoldPrice.setSpan(pSizeSpan, numberStartIndex, numberEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (isBold) {
                StyleSpan pBoldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
                notHoldPrice.setSpan(pBoldSpan, numberStartIndex, numberEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return notHoldPrice;
        }
        return null;
    }

    @Override
    public void onPremiumChanged(boolean success, boolean ismanual) {
        // Any successful premium change closes the page; the ismanual flag is not consulted.
        if (success) {
            finish();
        }
    }

    public void onBackPressed() {
        // Back is recorded as "vbk" after the default handling.
        super.onBackPressed();
        trackEvent("click", "vbk");
    }

    private void trackEvent(String action, String category) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("action", action);
            extra.put("category", category);
            // page_type "p2" marks pages with the SKU panel and "p1" those without.
            extra.put("page_type", hasSkuPanel ? "p2": "p1");
            StatisticsManager.getInstance().logEvent("psmk", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one poster page per bannerItems entry. Pages are plain views, added to the container
     * on instantiate and removed on destroy.
     */
    class PosterPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup parent, int position) {
            View view = LayoutInflater.from(PremiumSplashActivity.this)
                    .inflate(R.layout.fragment_premium_splash_poster, parent, false);
            TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
            TextView desTitleTv = (TextView) view.findViewById(R.id.des_title);
            TextView desMsgTv = (TextView) view.findViewById(R.id.des_msg);
            ImageView posterImg = (ImageView) view.findViewById(R.id.poster_img);
            PremiumBannerView.BannerItem bannerItem = bannerItems.get(position);
            titleTv.setText(bannerItem.titleRes);
            posterImg.setImageResource(bannerItem.imageRes);
            // The description title reuses the poster title string and may get a new-feature flag
            // appended.
            CharSequence desTitle = getResources().getString(bannerItem.titleRes);
            if (bannerItem.isNew) {
                // Three spaces are appended and the flag span covers only the last one, which
                // leaves two spaces between the title and the flag.
                String flag = "   ";
                SpannableString spanTitle = new SpannableString(desTitle + flag);
                NewFlagSpan flagSpan = new NewFlagSpan(PremiumSplashActivity.this, R.drawable.flag_new);
                spanTitle.setSpan(flagSpan, spanTitle.length() - 1, spanTitle.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                desTitle = spanTitle;
            }
            desTitleTv.setText(desTitle);
            // On small screens the description message is hidden entirely.
            if (DeviceUtil.isSmallScreen()) {
                desMsgTv.setVisibility(View.GONE);
            } else {
                desMsgTv.setText(bannerItem.descRes);
            }
            // hasSkuPanel is read as each page is built, and it then sets the description title's
            // top margin to 18 dp.
            if (hasSkuPanel) {
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) desTitleTv.getLayoutParams();
                lp.topMargin = DeviceUtil.dpToPx(18f);
            }
            parent.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return bannerItems.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check is enough because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }
    }

    /**
     * Ignores both arguments and reports every event as handled.
     */
    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }
}
