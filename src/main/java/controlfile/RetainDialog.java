/*
 * Shows a retention offer for a single subscription. setSubscription must be called before show:
 * without it, show returns silently, and onCreate reads the subscription's period and price.
 * setActivity supplies the activity used to launch the purchase. While attached to a window, the
 * dialog listens for premium changes and closes itself once premium becomes active. Both the close
 * button and the back key notify the BackListener, and each action is logged under "retaid".
 */
package controlfile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.app.premium.PremiumSkuProduct;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.statistics.TraceRoute;
import com.manager.explorer.ui.dialog.BaseDialog;

import org.json.JSONObject;

public class RetainDialog extends BaseDialog implements View.OnClickListener, DataChangeListener {

    private Activity activity;
    private TraceRoute traceRoute = TraceRoute.create("retainDialog");
    private PremiumSkuProduct.PremiumSku subscription;

    private BackListener backListener;

    public RetainDialog(Context activity) {
        super(activity);
    }

    public interface BackListener {
        void onBack();
    }

    @Override
    public void show() {
        // Without a subscription nothing is shown and no page trace is reported.
        if (subscription == null) {
            return;
        }
        super.show();
        PremiumLauncher.reportPageTrace(traceRoute, null, subscription.skuId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_premium_retain);


        findViewById(R.id.action_pay).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);

        TextView tipsView = findViewById(R.id.tv_tips);
        // A period of "1" selects the monthly renewal text; any other value selects the yearly
        // one.
        String tips = getContext().getString(TextUtils.equals(subscription.period,
                "1") ? R.string.auto_renewing_with_price_m : R.string.auto_renewing_with_price_y,
                subscription.price);
        tipsView.setText(tips);
        trackEvent("show");

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with detaching, so the manager only holds this dialog while it is
        // on a window.
        PremiumManager.getInstance().addPurchaseListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        PremiumManager.getInstance().removePurchaseListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_pay:
                PremiumManager.getInstance().launchPurchase(LaunchParams.builder()
                        .activity(activity)
                        .title(subscription.skuId)
                        .subtitle(PremiumManager.isInAppPremium(subscription.skuId) ? "inapp" : "subs")
                        .mode(18)
                        .payload("")
                        .traceRoute(traceRoute)
                        .build());
                // Pay does not dismiss the dialog. If the purchase succeeds, onPremiumChanged
                // closes it.
                trackEvent("click_pay");
                break;
            case R.id.close:
                trackEvent("close");
                dismiss();
                if (backListener != null) {
                    backListener.onBack();
                }
                break;
        }
    }

    private void trackEvent(String action) {
        try {
            JSONObject object = new JSONObject();
            object.put("action", action);
            StatisticsManager.getInstance().logEvent("retaid", object);
        } catch (Exception e) {

        }
    }

    public void setSubscription(PremiumSkuProduct.PremiumSku subscription) {
        this.subscription = subscription;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    @Override
    public void onBackPressed() {
        // The superclass handles back first, then the event is logged and the listener notified,
        // just as the close button does.
        super.onBackPressed();
        trackEvent("back");
        if (backListener != null) {
            backListener.onBack();
        }
    }

    @Override
    public void onPremiumChanged(boolean isPremium, boolean isV2Premium) {
        // The isShowing check avoids dismissing a dialog that is not on screen. The second flag is
        // ignored.
        if (isPremium && isShowing()) {
            dismiss();
        }
    }
}
