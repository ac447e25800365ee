/*
 * Shows one page of the remote cards as a list of messages. loadData names the page and registers
 * with CardManager, optionally showing the cards it already holds; onCardsLoaded then replaces the
 * rows whenever that page arrives and asks the listener to update its empty state. release
 * unregisters from CardManager and drops the listener.
 */
package com.manager.explorer.pop.app.messagebox;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.manager.explorer.biz.cards.cardfactory.CardManager;
import com.velvatra.exfile.explorer.exmanager.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of the message box: the cards of one page of the remote card config, each with its
 * title and text; tapping one opens its link.
 */
public class MessageBoxAdapter extends RecyclerView.Adapter<MessageBoxAdapter.MessageHolder>
        implements CardManager.Listener {

    public interface Listener {
        void updateEmptyState();
    }

    private final Context context;
    private final List<JSONObject> messages = new ArrayList<JSONObject>();
    private Listener listener;
    private String page;

    public MessageBoxAdapter(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Follows the page's cards from now on; showCached puts the cards it already has on the list
     * at once.
     */
    public void loadData(String page, boolean showCached) {
        this.page = page;
        CardManager.getInstance().addListener(this);
        // Without showCached the cached cards are not shown and the list stays as it is until
        // CardManager delivers the page.
        List<JSONObject> cached = CardManager.getInstance().getCards(page);
        if (showCached && cached != null) {
            onCardsLoaded(page, cached);
        }
    }

    @Override
    public void onCardsLoaded(String page, List<JSONObject> cards) {
        // Calls for another page are skipped, and so is each call before loadData sets a page,
        // since this.page is then null.
        if (!page.equals(this.page)) {
            return;
        }
        // The rows are replaced, not appended, so a repeated delivery of the same page does not
        // duplicate messages.
        messages.clear();
        messages.addAll(cards);
        notifyDataSetChanged();
        // The listener runs after the notify, when getItemCount already gives the new size.
        if (listener != null) {
            listener.updateEmptyState();
        }
    }

    public void release() {
        CardManager.getInstance().removeListener(this);
        listener = null;
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(context).inflate(R.layout.message_box_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        JSONObject message = messages.get(position);
        holder.title.setText(message.optString("title"));
        holder.message.setText(message.optString("message"));
        // optString gives an empty string for a missing url, so such a row gets no click.
        final String url = message.optString("url");
        // Setting null on rows without a link clears the click listener a recycled row may still
        // carry from another message.
        holder.itemView.setOnClickListener(TextUtils.isEmpty(url) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A message's page opens in the message box's web page, with its bridge.
                context.startActivity(new Intent(context, WebActivity.class).putExtra("url", url));
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView message;

        MessageHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.message_box_item_title);
            message = (TextView) itemView.findViewById(R.id.message_box_item_message);
        }
    }
}
