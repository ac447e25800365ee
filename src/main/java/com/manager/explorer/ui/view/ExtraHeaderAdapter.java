/*
 * Wraps another adapter and shifts its positions by the number of extra views in front of it:
 * headers first, then at most one empty view. extraCount gives that offset. getItemViewType gives
 * each extra position its own type at TYPE_EXTRA plus the position, and onCreateViewHolder maps
 * such a type back to its view. All other types, binds and counts pass to the wrapped adapter with
 * the offset taken away.
 */
package com.manager.explorer.ui.view;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list's adapter and puts extra views before its rows: header views first, then an empty
 * view while one is shown. Rows of the wrapped adapter ("content") follow them; the notifyContent*
 * methods take content positions.
 */
public class ExtraHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // view types of the extra views; the wrapped adapter's types must be below these
    private static final int TYPE_EXTRA = 100000;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> content;
    private final List<View> headers = new ArrayList<View>();
    private View emptyView;

    public ExtraHeaderAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> content) {
        this.content = content;
    }

    public void addHeaderView(View view) {
        // A null or already added view is ignored, so each header appears once, in the order it
        // was added.
        if (view != null && !headers.contains(view)) {
            headers.add(view);
            notifyDataSetChanged();
        }
    }

    /**
     * Shows the view after the headers; with notify, the list is told at once.
     */
    public void addEmptyView(View view, boolean notify) {
        if (view == null || emptyView == view) {
            return;
        }
        // The empty view sits at position headers.size(): a replacement is reported as a change
        // there and a first one as an insertion, at position 2 when there are two headers.
        boolean replaced = emptyView != null;
        emptyView = view;
        if (notify) {
            if (replaced) {
                notifyItemChanged(headers.size());
            } else {
                notifyItemInserted(headers.size());
            }
        }
    }

    public void removeEmptyView(View view) {
        // Only the current empty view can be removed; passing any other view leaves the list
        // unchanged.
        if (view != null && emptyView == view) {
            emptyView = null;
            notifyItemRemoved(headers.size());
        }
    }

    private int extraCount() {
        return headers.size() + (emptyView != null ? 1 : 0);
    }

    public void notifyContentChanged(int position) {
        // Example: with two headers and an empty view, content position 0 is list position 3.
        notifyItemChanged(position + extraCount());
    }

    public void notifyContentInserted(int position) {
        notifyItemInserted(position + extraCount());
    }

    public void notifyContentRemoved(int position) {
        notifyItemRemoved(position + extraCount());
    }

    private View extraView(int position) {
        return position < headers.size() ? headers.get(position) : emptyView;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < extraCount()) {
            // Each extra position gets its own type, so onCreateViewHolder can find the right view
            // from the type alone.
            return TYPE_EXTRA + position;
        }
        return content.getItemViewType(position - extraCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= TYPE_EXTRA) {
            View view = extraView(viewType - TYPE_EXTRA);
            // A view can have only one parent at a time, so it is detached before the new holder
            // takes it.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Views built without layout params get the full width and their own height.
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return content.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Extra views come already filled in, so only content rows are bound, at their own
        // positions.
        if (position >= extraCount()) {
            content.onBindViewHolder(holder, position - extraCount());
        }
    }

    /**
     * In a grid, each extra view takes a whole row.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Replaces any span lookup set on the grid before; extra positions take a
                    // whole row and content rows take one span each.
                    return position < extraCount() ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return extraCount() + content.getItemCount();
    }
}
