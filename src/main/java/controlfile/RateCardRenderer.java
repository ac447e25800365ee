/*
 * Renders the rate card with a fixed layout, ignoring the key when inflating, and binds only its
 * button.
 */
package controlfile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvatra.exfile.explorer.exmanager.R;

public class RateCardRenderer implements CardRenderer {

  private com.manager.explorer.biz.cards.cardfactory.CardHost host;
  private String layoutKey = "";

  @Override
  public void setHost(com.manager.explorer.biz.cards.cardfactory.CardHost host) {
    this.host = host;
  }

  public RateCardRenderer(String key) {
    this.layoutKey = key;
  }

  @Override
  public View createView(ViewGroup parent, Context context) {
    int layoutId = R.layout.card_style_rate;
    return LayoutInflater.from(context).inflate(layoutId, parent, false);
  }

  @Override
  public void bindView(View v, CmsCardData data, Context context, final int pos, final RecyclerView.Adapter adapter) {
    // Accepts any data type and passes no button text. There is no try block here, unlike the
    // other renderers, so an exception reaches the caller.
    com.manager.explorer.biz.cards.cardfactory.CardViewHelper.bindButton(v, data, host, null, layoutKey);
  }

  @Override
  public String getType() {
    return "rate";
  }
}
