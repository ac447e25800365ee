package com.manager.explorer.biz.cards.cardfactory;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import controlfile.CardRenderer;
import controlfile.CmsCardData;

/**
 * A list of data items with the cards of a feed mixed in: a card with seq n stands at row n, or at
 * the end when the list is shorter. updateData rebuilds the rows after the items or cards change.
 */
public abstract class CardAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CardHost {
    protected final Context context;
    /**
     * The rows: data items and cards in list order.
     */
    protected final List<Object> dataItems = new ArrayList<Object>();
    private final List<CmsCardData> cards = new ArrayList<CmsCardData>();
    /**
     * The renderer of each card view type this list made holders for.
     */
    private final Map<Integer, CardRenderer> renderers = new HashMap<Integer, CardRenderer>();
    /**
     * Icon kind and state shown on tip cards; subclasses set them for their page.
     */
    protected int iconType;
    protected int iconState;

    public CardAdapter(Context context) {
        this.context = context;
    }

    public abstract List<T> getItems();

    public abstract RecyclerView.ViewHolder newCardHolder(View contentView, String type);

    /**
     * True when the list starts with a row that is not a data item, such as an ad.
     */
    public abstract boolean hasHeaderItem();

    public void refresh() {
        updateData();
        notifyDataSetChanged();
    }

    public void setCards(List<CmsCardData> cards) {
        this.cards.clear();
        if (cards != null) {
            this.cards.addAll(cards);
        }
        updateData();
    }

    public void updateData() {
        dataItems.clear();
        List<T> items = getItems();
        if (items != null) {
            dataItems.addAll(items);
        }
        for (CmsCardData card : cards) {
            if (CardFactory.getInstance().getViewType(card.getType()) == CardFactory.NO_CARD) {
                continue;
            }
            int pos = Math.max(0, Math.min(card.getSeq(), dataItems.size()));
            dataItems.add(pos, card);
        }
    }

    public int getDataCount() {
        return dataItems.size();
    }

    /**
     * The row at a position, or null past the rows.
     */
    public Object getItem(int position) {
        return position >= 0 && position < dataItems.size() ? dataItems.get(position) : null;
    }

    /**
     * The view type of the card at a position, or CardFactory.NO_CARD for other rows.
     */
    public int getCardViewType(int position) {
        Object item = getItem(position);
        if (item instanceof CmsCardData) {
            return CardFactory.getInstance().getViewType(((CmsCardData) item).getType());
        }
        return CardFactory.NO_CARD;
    }

    public RecyclerView.ViewHolder createCardHolder(ViewGroup parent, int viewType) {
        CardRenderer renderer = CardFactory.getInstance().getCard(viewType);
        if (renderer == null) {
            return null;
        }
        renderer.setHost(this);
        renderers.put(viewType, renderer);
        View view = renderer.createView(parent, context);
        return newCardHolder(view, renderer.getType());
    }

    /**
     * Fills a card row; false when the row holds no card this list can draw.
     */
    public boolean bindCardHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);
        if (!(item instanceof CmsCardData)) {
            return false;
        }
        CardRenderer renderer = renderers.get(getCardViewType(position));
        if (renderer == null) {
            return false;
        }
        renderer.bindView(holder.itemView, (CmsCardData) item, context, position, this);
        return true;
    }

    public int getIconType() {
        return iconType;
    }

    public int getIconState() {
        return iconState;
    }

    /**
     * Drops the cards and rows; the list shows nothing after it.
     */
    public void destroy() {
        cards.clear();
        dataItems.clear();
        renderers.clear();
    }

    /**
     * Opens what the card leads to: a web address in the browser, a path ("page@" in front or
     * not) in the main window.
     */
    @Override
    public void onCardAction(CmsCardData card, String action) {
        CardFeedManager.getInstance().markActed(card);
        card.setRead(true);
        StatisticsManager.getInstance().logEvent("card_click", card.getCardId());
        if (TextUtils.isEmpty(action)) {
            return;
        }
        String target = action.startsWith("page@") ? action.substring("page@".length()) : action;
        if (target.startsWith("http://") || target.startsWith("https://")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if (FileExplorerActivity.getInstance() != null) {
            FileExplorerActivity.getInstance().openPath(target);
        }
    }

    @Override
    public void onCardClose(CmsCardData card) {
        StatisticsManager.getInstance().logEvent("card_close", card.getCardId());
        CardFeedManager.getInstance().dismiss(card);
    }
}
