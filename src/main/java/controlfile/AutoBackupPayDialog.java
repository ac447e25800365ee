/*
 * Shows a paywall dialog for automatic backup that offers either a subscription or a one-time
 * in-app purchase. setData must be called before the dialog is first shown, because onCreate reads
 * the product fields once to build the price, sale line and tips. show skips display entirely when
 * a one-time premium is already owned. The pay button launches a purchase in mode 17 for whichever
 * product is set. The "more features" link opens the full premium screen instead. Showing the
 * dialog and clicking pay are logged under "abp_mk" together with the page type.
 */
package controlfile;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.app.premium.InAppSkuProduct;
import com.manager.explorer.pop.app.premium.PremiumSkuProduct;
import com.manager.explorer.pop.app.premium.newui.NewPremiumActivity;
import com.manager.explorer.pop.app.premium.newui.PremiumPayButton;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.statistics.TraceRoute;
import com.manager.explorer.ui.dialog.BaseDialog;

import org.json.JSONObject;

public class AutoBackupPayDialog extends BaseDialog implements View.OnClickListener {

    /**
     * These fields are filled only by setData, according to the object's runtime type. Both can
     * end up set if setData is called twice with different kinds.
     */
    private PremiumSkuProduct.PremiumSku subscription = null;
    private InAppSkuProduct.InAppSku inAppProduct = null;

    private PremiumPayButton payButton;
    private Activity activity;
    private TraceRoute traceRoute;
    private int pageType;
    private String productId;

    public AutoBackupPayDialog(Activity context, TraceRoute route, int p) {
        super(context);
        this.activity = context;
        this.traceRoute = route;
        this.pageType = p;
    }

    @Override
    public void show() {
        // Returning before super.show means onCreate never runs, so neither the show event nor the
        // page trace is reported.
        if (PremiumManager.getInstance().isPremiumOneTime()) {
            return;
        }
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_autobackup_pay);

        TextView moreFeaturesView = findViewById(R.id.tv_more_features);
        // The underline flag is OR-ed onto the existing paint flags, which keeps antialiasing and
        // any other flags already set.
        int flags = moreFeaturesView.getPaint().getFlags();
        moreFeaturesView.getPaint().setFlags(flags | Paint.UNDERLINE_TEXT_FLAG);
        moreFeaturesView.setOnClickListener(this);

        TextView tipsView = findViewById(R.id.tv_tips);
        payButton = findViewById(R.id.tv_pay);
        payButton.setOnClickListener(this);


        TextView saleView = findViewById(R.id.tv_one_time_sale);
        // An in-app product swaps the "more features" link for a sale line and hides the renewal
        // tips, which do not apply to a one-time purchase.
        if (inAppProduct != null) {
            saleView.setVisibility(View.VISIBLE);
            moreFeaturesView.setVisibility(View.GONE);

            saleView.setText(formatSalePrice(inAppProduct.originalPrice, inAppProduct.salePrice));
            payButton.setText(inAppProduct.getPriceText());
            tipsView.setVisibility(View.GONE);
            productId = inAppProduct.skuId;
        } else {
            saleView.setVisibility(View.GONE);
            moreFeaturesView.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.VISIBLE);
        }

        // This check runs after the in-app branch, so if both products are set, the subscription's
        // price text and skuId win. The sale line from above stays visible.
        if (subscription != null) {
            payButton.setText(subscription.getPriceText());
            // A period of exactly "1" selects the monthly renewal text; any other value, including
            // null, selects the yearly one.
            String tips = getContext().getString(TextUtils.equals(subscription.period,
                    "1") ? R.string.auto_renewing_with_price_m : R.string.auto_renewing_with_price_y,
                    subscription.price);
            tipsView.setText(tips);
            productId = subscription.skuId;
        }

        TextView textView = findViewById(R.id.tv_msg);
        textView.setText(getString(R.string.auto_backup_pay_dialog_msg) + " : \n" + getString(R.string.auto_backup_desc));

        findViewById(R.id.close).setOnClickListener(this);

        trackEvent("show");
        // productId is still null here when setData supplied neither product type.
        PremiumLauncher.reportPageTrace(traceRoute, null, productId);
    }

    /**
     * The second argument fills the amazing_price format, and the first is appended in parentheses
     * and then greyed and struck through. For example, "Sale : P(Q)" gets both spans on "(Q)",
     * which run to the end of the text.
     */
    private SpannableString formatSalePrice(String percentage, String price) {
        String saleText = getString(R.string.auto_backup_pay_dialog_sale_msg) + " : "
                + String.format(getString(R.string.amazing_price), price);
        String percentText = "(" + percentage + ")";
        String fompatSalePrice = saleText + percentText;
        SpannableString spannableString = new SpannableString(fompatSalePrice);
        spannableString.setSpan(new ForegroundColorSpan(0x4d000000),
                fompatSalePrice.indexOf(percentText),
                fompatSalePrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StrikethroughSpan(),
                fompatSalePrice.indexOf(percentText),
                fompatSalePrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    public void setData(Object object) {
        // Objects of any other type, and null, are ignored and leave both fields unchanged.
        if (object instanceof PremiumSkuProduct.PremiumSku) {
            this.subscription = (PremiumSkuProduct.PremiumSku) object;
        } else if (object instanceof InAppSkuProduct.InAppSku) {
            this.inAppProduct = (InAppSkuProduct.InAppSku) object;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_more_features:
                dismiss();
                NewPremiumActivity.start(getContext(), 17, "", traceRoute);
                break;
            case R.id.tv_pay:
                // Pay does nothing when no product was set, so no purchase is launched and no
                // click is logged.
                if (subscription != null || inAppProduct != null) {
                    LaunchParams.Builder builder = LaunchParams.builder()
                            .activity(activity)
                            .mode(17)
                            .traceRoute(traceRoute);
                    if (subscription != null) {
                        builder.title(subscription.skuId);
                        // A subscription already held is replaced by the new one.
                        if (!TextUtils.isEmpty(AppSettings.getInstance().getPremiumSku())) {
                            builder.productId(AppSettings.getInstance().getPremiumSku(), 1);
                        }
                    } else if (inAppProduct != null) {
                        builder.title(inAppProduct.skuId);
                    }

                    // The dialog stays open after launching the purchase. Only the close button or
                    // the more-features link dismisses it.
                    PremiumManager.getInstance().launchPurchase(builder.build());
                    trackEvent("click");
                }
                break;
            case R.id.close:
                dismiss();
                break;
        }
    }

    private void trackEvent(String action) {
        // Any JSON or logging exception is swallowed, so analytics can never break the dialog.
        try {
            JSONObject object = new JSONObject();
            object.put("action", action);
            object.put("page_type", pageType);
            StatisticsManager.getInstance().logEvent("abp_mk", object);
        } catch (Exception e) {

        }
    }
}
