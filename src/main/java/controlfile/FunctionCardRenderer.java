/*
 * Renders function cards. The view comes from the layout that CardViewHelper maps to the
 * construction key. bindView fills button, title, summary and image from a FunctionCardData, using
 * the host set through setHost.
 */
package controlfile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FunctionCardRenderer implements CardRenderer {

  /**
   * Protected, so subclasses can read the host given to setHost.
   */
  protected com.manager.explorer.biz.cards.cardfactory.CardHost host;
  private String layoutKey;

  @Override
  public void setHost(com.manager.explorer.biz.cards.cardfactory.CardHost host) {
    this.host = host;
  }

  public FunctionCardRenderer(String key) {
    this.layoutKey = key;
  }

  @Override
  public View createView(ViewGroup parent, Context context) {
    int layoutId = com.manager.explorer.biz.cards.cardfactory.CardViewHelper.getLayoutId(layoutKey);
    return LayoutInflater.from(context).inflate(layoutId, parent, false);
  }

  @Override
  public void bindView(View v, CmsCardData data, Context context, final int pos, final RecyclerView.Adapter adapter) {
    // Data of other types is ignored. An exception during binding is printed, and the fields after
    // the failing call stay unset.
    if (data instanceof FunctionCardData) {
      try {
        FunctionCardData card = (FunctionCardData) data;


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
    return "function";
  }
}
