/*
 * Renders recommendation cards from a RecommendCardData. The "s03" layout key switches to
 * recommend-specific button, title and image bindings. When the card names a package, the button
 * label depends on whether that app is installed.
 */
package controlfile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.manager.explorer.pop.utils.AppInstallChecker;
import com.velvatra.exfile.explorer.exmanager.R;

public class RecommendCardRenderer implements CardRenderer {


  private com.manager.explorer.biz.cards.cardfactory.CardHost host;
  /**
   * Compared with "s03" in bindView, so it must not be null.
   */
  private String layoutKey = "";

  @Override
  public void setHost(com.manager.explorer.biz.cards.cardfactory.CardHost host) {
    this.host = host;
  }

  public RecommendCardRenderer(String key) {
    this.layoutKey = key;
  }

  @Override
  public View createView(ViewGroup parent, Context context) {
    int layoutId;
    layoutId = com.manager.explorer.biz.cards.cardfactory.CardViewHelper.getLayoutId(this.layoutKey);
    return LayoutInflater.from(context).inflate(layoutId, parent, false);
  }

  @Override
  public void bindView(View v, CmsCardData data, Context context, final int pos, final RecyclerView.Adapter adapter) {
    if (data instanceof RecommendCardData) {
      try {
        RecommendCardData card = (RecommendCardData) data;
        String url = card.getButton();
        String appPackageName = card.getPackageName();

        // Without a package name, the card's own button text is used.
        if (TextUtils.isEmpty(appPackageName)) {
          com.manager.explorer.biz.cards.cardfactory.CardViewHelper.bindButton(v, data, host, url, layoutKey);
        } else {
          // installed apps get an "open" button, others an "install" one
          if (AppInstallChecker.isInstalled(appPackageName) ) {
            url = context.getString(R.string.action_open);
          } else {
            url = context.getString(R.string.button_install);
          }

          // s03 binds through bindRecommendButton, which receives the card rather than the label
          // chosen above.
          if (layoutKey.equals("s03")) {
            com.manager.explorer.biz.cards.cardfactory.CardViewHelper.bindRecommendButton(context, v, data, card, host, layoutKey);
          } else {
            com.manager.explorer.biz.cards.cardfactory.CardViewHelper.bindButton(v, data, host, url, layoutKey);
          }
        }

        String text = card.getTitle();

        if (layoutKey.equals("s03")) {
          // s03 shows the title together with the card's title extra.
          com.manager.explorer.biz.cards.cardfactory.CardViewHelper.setRecommendTitle(v, text, card.getTitleExtra());
        } else {
          com.manager.explorer.biz.cards.cardfactory.CardViewHelper.setTitle(v, text);
        }
        com.manager.explorer.biz.cards.cardfactory.CardViewHelper.setSubtitle(v, card.getSubtitle());
        com.manager.explorer.biz.cards.cardfactory.CardViewHelper.setSummary(v, card.getSummary());
        String imageUrl = card.getImageUrl();
        if (layoutKey.equals("s03")) {
          // s03 also passes the adapter along with the image URL.
          com.manager.explorer.biz.cards.cardfactory.CardViewHelper.setRecommendImage(v, imageUrl, adapter);
        } else {
          com.manager.explorer.biz.cards.cardfactory.CardViewHelper.setImage(v, imageUrl);
        }
      } catch (Exception e) {
        // The exception is printed, and the bindings after the failing call are skipped.
        e.printStackTrace();
      }
    }
  }

  @Override
  public String getType() {
    return "recommend";
  }
}
