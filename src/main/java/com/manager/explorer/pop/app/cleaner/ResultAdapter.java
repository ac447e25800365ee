/*
 * Builds the after-clean list from the categories handed to setItems. Each category's selected
 * size is recorded at that moment and summed into cleanedSize, which the share card reads. Rows
 * and cards are then laid out through the card base class. A plain junk row is made whenever the
 * view type is not a card or no card holder can be made, and binding lets the base class handle
 * cards before it fills any rows.
 */
package com.manager.explorer.pop.app.cleaner;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.manager.explorer.biz.cards.cardfactory.CardFactory;
import com.manager.fs.util.FileSizeFormatter;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.CleanItem;
import controlfile.JunkCleanItemHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The list after "Clean": a row per category that was cleaned with the bytes taken from it, and
 * the feed's cards. Rows rise into place from the bottom of the list (startOffset pixels below).
 */
public class ResultAdapter extends CleanerResultAdapter<CleanItem> {
    /**
     * The distance in pixels below its resting place from which each row starts its rise.
     */
    private final int startOffset;
    private final List<CleanItem> items = new ArrayList<CleanItem>();
    /** The size of each row when the clean began; the tree loses the files as they go. */
    private final Map<CleanItem, Long> sizes = new HashMap<CleanItem, Long>();

    public ResultAdapter(Context context, int startOffset) {
        super(context);
        this.startOffset = startOffset;
    }

    /**
     * Both the list and the stored sizes are cleared before refilling, so no item keeps a stale
     * size; a null list leaves the adapter empty with cleanedSize 0. Example: two items with
     * selected sizes 300 and 700 give cleanedSize 1000.
     */
    public void setItems(List<CleanItem> list) {
        items.clear();
        sizes.clear();
        cleanedSize = 0;
        if (list != null) {
            for (CleanItem item : list) {
                long size = item.getSelectedSize();
                items.add(item);
                sizes.put(item, size);
                cleanedSize += size;
            }
        }
        refresh();
    }

    @Override
    public List<CleanItem> getItems() {
        return items;
    }

    @Override
    public RecyclerView.ViewHolder newCardHolder(View contentView, String type) {
        return new RecyclerView.ViewHolder(contentView) {
        };
    }

    @Override
    public boolean hasHeaderItem() {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return getCardViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A card type whose holder cannot be created falls through to a plain row holder instead
        // of returning null.
        if (viewType != CardFactory.NO_CARD) {
            RecyclerView.ViewHolder card = createCardHolder(parent, viewType);
            if (card != null) {
                return card;
            }
        }
        return new JunkCleanItemHolder(LayoutInflater.from(context).inflate(R.layout.junk_clean_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions bound by the base class are done at this point; any other holder that is not a
        // junk row is left as it is.
        if (bindCardHolder(holder, position) || !(holder instanceof JunkCleanItemHolder)) {
            return;
        }
        CleanItem item = (CleanItem) getItem(position);
        JunkCleanItemHolder row = (JunkCleanItemHolder) holder;
        row.icon.setImageResource(R.drawable.clean_category_icon);
        row.nameView.setText(item.getTitle());
        row.advanceView.setText(R.string.clean_result_cleaned);
        row.advanceResultView.setVisibility(View.GONE);
        // An item missing from the map shows 0 instead of failing when the Long is unboxed.
        Long size = sizes.get(item);
        row.sizeView.setText(FileSizeFormatter.formatSize(size == null ? 0 : size));
        row.checkboxWrap.setVisibility(View.GONE);
        // The offset is set again before animating, so a recycled row that had already risen
        // starts from the bottom again. Each row waits 80 ms longer than the one above it;
        // position 3 starts after 240 ms.
        row.itemView.setTranslationY(startOffset);
        row.itemView.animate().translationY(0).setDuration(400).setStartDelay(80L * position).start();
    }

    @Override
    public int getItemCount() {
        return getDataCount();
    }
}
