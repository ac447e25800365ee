/*
 * Contract for card renderers: createView inflates a card view, bindView fills it from card data,
 * and getType names the card type handled.
 */
package controlfile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public interface CardRenderer {

  View createView(ViewGroup parent, Context context);

  String getType();

  void bindView(View view, CmsCardData cmsCardData, Context context, int pos, RecyclerView.Adapter adapter);

  void setHost(com.manager.explorer.biz.cards.cardfactory.CardHost host);
}
