/*
 * Fills the premium holder's page once its view exists: it asks controlfile.PremiumManager whether
 * premium is one-time, labels the state accordingly, lists six fixed features through
 * PremiumFeaturesAdapter, and shows the upgrade link only to subscribers. A tap on that link calls
 * setupViews on the host NewPremiumActivity.
 */
package com.manager.explorer.pop.app.premium.newui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.PremiumManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The premium screen of a user who already has premium: the kind of premium held, the features
 * it includes, and (for a subscriber) the way to the upgrade page.
 */
public class PremiumPageFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_premium_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Read once when the view is created, so the page does not change if the premium kind
        // changes while it is open.
        boolean oneTime = PremiumManager.getInstance().isPremiumOneTime();
        TextView state = view.findViewById(R.id.tv_premium_state);
        state.setText(oneTime ? R.string.premium_state_one_time : R.string.premium_state_subscribed);

        List<PremiumBannerView.BannerItem> items = new ArrayList<>();
        // Both premium kinds get the same six features in this fixed order; only the state text
        // and the upgrade link depend on oneTime.
        items.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_autobackup, R.string.title_autoback, R.string.msg_autoback));
        items.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_smb2, R.string.title_smb, R.string.msg_smb));
        items.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_hidefile, R.string.title_systemhidefile, R.string.msg_systemhidefile));
        items.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_noad, R.string.title_noad, R.string.msg_noad));
        items.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_theme, R.string.title_freetheme, R.string.msg_freetheme));
        items.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_editor, R.string.title_noteeditor, R.string.msg_noteeditor));
        RecyclerView features = view.findViewById(R.id.rv_features);
        // Without a layout manager the RecyclerView would show no rows.
        features.setLayoutManager(new LinearLayoutManager(getContext()));
        features.setAdapter(new PremiumFeaturesAdapter(items));

        // One-time premium has nothing left to buy, so only subscribers get the upgrade page.
        View upgrade = view.findViewById(R.id.tv_upgrade);
        upgrade.setVisibility(oneTime ? View.GONE : View.VISIBLE);
        // The listener is set even when the link is hidden; a gone view receives no taps.
        upgrade.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Checking the id and the host type keeps the cast from failing when the fragment sits in
        // another activity; in that case the tap does nothing.
        if (v.getId() == R.id.tv_upgrade && getActivity() instanceof NewPremiumActivity) {
            ((NewPremiumActivity) getActivity()).setupViews();
        }
    }
}
