package com.manager.explorer.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * The navigation list of the left drawer: groups of places that expand to their entries.
 */
public class NaviListView extends ExpandableListView {

    public NaviListView(Context context) {
        super(context);
    }

    public NaviListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Redraws the group rows, e.g. after groups were expanded or collapsed in code, so their
     * expand markers follow.
     */
    public void refreshGroups() {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        if (adapter instanceof BaseExpandableListAdapter) {
            ((BaseExpandableListAdapter) adapter).notifyDataSetChanged();
        } else {
            invalidateViews();
        }
    }
}
