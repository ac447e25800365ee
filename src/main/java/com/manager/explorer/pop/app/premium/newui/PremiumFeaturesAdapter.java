/*
 * Binds a fixed list of feature items to premium_feature_item rows: the icon, the title (with a
 * trailing "new" flag span for new items) and the description, with the whole row drawn at full or
 * half opacity.
 */
package com.manager.explorer.pop.app.premium.newui;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.NewFlagSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of premium features under the purchase area: icon, title and description of each.
 * A feature not included in this tier (not highlighted) is shown dimmed.
 */
public class PremiumFeaturesAdapter extends RecyclerView.Adapter<PremiumFeaturesAdapter.Holder> {
    private final List<PremiumBannerView.BannerItem> items = new ArrayList<>();

    public PremiumFeaturesAdapter(List<PremiumBannerView.BannerItem> items) {
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // are not seen here.
        this.items.addAll(items);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.premium_feature_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        PremiumBannerView.BannerItem item = items.get(position);
        holder.icon.setImageResource(item.imageRes);
        CharSequence title = holder.itemView.getResources().getString(item.titleRes);
        if (item.isNew) {
            // As in the banner: the last of three spaces becomes the "new" flag.
            SpannableString span = new SpannableString(title + "   ");
            // Example: a 10-character title becomes 13 characters, and the span covers index 12 to
            // 13, which is the last space.
            span.setSpan(new NewFlagSpan(holder.itemView.getContext(), R.drawable.flag_new), span.length() - 1,
                    span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            title = span;
        }
        holder.title.setText(title);
        holder.desc.setText(item.descRes);
        // Rows that are not highlighted are drawn at alpha 0.5; alpha is set on every bind, so a
        // recycled row never keeps the previous item's value.
        holder.itemView.setAlpha(item.highlighted ? 1f : 0.5f);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView desc;

        Holder(View itemView) {
            super(itemView);
            // The views are looked up once for each created row and reused on every rebind.
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            desc = itemView.findViewById(R.id.description);
        }
    }
}
