/*
 * Renders share cards from a ShareCardData, binding button, summary and image. When the card is
 * shown by a CleanerResultAdapter, the summary is treated as a format string.
 */
package controlfile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.manager.fs.util.FileSizeFormatter;

public class ShareCardRenderer implements CardRenderer {

  private com.manager.explorer.biz.cards.cardfactory.CardHost host;
  private String layoutKey = "";

  @Override
  public void setHost(com.manager.explorer.biz.cards.cardfactory.CardHost host) {
    this.host = host;
  }

  public ShareCardRenderer(String key) {
    this.layoutKey = key;
  }

  @Override
  public View createView(ViewGroup parent, Context context) {
    int layoutId = com.manager.explorer.biz.cards.cardfactory.CardViewHelper.getLayoutId(layoutKey);
    return LayoutInflater.from(context).inflate(layoutId, parent, false);
  }

  @Override
  public void bindView(View v, CmsCardData data, Context context, final int pos, final RecyclerView.Adapter adapter) {
    if (data instanceof ShareCardData) {
      try {
        ShareCardData card = (ShareCardData) data;
        String url = card.getButton();
        com.manager.explorer.biz.cards.cardfactory.CardViewHelper.bindButton(v, data, host, url, layoutKey);
        //文本动态生成
        String text = card.getSummary();
        if (adapter instanceof com.manager.explorer.pop.app.cleaner.CleanerResultAdapter) {
          // The summary's format specifier receives the adapter's cleaned size as formatted text.
          // For example, "Freed %s" with a size formatted as "12 MB" shows "Freed 12 MB". With
          // other adapters the summary is shown as it is.
          text = String.format(text, FileSizeFormatter.formatSize(((com.manager.explorer.pop.app.cleaner.CleanerResultAdapter) adapter).getCleanedSize()));
        }

        com.manager.explorer.biz.cards.cardfactory.CardViewHelper.setSummary(v, text);

        com.manager.explorer.biz.cards.cardfactory.CardViewHelper.setImage(v, card.getImageUrl());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public String getType() {
    return "share";
  }
}
