/*
 * RecyclerView adapter for log entries that mixes cards from CardFactory, entry rows chosen by
 * each entry's type, and a trailing footer. getItemViewType picks 100 for the footer, then any
 * card type, then the entry's own type. onCreateViewHolder and onBindViewHolder branch on that
 * same value. Card holders are cached per type and guarded against rebinding the same position.
 * refresh is forwarded to an outer adapter registered with setAdapter.
 */
package controlfile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.manager.explorer.biz.cards.cardfactory.CardFactory;
import com.manager.explorer.pop.app.log.LogEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogCardAdapter extends com.manager.explorer.biz.cards.cardfactory.CardAdapter<LogEntry> {
    private Context context;
    private List<LogEntry> items;
    private RecyclerView.Adapter adapter;
    /**
     * Set to true in the constructor and never changed in this class.
     */
    private boolean hasFooter;
    private boolean footerLoading;
    /**
     * The most recently created holder for each card view type; a present entry marks the type as a card type.
     */
    private Map<Integer,RecyclerView.ViewHolder> viewHolderCache;
    private Map<Integer,Boolean> boundFlags;   //positions whose card holder has already been bound
    private Map<RecyclerView.ViewHolder,Integer> boundPositions;   //position each card holder was last bound to

    public LogCardAdapter(Context context) {
        super(context);
        this.context = context;
        items = new ArrayList<>();
        hasFooter = true;
        footerLoading = false;
        viewHolderCache = new HashMap<>();
        boundFlags = new HashMap<>();
        boundPositions = new HashMap<>();
    }

    @Override
    public List<LogEntry> getItems() {
        return items;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    /**
     * A HomeAdapter gets a deferred refresh with -1, and any other adapter gets a full
     * notifyDataSetChanged. With no adapter set, nothing happens.
     */
    @Override
    public void refresh() {
        if(adapter!=null){
            if(adapter instanceof HomeAdapter) {
                ((HomeAdapter)adapter).refreshItemDeferred(-1);
            }else{
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder newCardHolder(View contentView, String type) {
        return new HeaderHolder(context, contentView);
    }

    /**
     * Copies the given entries into the adapter's own list, so later changes to the caller's list
     * do not show up here.
     */
    public void setItems(List<LogEntry> items){
        this.items.clear();
        this.items.addAll(items);
    }

    public void setFooterLoading(boolean loading) {
        footerLoading = loading;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Card types are tried first. If createCardHolder returns null, creation falls through to
        // the switch below.
        if (CardFactory.getInstance().getCard(viewType) != null) {
            viewHolder = createCardHolder(parent, viewType);
            if (viewHolder != null) {
                viewHolderCache.put(viewType, viewHolder);
                return viewHolder;
            }
        }

        switch (viewType) {
            case 1:
            case 3:
                // Types 1 and 3 use a grid item when thumbnails are enabled and a list row
                // otherwise. Unknown types, including 0, get a ListHolder.
                return IconLoader.isThumbnailEnabled()? new LogGridLocalItem(context):new ListHolder(context);
            case 2:
            case 4:
            case 6:
            case 50:
                return new ListHolder(context);
            case 51:
            case 52:
                return new LogGridNetItem(context);
            case 100:
                return new FooterHolder(context);
            default:
                return  new ListHolder(context);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null){
            return;
        }

        // A card position is bound only once per holder. Later binds of a flagged position to the
        // same holder are skipped.
        if (viewHolderCache.get(getItemViewType(position)) != null) {
            Boolean bound = boundFlags.get(position);
            Integer lastPosition = boundPositions.get(holder);
            // For example, once position 3 is bound to holder H, a later bind of 3 to H is
            // skipped, but binding 3 to a different holder, or binding H to 5, goes ahead.
            if (bound != null && bound && lastPosition != null && lastPosition == position) {
                return;
            }
            // If the card binder does not handle the holder, binding continues on the footer or
            // entry path below.
            boolean handled = bindCardHolder(holder, position);
            if (handled) {
                boundFlags.put(position, true);
                boundPositions.put(holder, position);
                return;
            }
        }

        if (holder instanceof FooterHolder) {
            BindableHolder vh = (BindableHolder) holder;
            vh.bindData(Boolean.valueOf(footerLoading));
        } else {
            LogEntry item = (LogEntry) getItem(position);
            if (item != null) {
                item.needsRefresh = false;

                // The title line is hidden on position 0 and shown elsewhere. A holder that is not
                // a LogItemHolder throws inside the try, so only this step is skipped and binding
                // still runs.
                try {
                    ((LogItemHolder) holder).titleLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                BindableHolder vh = (BindableHolder) holder;
                vh.bindData(item);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer takes the last position but never position 0. With 5 data items the count is
        // 6 and position 5 returns 100.
        if (hasFooter && position != 0 && position == getItemCount() - 1) {
            return 100;
        }

        int cardViewType = getCardViewType(position);
        // -1000 marks a position that is not a card.
        if (cardViewType != -1000) {
            return cardViewType;
        }

        LogEntry item = (LogEntry) getItem(position);
        // A missing entry yields type 0, which onCreateViewHolder turns into a ListHolder.
        return item == null ? 0 : item.type;
    }

    @Override
    public int getItemCount() {
        // The footer row is added only when there is data, so an empty list has a count of 0.
        if (hasFooter && getDataCount() != 0) {
            return getDataCount() + 1;
        }
        return getDataCount();
    }

    /**
     * True only when the first data item is a SpecialItem; an empty list returns false.
     */
    public boolean hasHeaderItem() {
        if (dataItems.size() == 0) {
            return false;
        }

        return dataItems.get(0) instanceof SpecialItem;
    }
}
