package com.manager.explorer.ui.topclassify;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical list of rows that shows only the first rows while collapsed; toggle opens or closes the
 * rest and turns the switcher icon.
 */
public class ExpandableLayout extends LinearLayout {
    /**
     * Rows shown while collapsed.
     */
    private static final int COLLAPSED_ROWS = 2;

    private final List<View> rows = new ArrayList<View>();
    private ImageView switcher;
    private boolean expanded;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setSwitcher(ImageView switcher) {
        this.switcher = switcher;
        updateState();
    }

    /**
     * Replaces the rows; a row still held by another parent is taken out of it first.
     */
    public void setShowViews(List<View> views) {
        removeAllViews();
        rows.clear();
        if (views != null) {
            for (View v : views) {
                if (v.getParent() instanceof ViewGroup) {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
                rows.add(v);
                addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
        updateState();
    }

    public void toggle() {
        expanded = !expanded;
        updateState();
    }

    public boolean isExpanded() {
        return expanded;
    }

    private void updateState() {
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).setVisibility(expanded || i < COLLAPSED_ROWS ? VISIBLE : GONE);
        }
        if (switcher != null) {
            // The arrow points down while collapsed and up once open.
            switcher.setRotation(expanded ? 270f : 90f);
        }
    }
}
