/*
 * Builds the subscriber's change page: it shows the held sku from AppSettings, collects the
 * offer's plus and pro skus that are neither in-app nor the held one, and hands them to
 * PremiumSkusView. The view reports selections back through onSkuSelected, which relabels the pay
 * button, and onClick buys the selected sku through the host NewPremiumActivity.
 */
package com.manager.explorer.pop.app.premium.newui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.app.premium.PremiumManager;
import com.manager.explorer.pop.app.premium.PremiumSkuProduct;
import com.manager.explorer.pop.app.premium.PremiumSkuProduct.PremiumSku;

import controlfile.CmsResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The upgrade page of a subscriber: the current subscription and the other subscriptions it can
 * be changed to. Paying changes the subscription (NewPremiumActivity.purchase with changeSub).
 */
public class PremiumDetailFragment extends Fragment implements View.OnClickListener, PremiumSkusView.SkuSelectionListener {
    private PremiumSkusView skusView;
    private PremiumPayButton payButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_premium_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        String current = AppSettings.getInstance().getPremiumSku();
        TextView currentView = view.findViewById(R.id.tv_current_sku);
        // A null or empty held sku is passed into the formatted text as an empty string.
        currentView.setText(getString(R.string.premium_current_sku, TextUtils.isEmpty(current) ? "" : current));

        skusView = view.findViewById(R.id.premium_skus);
        payButton = view.findViewById(R.id.action_pay);
        payButton.setOnClickListener(this);

        // Every subscription of the offer except the one held now; one-time skus are not a change.
        List<PremiumSku> skus = new ArrayList<>();
        // getBillingState may return null when there is no offer; then the instanceof check fails,
        // the list stays empty and the pay button is hidden.
        CmsResult state = PremiumManager.getInstance().getBillingState();
        if (state instanceof PremiumSkuProduct) {
            PremiumSkuProduct product = (PremiumSkuProduct) state;
            // Plus skus come before pro skus, and a sku listed in both tiers is added once for
            // each tier.
            List<PremiumSku> all = new ArrayList<>(product.plusSkus);
            all.addAll(product.proSkus);
            for (PremiumSku sku : all) {
                if (!controlfile.PremiumManager.isInAppPremium(sku.skuId) && !TextUtils.equals(sku.skuId, current)) {
                    skus.add(sku);
                }
            }
        }
        // payButton is assigned above, before the listener is set, because onSkuSelected writes to
        // it.
        skusView.setListener(this);
        skusView.setSkus(skus, false);
        payButton.setVisibility(skus.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Nothing happens when no sku is selected or when the host is not NewPremiumActivity.
        PremiumSku sku = skusView.getSelectedSku();
        if (v == payButton && sku != null && getActivity() instanceof NewPremiumActivity) {
            ((NewPremiumActivity) getActivity()).purchase(sku, true);
        }
    }

    @Override
    public void onSkuSelected(PremiumSku sku) {
        payButton.setText(sku.getButtonText());
    }
}
