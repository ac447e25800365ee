/*
 * Renders tip cards from a TipCardData. If the card has alternate button text and the layout
 * offers an extra button, the primary button gets the alternate text and the extra button is bound
 * too, with optional decoration. Otherwise only the primary button is bound, with the card's
 * button text. Title, subtitle, summary and image follow. An icon is bound from the adapter's icon
 * state when the layout has one.
 */
package controlfile;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.biz.cards.cardfactory.CardAdapter;

public class TipCardRenderer implements CardRenderer {

  private com.manager.explorer.biz.cards.cardfactory.CardHost host;
  private String layoutKey = "";

  @Override
  public void setHost(com.manager.explorer.biz.cards.cardfactory.CardHost host) {
    this.host = host;
  }

  public TipCardRenderer(String key) {
    this.layoutKey = key;
  }

  @Override
  public View createView(ViewGroup parent, Context context) {
    int layoutId = com.manager.explorer.biz.cards.cardfactory.CardViewHelper.getLayoutId(this.layoutKey);
    return LayoutInflater.from(context).inflate(layoutId, parent, false);
  }

  @Override
  public void bindView(View v, CmsCardData data, Context context, final int pos, final RecyclerView.Adapter adapter) {
    if (data instanceof TipCardData) {
      try {
        TipCardData card = (TipCardData) data;
        String title = card.getAltButton();
        String url = card.getButton();
        if (!TextUtils.isEmpty(title) && com.manager.explorer.biz.cards.cardfactory.CardViewHelper.hasExtraButton(this.layoutKey)) {
          com.manager.explorer.biz.cards.cardfactory.CardViewHelper.bindButton(v, data, host, title, layoutKey);
          com.manager.explorer.biz.cards.cardfactory.CardViewHelper.bindExtraButton(v, data, host, layoutKey);
          // Whether to decorate is decided per card id, and decoration applies only when the
          // button view is a TextView.
          if (com.manager.explorer.biz.cards.cardfactory.CardViewHelper.shouldDecorateButton(data.getCardId())) {
            View buttonView = v.findViewById(R.id.btn);
            if (buttonView instanceof TextView) {
              TextView textView = (TextView) buttonView;
              // The context is cast to Activity here, so this path expects an Activity. With any
              // other context the exception is caught below, and the text, image and icon steps
              // are skipped.
              com.manager.explorer.biz.cards.cardfactory.CardViewHelper.decorateButton((Activity) context, textView);
            }
          }
        } else {
          com.manager.explorer.biz.cards.cardfactory.CardViewHelper.bindButton(v, data, host, url, layoutKey);
        }
        com.manager.explorer.biz.cards.cardfactory.CardViewHelper.setTitle(v, card.getTitle());
        com.manager.explorer.biz.cards.cardfactory.CardViewHelper.setSubtitle(v, card.getSubtitle());
        com.manager.explorer.biz.cards.cardfactory.CardViewHelper.setSummary(v, card.getSummary());
        com.manager.explorer.biz.cards.cardfactory.CardViewHelper.setImage(v, card.getImageUrl());

        // Layouts without R.id.icon, or adapters other than CardAdapter, leave the icon untouched.
        // Otherwise the card's style is passed along with the adapter's icon type and state.
        ImageView iconView = (ImageView) v.findViewById(R.id.icon);

        if (iconView != null) {
          if (adapter instanceof CardAdapter) {
            CardAdapter cardAdapter = (CardAdapter) adapter;
            com.manager.explorer.biz.cards.cardfactory.CardViewHelper.bindIcon(iconView, cardAdapter.getIconType(), cardAdapter.getIconState(), data.getStyle());
          }
        }

      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public String getType() {
    return "tip";
  }
}
