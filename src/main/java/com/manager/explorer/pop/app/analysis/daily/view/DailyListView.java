/*
 * Vertical list that builds one DailyListItemView per item and tracks a single selection by the
 * item's index, which also serves as each row's view id. A click on a different row moves the
 * highlight and notifies the ItemClickListener. The row whose index is 0 starts selected.
 */
package com.manager.explorer.pop.app.analysis.daily.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import controlfile.DailyItem;

import java.util.List;

public class DailyListView extends LinearLayout implements View.OnClickListener {
    /**
     * The selected item's index, equal to that row's view id; starts at 0.
     */
    private int selectedId = 0;

    private ItemClickListener itemClickListener;

    public DailyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayout();
    }

    private void setupLayout() {
        setOrientation(VERTICAL);
    }

    @Override
    public void onClick(View v) {
        onItemSelected(v);
    }

    /**
     * Rows are appended to any existing children, and a null list does nothing. The id lets
     * onItemSelected find the previously selected row, and the tag carries the clicked item.
     */
    public void setItems(List<DailyItem> items) {
        if (items == null) {
            return;
        }
        for (DailyItem item : items) {
            DailyListItemView view = new DailyListItemView(getContext());
            view.bind(item);
            view.setOnClickListener(this);
            view.setId(item.index);
            view.setTag(item);
            if (item.index == selectedId) {
                view.select();
            }
            addView(view);
        }
    }

    /**
     * Clicking the row that is already selected does nothing, so the listener fires only when the
     * selection changes.
     */
    private void onItemSelected(View v) {
        DailyItem item = (DailyItem) v.getTag();
        if (item.index != selectedId) {
            DailyListItemView view = findViewById(selectedId);
            view.deselect();

            view = (DailyListItemView) v;
            view.select();

            selectedId = item.index;

            if (itemClickListener != null) {
                itemClickListener.onItemClicked(item);
            }
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface ItemClickListener {
        void onItemClicked(DailyItem item);
    }
}
