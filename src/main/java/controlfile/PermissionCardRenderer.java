/*
 * Renders permission cards from the layout mapped to the construction key. The button, title,
 * summary and image come from a PermissionCardData, and the button binding uses the host set
 * through setHost.
 */
package controlfile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PermissionCardRenderer implements CardRenderer {

  private com.manager.explorer.biz.cards.cardfactory.CardHost host;
  /**
   * Chooses both the inflated layout and how CardViewHelper binds the button.
   */
  private String layoutKey = "";

  @Override
  public void setHost(com.manager.explorer.biz.cards.cardfactory.CardHost host) {
    this.host = host;
  }

  public PermissionCardRenderer(String key) {
    this.layoutKey = key;
  }

  @Override
  public View createView(ViewGroup parent, Context context) {
    int layoutId = com.manager.explorer.biz.cards.cardfactory.CardViewHelper.getLayoutId(this.layoutKey);
    return LayoutInflater.from(context).inflate(layoutId, parent, false);
  }

  @Override
  public void bindView(View v, CmsCardData data, Context context, final int pos, final RecyclerView.Adapter adapter) {
    // Data of other types leaves the view unbound. Exceptions are printed, so fields bound before
    // the failure remain set.
    if (data instanceof PermissionCardData) {
      try {
        PermissionCardData card = (PermissionCardData) data;
        String url = card.getButton();
        com.manager.explorer.biz.cards.cardfactory.CardViewHelper.bindButton(v, data, host, url, layoutKey);
        com.manager.explorer.biz.cards.cardfactory.CardViewHelper.setTitle(v, card.getTitle());
        com.manager.explorer.biz.cards.cardfactory.CardViewHelper.setSummary(v, card.getSummary());
        com.manager.explorer.biz.cards.cardfactory.CardViewHelper.setImage(v, card.getImageUrl());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public String getType() {
    return "permission";
  }
}
