package com.manager.explorer.pop.app.log;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.manager.explorer.util.Logger;

/**
 * A vertical list layout for adapters whose data a loader thread replaces while the list is laid
 * out: RecyclerView then finds fewer items than it was told of and throws
 * IndexOutOfBoundsException ("Inconsistency detected"). That layout pass is dropped; the adapter's
 * next notify lays the list out again.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.e("WrapContentLinearLayoutManager", "layout skipped: " + e.getMessage());
        }
    }
}
