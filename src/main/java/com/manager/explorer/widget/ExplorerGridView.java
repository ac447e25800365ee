package com.manager.explorer.widget;

import android.content.Context;

import com.manager.explorer.ui.view.FlingChangeRecyclerView;

/**
 * The grid a page lists its entries in, made in code.
 */
public class ExplorerGridView extends FlingChangeRecyclerView {

    public ExplorerGridView(Context context) {
        super(context, null);
    }
}
